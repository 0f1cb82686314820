import java.util.function.BooleanSupplier;

/** Plays stage 2 from the start of its opening pan to the results screen. */
class Stage2 {

    static void play() {
        Game.skipPan();
        // step 0: fill the gap; send the mover down to the bottom of the shaft; set the top switch
        Game.cursorTo(200, 196);
        Game.key(Game.FIRE);
        Game.cursorTo(256, 196);
        Game.key(Game.FIRE);
        Game.cursorTo(252, 28);
        Game.key(Game.FIRE);
        // step 1: fire the mover again while the walker stands on it where the code allows it
        Game.cursorTo(256, 288);
        // Only x 220, 230 and 250 are accepted; fireWhen fires again at each of them until step 2
        // starts.
        fireWhen(() -> Game.step() == 1 && (Game.walkerX() == 220 || Game.walkerX() == 230 || Game.walkerX() == 250),
            () -> Game.step() == 2, "the walker on the mover at the bottom");
        // step 3: send the mover up to its top stop, then fire the cage while he stands in it
        Game.playUntil(() -> Game.step() == 3, "the walker on the stairs");
        Game.cursorTo(256, 196);
        Game.key(Game.FIRE);
        Game.cursorTo(432, 156);
        // x 411 to 429 is the span of the cage.
        fireWhen(() -> Game.step() == 3 && Game.walkerX() >= 411 && Game.walkerX() <= 429,
            () -> Game.step() == 4, "the walker in the cage");
        // step 5: fire the climb a few steps before he walks into its box
        Game.cursorTo(84, 28);
        fireWhen(() -> Game.step() == 5 && Game.walkerX() <= 140, () -> Game.step() == 6, "the walker near the climb");
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }

    /** Presses fire whenever ready holds, until done holds. */
    private static void fireWhen(BooleanSupplier ready, BooleanSupplier done, String what) {
        // Repeats because one press may not take; stops as soon as done holds, so no extra fire
        // lands after.
        while (!done.getAsBoolean()) {
            // Waiting on done as well keeps this from hanging when the goal is met without another
            // press.
            Game.playUntil(() -> ready.getAsBoolean() || done.getAsBoolean(), what);
            if (!done.getAsBoolean()) {
                Game.key(Game.FIRE);
            }
        }
    }
}
