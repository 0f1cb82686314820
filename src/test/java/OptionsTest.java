/*
 * Works through the options screen. Sound mode cycles 1, 2, 0 and hints toggle on and off. The
 * first language returns to the main menu. The reset question restores the default names, zero
 * scores and only stage 0 unlocked, both in memory and in the saved record.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OptionsTest {

    @Test
    void soundHintsLanguageAndReset() throws Exception {
        Game.start();
        Game.toMainMenu();
        Game.choose(3);
        Game.waitUntil(() -> Game.screen() == 3, "options", 5000);

        for (int mode : new int[] {1, 2, 0}) {
            Game.choose(0);
            Game.waitUntil(() -> (int) Game.get("GameScreen", "soundMode") == mode, "sound mode " + mode, 5000);
        }
        Game.choose(1);
        Game.waitUntil(() -> (boolean) Game.get("GameScreen", "hintsOn"), "hints on", 5000);
        Game.choose(1);
        Game.waitUntil(() -> !(boolean) Game.get("GameScreen", "hintsOn"), "hints off", 5000);

        Game.choose(2);
        Game.waitUntil(() -> Game.screen() == 4, "languages", 5000);
        // The language list opens with the cursor on row 0, so plain fire picks the first
        // language.
        assertEquals(0, (byte) Game.get(Game.logic(), "menuSelection"));
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);

        // scores, names and stages as play leaves them, then reset
        ((int[]) Game.get("GameScreen", "scores"))[0] = 900;
        ((String[]) Game.get("GameScreen", "playerNames"))[0] = "ZED";
        ((byte[]) Game.get(Game.logic(), "levelFlags"))[3] = 1;
        Game.choose(3);
        Game.waitUntil(() -> Game.screen() == 3, "options", 5000);
        Game.choose(3);
        Game.waitUntil(() -> Game.screen() == 8, "reset question", 5000);
        // Up then fire answers the reset question; reaching the high-scores screen shows the
        // answer was taken.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 11, "high scores", 5000);

        List<String> names = List.of("JACK", "KATE", "DAVE", "SEAN", "JOHN");
        List<Integer> scores = List.of(0, 0, 0, 0, 0);
        assertEquals(names, List.of((String[]) Game.get("GameScreen", "playerNames")));
        assertArrayEquals(new int[5], (int[]) Game.get("GameScreen", "scores"));
        // Only index 0 keeps its 1: stage 0 stays open after a reset, while the index 3 flag set
        // above is cleared.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, (byte[]) Game.get(Game.logic(), "levelFlags"));
        Map<String, Object> saved = Game.savedRecord();
        assertEquals(names, saved.get("names"));
        assertEquals(scores, saved.get("scores"));
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, (byte[]) saved.get("stages"));
    }
}
