/** Plays stage 1 from the start of its opening pan to the results screen. */
class Stage1 {

    static void play() {
        Game.skipPan();
        // step 0: fire the trampoline while the walker walks to the end of the start ledge
        Game.cursorTo(432, 212);
        // The cursor is placed first, so fire can go the moment the walker reaches x 450.
        Game.playUntil(() -> Game.walkerX() <= 450, "the walker near the end of the start ledge");
        Game.key(Game.FIRE);
        // step 1: fire the grabber when he is three steps from its pad
        Game.cursorTo(328, 84);
        Game.playUntil(() -> Game.step() == 1 && Game.walkerX() <= 369, "the walker back on the pad ledge");
        Game.key(Game.FIRE);
        // step 2: raise the lift when he is four steps from the gap
        Game.cursorTo(252, 228);
        Game.playUntil(() -> Game.step() == 2 && Game.walkerX() <= 319, "the walker past the grabber");
        Game.key(Game.FIRE);
        // step 3: fire the switch when he is four steps from its box on the lower floor
        Game.cursorTo(220, 108);
        Game.playUntil(() -> Game.step() == 3 && Game.walkerX() <= 235, "the walker on the lower floor");
        Game.key(Game.FIRE);
        // step 4: while he is hurt, choose the near ledge (fired 80 ticks or less before the
        // selector is read at count 99), then fire the bridge lever before he slides onto it
        Game.cursorTo(132, 108);
        // Waits until the walker has been hurt for 50 ticks before choosing the near ledge.
        Game.playUntil(() -> (byte) Game.get(Game.logic(), "dyingTicks") >= 50, "the hurt walker");
        Game.key(Game.FIRE);
        Game.cursorTo(236, 276);
        // The lever is fired right after the move, with no wait, so it goes before the walker
        // slides onto it.
        Game.key(Game.FIRE);
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }
}
