import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class InterruptionTest {

    @Test
    void hidingStopsTheMusicAndPausingOpensTheMenu() {
        Game.start();
        Game.toMainMenu();
        // sound mode 2: a fired object's sound
        Game.soundEffects();
        Game.startStage(5);
        Game.skipPan();
        Stage5.fire(1);
        // The music must be playing before the hide, or the later null check would pass without
        // hideNotify doing anything.
        Game.waitUntil(() -> Game.get(Game.logic(), "music") != null, "the object's sound", 5000);

        // another screen hides the game: hideNotify stops the music
        Object canvas = Game.canvas();
        // Setting any other Displayable current hides the canvas; a Form is the simplest.
        Display.getDisplay(Game.midlet).setCurrent(new Form("call"));
        Game.waitUntil(() -> Game.get(Game.logic(), "music") == null, "the music stopped", 5000);
        assertEquals(true, Game.get(Game.midlet, "paused"));
        // The canvas is shown again so the pause below acts on play, not on the Form.
        Display.getDisplay(Game.midlet).setCurrent((javax.microedition.lcdui.Displayable) canvas);

        // the system pauses the MIDlet: play goes to the in-game menu
        MIDletBridge.getMIDletAccess().pauseApp();
        Game.waitUntil(() -> Game.screen() == 1, "in-game menu", 5000);
        assertEquals(false, Game.get(Game.midlet, "interrupted"));
    }
}
