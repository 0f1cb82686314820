/** Plays stage 6 (object types 42 to 46, levelData rows 0 to 4) from its opening pan to the results screen. */
class Stage6 {

    static void play() {
        Game.skipPan();
        // the bridge (42): fired while the walker walks right, at most 80 ground ticks (four steps)
        // before it reaches the pit at x 92 and at least 8 ticks before
        Stage5.aim(0);
        // x 52 or more is the start of the window for firing the bridge before the pit at x 92.
        Game.fireWhen(() -> Game.walkerX() >= 52, "the walker near the pit");
        // the thrower (43), before the walker passes x 344; the cursor on it sets stepCount 2
        Stage5.fire(1);
        // the hazard (44), before the walker walks left between x 216 and 264
        Stage5.fire(2);
        // the lift (45), with the walker at x 104 on the block (walkerY 210)
        Stage5.aim(3);
        // Both x and y are checked so the walker is on the block at the lift, not just passing x
        // 104.
        Game.fireWhen(() -> Game.walkerX() == 104 && Game.walkerY() == 210, "the walker at the lift");
        // the last tile (46), with the walker at x 44 on the top floor: its timer stops at x 24
        Stage5.aim(4);
        // y 150 is the top floor; fired at x 44 or less, before its timer stops at x 24.
        Game.fireWhen(() -> Game.walkerX() <= 44 && Game.walkerY() == 150, "the walker near the last tile");
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }
}
