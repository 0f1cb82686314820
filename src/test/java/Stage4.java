/** Plays stage 4 from the opening pan to the results screen (22). */
class Stage4 {

    static void play() {
        Game.skipPan();
        // the fuse object (29) sits under the cursor's start: fire it before the fuse burns down
        Game.fireAt(120, 167);
        // the turret (30) must be in state 1 when the walker reaches the box (210, 290)
        Game.cursorTo(192, 262);
        // x 190 or more, just before the box at x 210, so the turret is in state 1 when he gets
        // there.
        Game.fireWhen(() -> Game.step() == 1 && Game.walkerX() >= 190, "the walker near the turret");
        // the boss (31), fired before the walker touches it, sends it down to floor C
        Game.cursorTo(282, 292);
        Game.fireWhen(() -> Game.step() == 2 && Game.walkerX() >= 250, "the walker near the boss");
        // the gate (32) stays open once fired
        Game.fireAt(412, 292);
        // the spinner (33) comes down over the gap and holds while the walker is on it
        Game.cursorTo(312, 128);
        // Action 0 is walking left; x 357 or less puts him just before the gap.
        Game.fireWhen(() -> Game.step() == 4 && Game.action() == 0 && Game.walkerX() <= 357, "the walker near the gap");
        // the obstacle (34) is safe for 80 ticks after it is fired
        Game.cursorTo(212, 160);
        // Both remaining objects fire at step 5: the obstacle at x 257, then the door 120 pixels
        // further left at x 137.
        Game.fireWhen(() -> Game.step() == 5 && Game.walkerX() <= 257, "the walker near the obstacle");
        // the door (35) must be open when the walker touches it
        Game.cursorTo(92, 176);
        Game.fireWhen(() -> Game.step() == 5 && Game.walkerX() <= 137, "the walker near the door");
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }
}
