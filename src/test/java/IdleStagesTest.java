/*
 * Loads stages 0 to 6 in turn from the main menu, lets each run 400 frames with no input, and
 * checks that the game thread stays alive. A retry screen (15) is answered with fire, and each
 * stage is left through quitStage before the next one starts.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IdleStagesTest {

    @Test
    void everyStageLoadsAndRunsWithoutTheGameThreadDying() {
        Game.start();
        Game.toMainMenu();
        for (int stage = 0; stage < 7; stage++) {
            Game.startStage(stage);
            assertEquals(stage, Game.get("GameScreen", "stage"));
            // 400 frames of play with no key pressed; a lost life is retried with fire
            for (int frames = 0; frames < 400; frames += 20) {
                Game.waitFrames(20);
                assertTrue(Game.alive(), "stage " + stage + " game thread");
                if (Game.screen() == 15) {
                    Game.key(Game.FIRE);
                    Game.waitUntil(() -> Game.screen() == 13, "play again", 30000);
                }
            }
            // leave through the in-game menu
            if (Game.screen() == 15) {
                Game.key(Game.FIRE);
                Game.waitUntil(() -> Game.screen() == 13, "play again", 30000);
            }
            Game.quitStage();
            Game.waitUntil(() -> Game.screen() == 0, "main menu", 10000);
        }
    }
}
