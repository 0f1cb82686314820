/*
 * Starts the game while a daemon thread polls GameScreen2, recording the highest loadProgress seen
 * while initStage is 1 and marking the splash once initStage is 2 before the canvas reports
 * gameReady. After start returns, the test checks the peak bar value and that the splash was seen.
 * It also checks that screen 4 holds ten menu texts, the first five being the language names.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void loadingBarThenSplashThenLanguageScreen() {
        AtomicInteger barMax = new AtomicInteger();
        AtomicBoolean splash = new AtomicBoolean();
        Thread watch = new Thread(() -> {
            while (!splash.get()) {
                try {
                    Class<?> canvas = Game.type("GameScreen2");
                    int stage = (int) Game.get(canvas, "initStage");
                    if (stage == 1) {
                        // Progress is read many times while it rises; Math::max keeps only the
                        // peak reading.
                        barMax.accumulateAndGet((int) Game.get(canvas, "loadProgress"), Math::max);
                    } else if (stage == 2 && !(boolean) Game.get(Game.canvas(), "gameReady")) {
                        splash.set(true);
                    }
                } catch (RuntimeException notStarted) {
                    // no MIDlet yet
                }
                // Refreshed on each pass so Game.midlet holds whichever MIDlet MicroEmulator has
                // started.
                Game.midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
                Game.sleep(2);
            }
        });
        watch.setDaemon(true);
        watch.start();
        Game.start();

        // the bar counts the loading steps: every sprite attribute, the first 28 sprites, the texts
        assertTrue(barMax.get() > 293 + 28, "loading bar reached " + barMax.get());
        assertTrue(splash.get(), "splash shown");
        assertEquals(4, Game.screen());
        assertEquals(10, ((Object[]) Game.get("GameScreen", "menuText")).length);
        assertEquals(java.util.List.of("ENGLISH", "ESPANOL", "DEUTSCH", "ITALIANO", "FRANCAIS"),
            Game.screenText().subList(0, 5));
    }
}
