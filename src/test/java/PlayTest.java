import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayTest {

    @Test
    void loadingHintPanWalkerCursorAndFire() {
        Game.start();
        Game.toMainMenu();
        // sound mode 2: the sounds of fired objects
        Game.soundEffects();

        Game.Watch screens = Game.watch(Game::screen);
        Game.choose(0);
        Game.waitUntil(() -> Game.screen() == 2, "stage list", 5000);
        Game.choose(0);
        // Intro pages 17 to 20 each take one fire press.
        for (int page = 17; page <= 20; page++) {
            int shown = page;
            Game.waitUntil(() -> Game.screen() == shown, "intro page " + page, 10000);
            Game.key(Game.FIRE);
        }
        List<Integer> seen = screens.until(() -> Game.screen() == 13, "play", 30000);
        // Only the screens from page 20 on are checked: screen 16 must come between the last intro
        // page and play.
        assertEquals(List.of(20, 16, 13), seen.subList(seen.indexOf(20), seen.size()));

        // the hint box, then the opening pan, skipped back to the start view
        assertTrue(Game.screenText().contains("MOVE THE CURSOR ONTO"));
        Object logic = Game.logic();
        int startX = (int) Game.get(logic, "startScrollX");
        // Waits until the pan has moved the view, so skipPan is shown to undo a pan already under
        // way.
        Game.waitUntil(() -> (int) Game.get("GameScreen", "scrollX") != startX, "the pan", 10000);
        Game.skipPan();
        assertEquals(startX, Game.get("GameScreen", "scrollX"));
        // The cursor starts 120 pixels right of the view's left edge: startScrollX 100 gives
        // cursorX 220.
        assertEquals(startX + 120, Game.get(logic, "cursorX"));

        // the walker walks by its first action (0, left) to the tutorial's first stop
        assertEquals(0, Game.action());
        // Two waits: the walker must first move left of 380, then stop at the tutorial's first
        // stop.
        Game.playUntil(() -> Game.walkerX() < 380, "the walker walking left");
        Game.playUntil(() -> (boolean) Game.get(logic, "walkerWaiting"), "the walker waiting");

        // the cursor speeds up while an arrow is held
        int[] x = new int[6];
        // cursorX is read on each of six frames while RIGHT is held: the late step x[5] - x[4]
        // must exceed the early step x[2] - x[1], and x[2] > x[1] shows it moved at all.
        Game.press(Game.RIGHT);
        for (int i = 0; i < x.length; i++) {
            Game.waitFrames(1);
            x[i] = (int) Game.get(logic, "cursorX");
        }
        Game.release(Game.RIGHT);
        assertTrue(x[5] - x[4] > x[2] - x[1] && x[2] > x[1], java.util.Arrays.toString(x));

        // fire on an object under the cursor: it changes state and its sound is asked for
        Game.resources.clear();
        // 244, 188 is the point Stage0 also fires for the object of step 6.
        Game.fireAt(244, 188);
        Game.playUntil(() -> Game.object(6)[3] == 1, "the object's new state");
        assertTrue(Game.resources.contains("/2.mid"), "sound asked for: " + Game.resources);
    }
}
