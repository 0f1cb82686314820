/*
 * Drives the real game to flip the hints option, checks the stored record still holds the old
 * false until a save, then exits through the main menu's exit question and expects a stopped game
 * thread and a record holding true.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {

    @Test
    void exitSavesTheRecordAndEndsTheMidlet() throws Exception {
        Game.start();
        Game.toMainMenu();
        // hints are saved only by the next save
        Game.choose(3);
        Game.waitUntil(() -> Game.screen() == 3, "options", 5000);
        Game.choose(1);
        Game.key(Game.SOFT_RIGHT);
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);
        assertEquals(false, Game.savedRecord().get("hints"));

        Game.choose(6);
        Game.waitUntil(() -> Game.screen() == 8, "exit question", 5000);
        // UP then FIRE answers the question yes, as in quitStage.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, "the MIDlet destroyed", 10000);
        assertFalse(Game.alive());
        assertEquals(true, Game.savedRecord().get("hints"));
    }
}
