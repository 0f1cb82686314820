/*
 * Checks that the stage list shows no LOCKED text until locked row 1 is chosen, which keeps screen
 * 2. Row 0 runs intro pages 17 to 20 into play, and pages 17 and 18 scroll line by line. On a
 * second start the right soft key skips the intro.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StageListTest {

    @Test
    void lockedStagesStayShutAndStageZeroOpensItsIntro() {
        Game.start();
        Game.toMainMenu();
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 2, "stage list", 5000);
        assertFalse(Game.screenText().contains("LOCKED"));
        Game.choose(1);
        // Five frames give the game time to act on the choice before checking that it stayed on
        // the list.
        Game.waitFrames(5);
        assertEquals(2, Game.screen());
        assertTrue(Game.screenText().contains("LOCKED"));

        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 17, "intro page 17", 10000);
        scrolls();
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 18, "intro page 18", 5000);
        scrolls();
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 19, "intro page 19", 5000);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 20, "intro page 20", 5000);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 13, "play", 30000);

        // leave the stage, then skip the intro pages with the right soft key
        Game.quitStage();
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 10000);
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 2, "stage list", 5000);
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 17, "intro page 17", 10000);
        Game.key(Game.SOFT_RIGHT);
        Game.waitUntil(() -> Game.screen() == 13, "play", 30000);
    }

    /** Down shows the next line of the page's text, Up the one before. */
    private static void scrolls() {
        // Each page opens with its scroll at 0, and one Down must reach exactly 1.
        assertEquals(0, lines());
        Game.key(Game.DOWN);
        Game.waitUntil(() -> lines() == 1, "scrolled down", 5000);
        Game.key(Game.UP);
        Game.waitUntil(() -> lines() == 0, "scrolled up", 5000);
    }

    private static int lines() {
        return (int) Game.get(Game.logic(), "textScroll");
    }
}
