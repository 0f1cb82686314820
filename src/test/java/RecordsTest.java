/*
 * Changes a score, a name, a stage flag, the hints option and the language, leaves through the
 * exit question, then restarts and checks that each value comes back.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RecordsTest {

    @Test
    void savedRecordsComeBackAtTheNextStart() {
        Game.start();
        Game.toMainMenu();
        // scores, names and stages as play leaves them
        ((int[]) Game.get("GameScreen", "scores"))[1] = 700;
        ((String[]) Game.get("GameScreen", "playerNames"))[1] = "ANNA";
        ((byte[]) Game.get(Game.logic(), "levelFlags"))[2] = 1;
        Game.choose(3);
        Game.waitUntil(() -> Game.screen() == 3, "options", 5000);
        Game.choose(1);
        // No wait follows row 1, since the hints toggle stays on the options screen; row 2 then
        // opens the language list.
        Game.choose(2);
        Game.waitUntil(() -> Game.screen() == 4, "languages", 5000);
        Game.choose(4);
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);
        Game.choose(6);
        Game.key(Game.UP);
        Game.key(Game.FIRE);

        // The game starts anew, so the values below can only come from what was saved before
        // exiting.
        Game.restart();
        assertEquals(4, Game.get(Game.logic(), "languageIndex"));
        assertEquals(4, (byte) Game.get(Game.logic(), "menuSelection"));
        assertEquals("JOUER", ((String[][][]) Game.get("GameScreen", "menuText"))[0][0][0]);
        assertEquals(true, Game.get("GameScreen", "hintsOn"));
        assertEquals(700, ((int[]) Game.get("GameScreen", "scores"))[1]);
        assertEquals("ANNA", ((String[]) Game.get("GameScreen", "playerNames"))[1]);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 0, 0, 0}, (byte[]) Game.get(Game.logic(), "levelFlags"));
    }
}
