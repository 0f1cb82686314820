import java.util.function.BooleanSupplier;

/** Plays stage 1 from the start of its opening pan to the results screen. */
class Stage1 {

    static void play() {
        Game.skipPan();
        // step 0: fire the trampoline while the walker walks to the end of the start ledge
        aim(432, 212);
        until(() -> Game.walkerX() <= 450, "the walker near the end of the start ledge");
        Game.key(Game.FIRE);
        // step 1: fire the grabber when he is three steps from its pad
        aim(328, 84);
        until(() -> Game.step() == 1 && Game.walkerX() <= 369, "the walker back on the pad ledge");
        Game.key(Game.FIRE);
        // step 2: raise the lift when he is four steps from the gap
        aim(252, 228);
        until(() -> Game.step() == 2 && Game.walkerX() <= 319, "the walker past the grabber");
        Game.key(Game.FIRE);
        // step 3: fire the switch when he is four steps from its box on the lower floor
        aim(220, 108);
        until(() -> Game.step() == 3 && Game.walkerX() <= 235, "the walker on the lower floor");
        Game.key(Game.FIRE);
        // step 4: while he is hurt, choose the near ledge (fired 80 ticks or less before the
        // selector is read at count 99), then fire the bridge lever before he slides onto it
        aim(132, 108);
        until(() -> (byte) Game.get(Game.logic(), "animFrame2") >= 50, "the hurt walker");
        Game.key(Game.FIRE);
        aim(236, 276);
        Game.key(Game.FIRE);
        until(() -> Game.screen() == 22, "the results screen");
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
