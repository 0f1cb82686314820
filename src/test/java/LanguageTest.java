/*
 * Picks the third language row on the first screen with two Downs and fire, then checks its loaded
 * menu and dialog text and that index 2 is saved.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LanguageTest {

    @Test
    void choosingALanguageLoadsAndSavesItsText() throws Exception {
        Game.start();
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 8, "sound prompt", 5000);

        assertEquals(2, Game.get(Game.logic(), "languageIndex"));
        String[][][] text = (String[][][]) Game.get("GameScreen", "menuText");
        assertEquals("SPIELEN", text[0][0][0]);
        assertEquals("JA", text[8][0][0]);
        assertEquals(2, Game.savedRecord().get("language"));
    }
}
