/*
 * Answers the first-start sound prompt twice. Yes sets sound mode 1 and asks for /0.mid on the
 * title screen. After exiting and restarting, no sets mode 0 and no .mid resource is asked for.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SoundPromptTest {

    @Test
    void yesTurnsMusicOnAndNoLeavesItOff() {
        Game.start();
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 8, "sound prompt", 5000);
        // Clearing the resource list here limits the check below to what the yes answer loads.
        Game.resources.clear();
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 14, "title screen", 5000);
        assertEquals(1, Game.get("GameScreen", "soundMode"));
        assertTrue(Game.resources.contains("/0.mid"), "title music asked for: " + Game.resources);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);

        // leave and start again to answer no
        Game.choose(6);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.restart();
        Game.resources.clear();
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 8, "sound prompt", 5000);
        // Down moves the prompt to its second answer, no.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 14, "title screen", 5000);
        assertEquals(0, Game.get("GameScreen", "soundMode"));
        assertFalse(Game.resources.stream().anyMatch(r -> r.endsWith(".mid")), "no music: " + Game.resources);
    }
}
