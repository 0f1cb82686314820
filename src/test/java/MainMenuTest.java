/*
 * Checks that the main-menu cursor wraps between rows 0 and 6, that rows 0 to 5 each open their
 * screen and the right soft key returns, and that row 6 opens the exit question.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MainMenuTest {

    @Test
    void cursorWrapsAndFireOpensEachRow() {
        Game.start();
        Game.toMainMenu();
        Game.key(Game.UP);
        assertEquals(6, cursor());
        Game.key(Game.DOWN);
        assertEquals(0, cursor());

        // play, about, high scores, options, help, credits; back returns to the main menu
        int[] opens = {2, 6, 11, 3, 5, 7};
        for (int row = 0; row < opens.length; row++) {
            Game.choose(row);
            // The lambda needs an effectively final copy of opens[row], so the value is copied
            // into expected.
            int expected = opens[row];
            Game.waitUntil(() -> Game.screen() == expected, "screen " + expected, 5000);
            Game.key(Game.SOFT_RIGHT);
            Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);
        }
        Game.choose(6);
        Game.waitUntil(() -> Game.screen() == 8, "exit question", 5000);
        assertEquals(0, Game.get("GameScreen", "dialogSource"));
    }

    private static int cursor() {
        return (byte) Game.get(Game.logic(), "menuSelection");
    }
}
