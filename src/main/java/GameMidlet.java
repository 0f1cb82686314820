import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it creates the game screen once and makes it current.
 */
public class GameMidlet extends MIDlet
{
    public boolean paused;
    public boolean interrupted;
    private GameScreen2 screen;

    protected void startApp()
    {
        // startApp also runs on resume; the screen is made only once, so play keeps its state.
        if(screen == null)
            screen = new GameScreen2(this);
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
        // Only marks the interruption; nothing is released.
        interrupted = true;
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void exitGame()
    {
        // destroyApp does nothing here; notifyDestroyed ends the MIDlet without calling it again.
        destroyApp(true);
        notifyDestroyed();
    }
}
