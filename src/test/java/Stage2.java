import java.util.function.BooleanSupplier;

/** Plays stage 2 from the start of its opening pan to the results screen. */
class Stage2 {

    static void play() {
        Game.skipPan();
        // step 0: fill the gap; send the mover down to the bottom of the shaft; set the top switch
        aim(200, 196);
        Game.key(Game.FIRE);
        aim(256, 196);
        Game.key(Game.FIRE);
        aim(252, 28);
        Game.key(Game.FIRE);
        // step 1: fire the mover again while the walker stands on it where the code allows it
        aim(256, 288);
        fireWhen(() -> Game.step() == 1 && (Game.walkerX() == 220 || Game.walkerX() == 230 || Game.walkerX() == 250),
            () -> Game.step() == 2, "the walker on the mover at the bottom");
        // step 3: send the mover up to its top stop, then fire the cage while he stands in it
        until(() -> Game.step() == 3, "the walker on the stairs");
        aim(256, 196);
        Game.key(Game.FIRE);
        aim(432, 156);
        fireWhen(() -> Game.step() == 3 && Game.walkerX() >= 411 && Game.walkerX() <= 429,
            () -> Game.step() == 4, "the walker in the cage");
        // step 5: fire the climb a few steps before he walks into its box
        aim(84, 28);
        fireWhen(() -> Game.step() == 5 && Game.walkerX() <= 140, () -> Game.step() == 6, "the walker near the climb");
        until(() -> Game.screen() == 22, "the results screen");
    }

    /** Presses fire whenever ready holds, until done holds. */
    private static void fireWhen(BooleanSupplier ready, BooleanSupplier done, String what) {
        while (!done.getAsBoolean()) {
            until(() -> ready.getAsBoolean() || done.getAsBoolean(), what);
            if (!done.getAsBoolean()) {
                Game.key(Game.FIRE);
            }
        }
    }

    /**
     * Moves the cursor to within 4 px of a point, holding each arrow key until the cursor gets
     * there (it speeds up to 8 px a frame) or stops (the game clears keys while it pans), and
     * going back when it overshoots.
     */
    private static void aim(int x, int y) {
        for (int tries = 0; tries < 40; tries++) {
            int dx = x - offset("offsetX");
            int dy = y - offset("offsetY");
            if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
                return;
            }
            boolean across = Math.abs(dx) > 4;
            int code = across ? (dx > 0 ? Game.RIGHT : Game.LEFT) : (dy > 0 ? Game.DOWN : Game.UP);
            int target = across ? x : y;
            String field = across ? "offsetX" : "offsetY";
            int sign = Integer.signum(target - offset(field));
            int[] last = {offset(field), tick()};
            Game.press(code);
            until(() -> {
                if (offset(field) != last[0]) {
                    last[0] = offset(field);
                    last[1] = tick();
                }
                return (target - last[0]) * sign <= 4 || (short) (tick() - last[1]) > 5;
            }, "the cursor at " + x + ", " + y);
            Game.release(code);
            Game.sleep(100);
        }
        throw new AssertionError("the cursor did not reach " + x + ", " + y);
    }

    private static int offset(String field) {
        return (int) Game.get(Game.logic(), field);
    }

    private static int tick() {
        return (short) Game.get(Game.logic(), "tick");
    }

    /** Waits for a state of the game; fails at once when the game thread dies or a life is lost. */
    private static void until(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 240000;
        while (true) {
            if (!Game.alive()) {
                throw new AssertionError("the game thread died waiting for " + what);
            }
            if (Game.screen() == 15) {
                throw new AssertionError("a life was lost waiting for " + what + " (step " + Game.step() + ")");
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (step " + Game.step() + ", walker at "
                    + Game.walkerX() + ", " + Game.walkerY() + ", action " + Game.action() + ")");
            }
            Game.sleep(10);
        }
    }
}
