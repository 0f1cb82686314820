import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * These machines have no sound device, so MicroEmulator's MIDI player cannot start: the test
 * checks which music resource the game asked for.
 */
class MusicTest {

    @Test
    void eachSoundModePlaysItsOwn() {
        Game.start();
        Game.toMainMenu();
        Game.startStage(5);
        // Clears the requests made while the stage loaded, so only those from here on count.
        Game.resources.clear();

        // mode 0: nothing, not for a fired object nor for a fall
        Game.skipPan();
        Stage5.fire(1);
        Game.waitUntil(() -> Game.screen() == 15, "the fall", 60000);
        // The mode at the start is 0: no .mid may be asked for, even across a fall.
        assertFalse(Game.resources.stream().anyMatch(r -> r.endsWith(".mid")), Game.resources.toString());
        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 13, "play again", 30000);
        Game.skipPan();

        // mode 1: the play music
        setModeAndResume(1);
        Game.waitUntil(() -> Game.resources.contains("/1.mid"), "the play music", 5000);

        // mode 2: the fired object's sound, and the fall's
        setModeAndResume(2);
        // Cleared after switching to mode 2, so the /1.mid asked for in mode 1 cannot fail the
        // last check.
        Game.resources.clear();
        Stage5.fire(1);
        Game.waitUntil(() -> Game.resources.contains("/6.mid"), "the object's sound", 5000);
        Game.waitUntil(() -> Game.screen() == 15, "the fall", 60000);
        assertTrue(Game.resources.contains("/5.mid"), Game.resources.toString());
        // Mode 2 asks only for the sounds of objects and falls, never the play music.
        assertFalse(Game.resources.contains("/1.mid"), Game.resources.toString());
    }

    /**
     * Each call steps the sound mode once through the in-game menu and returns to play, so callers
     * go 0, 1, 2 in order.
     */
    private static void setModeAndResume(int mode) {
        Game.key(Game.SOFT_RIGHT);
        Game.waitUntil(() -> Game.screen() == 1, "in-game menu", 10000);
        Game.choose(1);
        Game.waitUntil(() -> (int) Game.get("GameScreen", "soundMode") == mode, "sound mode " + mode, 5000);
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 13, "play", 10000);
    }
}
