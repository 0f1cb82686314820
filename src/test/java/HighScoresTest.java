/*
 * Fills the game's five high scores through Game.get, opens main-menu row 2 and checks the listed
 * names and scores.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HighScoresTest {

    @Test
    void showsTheFiveNamesAndScores() {
        Game.start();
        Game.toMainMenu();
        int[] scores = (int[]) Game.get("GameScreen", "scores");
        for (int i = 0; i < 5; i++) {
            // i from 0 to 4 gives 500, 400, 300, 200 and 100, the numbers the expected text pairs
            // with each name.
            scores[i] = 500 - 100 * i;
        }
        Game.choose(2);
        Game.waitUntil(() -> Game.screen() == 11, "high scores", 5000);
        assertEquals(java.util.List.of("HIGH SCORES", "JACK500", "KATE400", "DAVE300", "SEAN200", "JOHN100"),
            Game.screenText());
    }
}
