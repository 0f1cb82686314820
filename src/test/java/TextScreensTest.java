/*
 * Opens three text screens from the main menu. On each it checks that the screen starts at scroll
 * 0, scrolls down while DOWN is held and back up while UP is held, draws no '_' or '*', and
 * returns to screen 0 on SOFT_RIGHT.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TextScreensTest {

    @Test
    void helpAboutAndCreditsScroll() {
        Game.start();
        Game.toMainMenu();
        // Each pair is a menu row and the screen it opens, e.g. row 4 opens screen 5.
        int[][] rowAndScreen = {{4, 5}, {1, 6}, {5, 7}};
        for (int[] entry : rowAndScreen) {
            Game.choose(entry[0]);
            Game.waitUntil(() -> Game.screen() == entry[1], "screen " + entry[1], 5000);
            assertEquals(0, scroll());
            Game.press(Game.DOWN);
            Game.waitUntil(() -> scroll() >= 30, "scrolled down", 5000);
            Game.release(Game.DOWN);
            // Saved because scrolling may pass 30 before DOWN is released.
            int down = scroll();
            Game.press(Game.UP);
            Game.waitUntil(() -> scroll() < down, "scrolled up", 5000);
            Game.release(Game.UP);
            // the credits mark headings with '_' and names with '*': the marks are not drawn
            String text = String.join("|", Game.screenText());
            assertFalse(text.contains("_") || text.contains("*"), text);
            Game.key(Game.SOFT_RIGHT);
            Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);
        }
    }

    private static int scroll() {
        return (int) Game.get(Game.logic(), "listScrollY");
    }
}
