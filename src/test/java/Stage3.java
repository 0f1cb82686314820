/** Plays stage 3 from the opening pan to the ending (screen 24). */
class Stage3 {

    static void play() {
        Game.skipPan();
        // the platform (23) rises and holds once the walker falls: fire it just before the edge
        Game.cursorTo(92, 224);
        // x 170 or less is just before the end of the ledge.
        Game.fireWhen(() -> Game.step() == 0 && Game.walkerX() <= 170, "the walker near the ledge's end");
        // the trapdoor (24) opens under the walker in the portal box (x 34 to 79)
        Game.cursorTo(52, 212);
        // x 60 or less puts the walker inside the portal box, x 34 to 79.
        Game.fireWhen(() -> Game.step() == 1 && Game.walkerX() <= 60, "the walker over the trapdoor");
        // the switch (25) clears the hazard tiles 81 ticks after it is fired
        Game.fireAt(244, 292);
        // the swimmer (26) dives for about 100 ticks: fire it when the walker is 5 moves away
        Game.cursorTo(312, 262);
        Game.fireWhen(() -> Game.step() == 2 && Game.walkerX() >= 236, "the walker near the swimmer");
        // the launcher (27) lifts the walker while it stands on it
        Game.cursorTo(342, 328);
        // x above 335 means the walker stands on the launcher.
        Game.fireWhen(() -> Game.step() == 4 && Game.walkerX() > 335, "the walker on the launcher");
        // the creature (28) on the high block stands aside
        Game.fireAt(512, 236);
        // Stage 3 ends on screen 24, not the results screen 22.
        Game.playUntil(() -> Game.screen() == 24, "the ending");
    }
}
