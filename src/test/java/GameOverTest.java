import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class GameOverTest {

    @Test
    void theLastLifeSendsTheScoreToTheTable() throws Exception {
        Game.start();
        Game.toMainMenu();
        // a score that ranks: name entry
        loseTheLastLife(1300);
        Game.waitUntil(() -> Game.screen() == 11, "name entry", 60000);
        // Rank 0 is the top of the table.
        assertEquals(0, (byte) Game.get("GameScreen", "scoreEntryRank"));
        assertEquals(1300, ((int[]) Game.get("GameScreen", "scores"))[0]);
        // This key sequence must leave the top name JZCK, as asserted below.
        Game.key(Game.UP);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        Game.key(Game.UP);
        Game.key(Game.LEFT);
        Game.key(Game.UP);
        assertEquals("JZCK", ((String[]) Game.get("GameScreen", "playerNames"))[0]);
        Game.key(Game.FIRE);
        // The rank returns to -1 once the name is entered.
        Game.waitUntil(() -> (byte) Game.get("GameScreen", "scoreEntryRank") == -1, "the table", 5000);
        Game.key(Game.SOFT_RIGHT);
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 5000);

        // a score that does not rank: the main menu
        loseTheLastLife(0);
        // A score of 0 does not rank, so play returns straight to the main menu.
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 60000);
        assertEquals(1300, ((int[]) Game.get("GameScreen", "scores"))[0]);

        // the new table is saved with the game's next save, on exit
        Game.choose(6);
        // Answers yes to the exit question.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitUntil(() -> !Game.alive(), "the end of the game", 10000);
        assertEquals("JZCK", ((List<?>) Game.savedRecord().get("names")).get(0));
        assertEquals(1300, ((List<?>) Game.savedRecord().get("scores")).get(0));
    }

    /** Plays stage 5 on its last life with a running score, and lets the walker fall. */
    private static void loseTheLastLife(int score) {
        Game.startStage(5);
        // With one life, the walker's fall ends the game with this score.
        Game.set(Game.logic(), "lives", (byte) 1);
        Game.set(Game.logic(), "totalScore", score);
        Game.skipPan();
    }
}
