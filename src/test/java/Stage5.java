import java.util.function.BooleanSupplier;

/**
 * Plays stage 5 (object types 36 to 41, levelData rows 0 to 5) from its opening pan to the results
 * screen. Keys are held until the game shows their effect: MicroEmulator queues key events, and a
 * press and release handled together between two frames would be lost.
 */
class Stage5 {

    static void play() {
        skipPan();
        // the bridge (37), while the walker is left of it
        fire(1);
        // the spring (36): fired a few ticks before the walker steps from x 60 over the gap at 70,
        // it is in state 2 or 3 when the walker gets there and lifts it
        aim(0);
        waitFor(() -> Game.walkerX() == 60 && (int) Game.get(Game.logic(), "dashing") >= 5, "the walker's step over the gap");
        fireNow(0);
        waitFor(() -> Game.step() == 1, "the spring's lift");
        // the guard (38), before the walker slides past x 270
        fire(2);
        // on the bridge (step 2), the bubbles (39) and then the rope (40), whose effects last
        // about 180 and 165 ticks, for the slide from x 152 down to 464
        waitFor(() -> Game.step() == 2, "the walker on the bridge");
        fire(3);
        waitFor(() -> Game.walkerX() >= 132, "the walker across the bridge");
        fire(4);
        // the basket (41), before the walker passes x 448
        fire(5);
        waitFor(() -> Game.screen() == 22, "the results screen");
    }

    /** Skips the opening pan with the right soft key. */
    static void skipPan() {
        waitFor(() -> (boolean) Game.get("GameScreen", "actionKey"), "the pan");
        hold(Game.SOFT_RIGHT, 14, () -> !(boolean) Game.get("GameScreen", "actionKey"), "the end of the pan");
    }

    /** Fires at the object of a levelData row. */
    static void fire(int row) {
        aim(row);
        fireNow(row);
    }

    /** Holds fire until the object of a levelData row, under the cursor, leaves state 0. */
    static void fireNow(int row) {
        hold(Game.FIRE, 8, () -> object(row)[3] != 0, "object " + object(row)[0] + " to take the fire");
    }

    /** Moves the cursor into the 24 x 24 box of the object of a levelData row. */
    static void aim(int row) {
        axis(object(row)[1] + 12, "offsetX", Game.LEFT, 2, Game.RIGHT, 5);
        axis(object(row)[2] + 12, "offsetY", Game.UP, 1, Game.DOWN, 6);
    }

    /** Holds an arrow key (and the other way after an overshoot) until the cursor is within 8 px. */
    private static void axis(int target, String field, int less, int lessSlot, int more, int moreSlot) {
        while (Math.abs(target - (int) Game.get(Game.logic(), field)) > 8) {
            int sign = target < (int) Game.get(Game.logic(), field) ? -1 : 1;
            hold(sign < 0 ? less : more, sign < 0 ? lessSlot : moreSlot,
                () -> sign * (target - (int) Game.get(Game.logic(), field)) <= 4, "the cursor at " + target);
        }
    }

    /** Holds a key (slot: its keyStates index) until a condition holds, then releases it. */
    static void hold(int code, int slot, BooleanSupplier until, String what) {
        Game.press(code);
        waitFor(until, what);
        Game.release(code);
        waitFor(() -> !keyState(slot), "the key's release");
    }

    private static boolean keyState(int slot) {
        return ((boolean[]) Game.get(Game.canvas(), "keyStates"))[slot];
    }

    static short[] object(int row) {
        return ((short[][]) Game.get("GameScreen", "levelData"))[row];
    }

    /** Waits on the game's state; fails at once if the game thread died or a life was lost. */
    static void waitFor(BooleanSupplier condition, String what) {
        Game.waitUntil(() -> {
            if (!Game.alive()) {
                throw new AssertionError("the game thread died waiting for " + what);
            }
            if (Game.action() == 16 || Game.action() == 19 || Game.screen() == 15) {
                throw new AssertionError("the walker lost a life waiting for " + what + " (x " + Game.walkerX()
                    + ", y " + Game.walkerY() + ", action " + Game.action() + ", step " + Game.step() + ")");
            }
            return condition.getAsBoolean();
        }, what, 120000);
    }
}
