/*
 * Drives the in-game menu on stage 5: resume, sound modes, hints, then two quits. Quitting with no
 * score returns to the main menu with the canvas's sprite slot 228 cleared. Quitting with a total
 * score of 2000 opens name entry at rank 0 with 2000 stored first.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InGameMenuTest {

    @Test
    void resumeOptionsAndQuit() {
        Game.start();
        Game.toMainMenu();
        Game.startStage(5);
        Game.skipPan();
        openMenu();
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 13, "play", 5000);

        openMenu();
        // Each choice of row 1 moves the sound mode on; the order 1, 2, 0 expects it to start at 0
        // and wrap back.
        for (int mode : new int[] {1, 2, 0}) {
            Game.choose(1);
            Game.waitUntil(() -> (int) Game.get("GameScreen", "soundMode") == mode, "sound mode " + mode, 5000);
        }
        Game.choose(2);
        Game.waitUntil(() -> (boolean) Game.get("GameScreen", "hintsOn"), "hints on", 5000);
        assertTrue(Game.screenText().contains("HINTS: ON"));

        // back to play, then quit with no score: the stage's sprites are freed, then the main menu
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 13, "play", 5000);
        Game.quitStage();
        Game.waitUntil(() -> Game.screen() == 0, "main menu", 10000);
        Object[] sprites = (Object[]) Game.get(Game.get("GameScreen", "canvas"), "sprites");
        assertNull(sprites[228]);

        // quit with a score that ranks: name entry
        Game.startStage(5);
        Game.set(Game.logic(), "totalScore", 2000);
        Game.quitStage();
        Game.waitUntil(() -> Game.screen() == 11, "name entry", 10000);
        assertEquals(0, (byte) Game.get("GameScreen", "scoreEntryRank"));
        assertEquals(2000, ((int[]) Game.get("GameScreen", "scores"))[0]);
    }

    /**
     * Right soft key during play opens the menu; the wait keeps the next choice from landing on
     * the play screen.
     */
    private static void openMenu() {
        Game.key(Game.SOFT_RIGHT);
        Game.waitUntil(() -> Game.screen() == 1, "in-game menu", 5000);
    }
}
