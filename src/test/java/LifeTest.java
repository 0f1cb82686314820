/*
 * Lets stage 5 run with nothing fired so the walker falls. Checks the fall and landing actions and
 * the lives count on the retry screen, then that fire restarts the walker at its start with the
 * scroll reset and lives unchanged.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class LifeTest {

    @Test
    void aFallCostsALifeAndFireRetriesTheStage() {
        Game.start();
        Game.toMainMenu();
        // stage 5: with nothing fired, the walker falls into the gap at x 70
        Game.startStage(5);
        Game.skipPan();
        // until returns the action values seen while waiting, so 15 can be checked to come before
        // 16.
        Game.Watch actions = Game.watch(Game::action);
        List<Integer> seen = actions.until(() -> Game.screen() == 15, "the retry screen", 60000);
        assertTrue(seen.indexOf(15) >= 0 && seen.indexOf(16) > seen.indexOf(15), "fall then landing: " + seen);
        assertEquals(9, (byte) Game.get(Game.logic(), "lives"));
        List<String> text = Game.screenText();
        assertTrue(text.contains("LIVES LEFT") && text.contains("9"), text.toString());

        Game.key(Game.FIRE);
        Game.waitUntil(() -> Game.screen() == 13, "play again", 30000);
        assertEquals(20, Game.walkerX());
        assertEquals(204, Game.walkerY());
        assertEquals(1, Game.action());
        assertEquals(0, Game.step());
        assertEquals(0, Game.get("GameScreen", "scrollX"));
        assertEquals(9, (byte) Game.get(Game.logic(), "lives"));
    }
}
