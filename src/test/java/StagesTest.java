/*
 * Plays the stages in ORDER from the main menu; after each one, screen 22 must show with the next
 * stage selected and flagged 1 in both levelFlags and the saved record, then FIRE must lead to
 * screen 13. Screen 24 must follow the last stage, with the game still alive.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StagesTest {

    /** The stages in the order they are played, and the script that finishes each. */
    static final int[] ORDER = {0, 1, 2, 6, 5, 4, 3};
    /**
     * Indexed by stage number, not by play position, so PLAY[ORDER[i]] runs the right script.
     */
    static final Runnable[] PLAY = {Stage0::play, Stage1::play, Stage2::play, Stage3::play, Stage4::play, Stage5::play, Stage6::play};

    @Test
    void eachStageFinishedUnlocksAndSavesTheNextUpToTheEnding() throws Exception {
        Game.start();
        Game.toMainMenu();
        Game.startStage(0);
        for (int i = 0; i < ORDER.length; i++) {
            int stage = ORDER[i];
            assertEquals(stage, Game.get("GameScreen", "stage"));
            PLAY[stage].run();
            // The last stage has no successor; breaking here keeps ORDER[i + 1] in range.
            if (i + 1 == ORDER.length) {
                break;
            }
            int next = ORDER[i + 1];
            assertEquals(22, Game.screen());
            assertEquals(next, Game.get("GameScreen", "stage"));
            assertEquals(1, ((byte[]) Game.get(Game.logic(), "levelFlags"))[next]);
            assertEquals(1, ((byte[]) Game.savedRecord().get("stages"))[next]);
            Game.key(Game.FIRE);
            Game.waitUntil(() -> Game.screen() == 13, "stage " + next, 60000);
        }
        assertEquals(24, Game.screen());
        assertTrue(Game.alive());
    }
}
