import java.util.function.BooleanSupplier;

/**
 * Plays stage 0 with keys only, from the opening pan to the results screen (22). The layout and
 * its steps are described in src/build/stages/stage0.txt.
 */
class Stage0 {

    /** Starts on screen 13 right after stage 0 loaded, with the opening pan running. */
    static void play() {
        Game.skipPan();
        // The tutorial: the walker crouches at a spot, the cursor is then free until it is over
        // the step's object, which locks it there, and fire on the object sends the walker on.
        Game.playUntil(() -> walkerWaiting() && Game.step() == 0, "the walker waiting at the first spot");
        // The slider (step 6) has no tutorial check and stays active once fired: fire it now,
        // while the walker waits.
        Game.cursorTo(244, 188);
        // Fired while the walker waits at the first spot, before the cursor is locked on a
        // tutorial object.
        fire(() -> state(6) == 1, "the slider");
        hoverFromBelow(324, 100);
        fire(() -> state(0) == 1, "the object of step 0");
        Game.playUntil(() -> walkerWaiting() && Game.step() == 1, "the walker waiting at the second spot");
        hoverFromBelow(268, 116);
        fire(() -> state(1) != 0, "the chimney (step 1)");
        Game.playUntil(() -> walkerWaiting() && Game.step() == 2, "the walker waiting at the third spot");
        hoverFromBelow(176, 108);
        // Firing step 2's object must turn tutorialActive false; the steps after it are free.
        fire(() -> !(boolean) Game.get(Game.logic(), "tutorialActive"), "the object of step 2, ending the tutorial");

        // Step 3: the flyer can be fired only while the walker is at x 71 or more, and its 80
        // ticks must last until the walker leaves the ledge at x 48.
        Game.cursorTo(108, 92);
        // Waiting for x 88 or less fires the flyer late enough for its 80 ticks to last past x 48,
        // yet while the walker is still at x 71 or more.
        Game.playUntil(() -> Game.step() == 3 && Game.walkerX() <= 88, "the walker near the end of the ledge (step 3)");
        fire(() -> state(3) == 1, "the flyer");
        // Step 4: the spitter can be fired only while the walker is left of x 64: it lands at 48.
        Game.cursorTo(28, 156);
        // Action 1 is the landing on the floor, at x 48, left of 64.
        Game.playUntil(() -> Game.step() == 4 && Game.action() == 1, "the walker landing on the floor (step 4)");
        fire(() -> state(4) != 0, "the spitter");
        // Step 5: the bounce puts the boss out of action for 115 ticks, time for the walker to
        // pass x 160 to 189 if it is fired with the walker at x 144.
        Game.cursorTo(198, 152);
        // Fired once the walker is at x 144 or more, so the 115 ticks cover x 160 to 189.
        Game.playUntil(() -> Game.step() >= 5 && Game.walkerX() >= 144, "the walker near the boss (step 5)");
        fire(() -> state(8) != 0, "the bounce");
        // Step 7: the cycler, which must be active when the walker reaches the gap at x 354.
        Game.cursorTo(368, 228);
        // The cycler is fired as soon as step 7 starts, before the walker reaches the gap at x
        // 354.
        Game.playUntil(() -> Game.step() == 7, "the walker on the ground of row 30 (step 7)");
        fire(() -> state(7) != 0, "the cycler");
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }

    private static boolean walkerWaiting() {
        return (boolean) Game.get(Game.logic(), "walkerWaiting");
    }

    /** The state (column 3) of the object of a step. */
    private static int state(int step) {
        return Game.object(step)[3];
    }

    /**
     * Moves the cursor to a point below a tutorial object, then up until the game locks it over
     * the object (blockedLeft is set again): the lock stops the cursor wherever it enters, so
     * Game.cursorTo cannot aim inside.
     */
    private static void hoverFromBelow(int x, int belowY) {
        // Moves down at the current x first, then across along belowY under the object, so the
        // lock cannot catch the cursor on the way.
        Game.cursorTo((int) Game.get(Game.logic(), "cursorX"), belowY);
        Game.cursorTo(x, belowY);
        Game.press(Game.UP);
        // The finally releases UP even when playUntil fails, so the key is never left held.
        try {
            Game.playUntil(() -> (boolean) Game.get(Game.logic(), "blockedLeft"), "the cursor over the object at x " + x);
        } finally {
            Game.release(Game.UP);
        }
    }

    /** Presses fire on the object under the cursor and waits for its effect. */
    private static void fire(BooleanSupplier done, String what) {
        Game.key(Game.FIRE);
        Game.playUntil(done, what + " fired");
    }
}
