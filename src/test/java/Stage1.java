import java.util.function.BooleanSupplier;

/** Plays stage 1 from the start of its opening pan to the results screen. */
class Stage1 {

    static void play() {
        Game.skipPan();
        // step 0: fire the trampoline while the walker walks to the end of the start ledge
        aim(432, 212);
        until(() -> Game.walkerX() <= 450, "the walker near the end of the start ledge");
        Game.key(Game.FIRE);
        // step 1: fire the grabber while he bounces up to the pad ledge, then the bridge lever
        aim(328, 84);
        until(() -> Game.step() == 1, "the bounce off the trampoline");
        Game.key(Game.FIRE);
        aim(236, 276);
        Game.key(Game.FIRE);
        // step 2: raise the lift when he is a few steps from the gap
        aim(252, 228);
        until(() -> Game.step() == 2 && Game.walkerX() <= 318, "the walker past the grabber");
        Game.key(Game.FIRE);
        // step 3: fire the switch as he walks along the lower floor
        aim(220, 108);
        until(() -> Game.step() == 3 && Game.walkerX() <= 234, "the walker on the lower floor");
        Game.key(Game.FIRE);
        // step 4: while he is hurt, choose the near ledge (fired 80 ticks or less before the
        // selector is read at count 99)
        aim(132, 108);
        until(() -> (byte) Game.get(Game.logic(), "animFrame2") >= 50, "the hurt walker");
        Game.key(Game.FIRE);
        until(() -> Game.screen() == 22, "the results screen");
    }

    /**
     * Moves the cursor to within 4 px of a point, holding each arrow key until the cursor gets
     * there (it speeds up to 8 px a frame) and going back when it overshoots.
     */
    private static void aim(int x, int y) {
        for (int tries = 0; tries < 40; tries++) {
            int dx = x - (int) Game.get(Game.logic(), "offsetX");
            int dy = y - (int) Game.get(Game.logic(), "offsetY");
            if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
                return;
            }
            boolean across = Math.abs(dx) > 4;
            int code = across ? (dx > 0 ? Game.RIGHT : Game.LEFT) : (dy > 0 ? Game.DOWN : Game.UP);
            int target = across ? x : y;
            String field = across ? "offsetX" : "offsetY";
            int sign = Integer.signum(target - (int) Game.get(Game.logic(), field));
            Game.press(code);
            until(() -> (target - (int) Game.get(Game.logic(), field)) * sign <= 4, "the cursor at " + x + ", " + y);
            Game.release(code);
            Game.sleep(100);
        }
        throw new AssertionError("the cursor did not reach " + x + ", " + y);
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
