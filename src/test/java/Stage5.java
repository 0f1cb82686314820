/** Plays stage 5 (object types 36 to 41, levelData rows 0 to 5) from its opening pan to the results screen. */
class Stage5 {

    static void play() {
        Game.skipPan();
        // the bridge (37), while the walker is left of it
        fire(1);
        // the spring (36): fired a few ticks before the walker steps from x 60 over the gap at 70,
        // it is in state 2 or 3 when the walker gets there and lifts it
        aim(0);
        // walkFrame 5 or more at x 60 marks the end of the step before the gap, so the spring is
        // fired a few ticks early.
        Game.fireWhen(() -> Game.walkerX() == 60 && (int) Game.get(Game.logic(), "walkFrame") >= 5, "the walker's step over the gap");
        Game.playUntil(() -> Game.step() == 1, "the spring's lift");
        // the guard (38), before the walker slides past x 270
        fire(2);
        // on the bridge (step 2), the bubbles (39) and then the rope (40), whose effects last
        // about 180 and 165 ticks, for the slide from x 152 down to 464
        Game.playUntil(() -> Game.step() == 2, "the walker on the bridge");
        fire(3);
        Game.playUntil(() -> Game.walkerX() >= 132, "the walker across the bridge");
        fire(4);
        // the basket (41), before the walker passes x 448
        fire(5);
        Game.playUntil(() -> Game.screen() == 22, "the results screen");
    }

    /** Fires at the object of a levelData row and waits until it leaves state 0. */
    static void fire(int row) {
        aim(row);
        Game.key(Game.FIRE);
        // Column 0 of the row is the object type, shown in the failure message.
        Game.playUntil(() -> Game.object(row)[3] != 0, "object " + Game.object(row)[0] + " to take the fire");
    }

    /** Moves the cursor to the middle of the 24 x 24 box of the object of a levelData row. */
    static void aim(int row) {
        // Columns 1 and 2 are the box's top left corner: 100, 40 gives the centre 112, 52.
        Game.cursorTo(Game.object(row)[1] + 12, Game.object(row)[2] + 12);
    }
}
