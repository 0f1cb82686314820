/*
 * Runs the game on one background thread started in the constructor. Until loading finishes, that
 * thread builds the renderer and the game logic one step at a time and paints a progress bar
 * between steps. It then shows a second splash image for a fixed number of frames before it sets
 * gameReady. Once the game is ready, each pass of run hands control to the logic's runLoop, and
 * paintFrame draws whatever the renderer has queued. Key callbacks turn device key codes into
 * keyStates slots, gated by the logic's screenState. loadProgress is static and is also bumped by
 * the renderer's load and unload methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen2 extends GameCanvas implements Runnable {

  public static byte frameMillis = 0;
  /**
   * Counts loading steps. drawLoadingBar maps 342 steps to a full 100-pixel bar, and after the
   * reset in run, drawSplash reuses the counter to count splash frames.
   */
  public static int loadProgress;
  /**
   * Starts at 1 while resources load and becomes 2 once they are built. Nothing in this class sets
   * it back to 1.
   */
  private static int initStage = 1;
  public static Thread gameThread;
  public static int exitFlag = 0;
  public static GameMidlet midlet;
  public GameScreen gameLogic;
  private SceneRenderer sceneRenderer;
  private Image splashImage;
  /**
   * Indexed by game-action constants (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, GAME_A to GAME_D 9 to
   * 12), with slots 13 and 14 kept for key codes -6 and -7.
   */
  public boolean[] keyStates;
  public boolean gameReady;
  public static int tickCount = 0;
  private Graphics canvasGraphics;
  boolean frameReady = true;

  public GameScreen2(GameMidlet gameMidlet) {
    super(false);
    setFullScreenMode(true);

    midlet = gameMidlet;
    this.keyStates = new boolean[15];
    try {
      this.splashImage = Image.createImage("/ig.png");
    } catch (Exception ex) {
    }

    // Drawing goes through the GameCanvas off-screen graphics and only appears on flushGraphics,
    // so painting runs on the game thread and not in paint().
    this.canvasGraphics = getGraphics();
    gameThread = new Thread(this);
    gameThread.start();
  }

  public void run() {
    while (exitFlag == 0) {
      // Loading and painting both happen on this thread, because requestRepaint draws
      // synchronously instead of scheduling a repaint.
      if (this.gameReady) {
        this.gameLogic.runLoop();
        // When the logic asks to exit, the thread hands off to the midlet and returns, so the loop
        // never runs again.
        if (this.gameLogic.exitFlag == 1) {
          this.gameLogic.accessRecords((byte) 1);
          midlet.exitGame();
          return;
        }
      } else {
        if (initStage == 1) {
          // Each construction step bumps the counter and repaints, which moves the bar.
          loadProgress++;

          requestRepaint();

          this.sceneRenderer = new SceneRenderer(this);
          loadProgress++;

          requestRepaint();

          this.gameLogic = new GameScreen(this, this.sceneRenderer);
          loadProgress++;

          requestRepaint();

          this.gameLogic.loadResources();
          loadProgress++;

          requestRepaint();

          // Resets the counter so drawSplash can count frames from zero.
          loadProgress = 0;
          initStage = 2;
          try {
            this.splashImage = Image.createImage("/sarbakan_logo.png");
          } catch (Exception ex) {
          }
        } else if (initStage == 2) {
          try {
            // Stage 2 only repaints, about every 30 ms; drawSplash sets gameReady after enough
            // frames.
            Thread.sleep(30L);
          } catch (Exception ex) {
          }

          requestRepaint();

        }
      }
    }
  }

  protected void hideNotify() {
    midlet.paused = true;
    if (this.gameLogic == null) {
      return;
    }
    this.gameLogic.stopMusic();
    // On screen states 18 and 19 the logic's tick restarts at 0, both here and again in
    // showNotify.
    if ((GameScreen.screenState == 18) || (GameScreen.screenState == 19)) {
      this.gameLogic.tick = 0;
    }
    this.gameLogic.clearKeys();

    requestRepaint();

    Thread.yield();
  }

  protected void showNotify() {
    // Exceptions are swallowed here, which also covers showNotify arriving before loading has
    // created gameLogic.
    try {
      this.gameLogic.stopMusic();
      if ((GameScreen.screenState == 18) || (GameScreen.screenState == 19)) {
        this.gameLogic.refreshView();
        this.gameLogic.tick = 0;
      }
    } catch (Exception ex) {
    }
  }

  public void paintFrame() {
    // Used heap (totalMemory minus freeMemory) above 740 KB triggers a collection before the frame
    // is drawn.
    if ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L > 740L) {
      System.gc();
    }
    this.canvasGraphics.setColor(0xFF0000);
    if (exitFlag == 1) {
      return;
    }
    if (!this.frameReady) {
      return;
    }
    if (this.gameReady) {
      // The == tests compare String identity, so they match only when the logic assigned that
      // exact entry of menuText row 9. Each match queues an icon sprite near the bottom edge, with
      // camX/camY added because renderCommands subtracts the camera.
      if ((this.gameLogic.headerText == this.gameLogic.menuText[9][8][0]) || (this.gameLogic.headerText == this.gameLogic.menuText[9][0][0]) || (this.gameLogic.headerText == this.gameLogic.menuText[9][9][0]) || (this.gameLogic.headerText == this.gameLogic.menuText[9][12][0]) || (this.gameLogic.headerText == this.gameLogic.menuText[9][15][0])) {
        this.gameLogic.canvas.queueSprite(this.sceneRenderer.camX + 1, this.sceneRenderer.camY + 320 - 4, 0 + 6, 1, 0);
      }


      if ((this.gameLogic.footerText == this.gameLogic.menuText[9][1][0]) || (this.gameLogic.footerText == this.gameLogic.menuText[9][13][0])) {
        this.gameLogic.canvas.queueSprite(210, this.sceneRenderer.camY + 320 - 4, 0 + 6 + 2, 1, 0);
      }


      if (this.gameLogic.footerText == this.gameLogic.menuText[9][10][0]) {
        this.gameLogic.canvas.queueSprite(this.sceneRenderer.camX + 240 - 30, this.sceneRenderer.camY + 320 - 4, 0 + 6 + 3, 1, 0);
      }

      // On states 16 and 23 the queue is emptied and rebuilt by drawTitle, which discards the
      // icons just queued.
      if ((GameScreen.screenState == 16) || (GameScreen.screenState == 23)) {
        this.gameLogic.canvas.clearCommands();
        this.gameLogic.drawTitle();
      }

      this.sceneRenderer.renderCommands(this.canvasGraphics, 0, 0);
    } else if (initStage == 2) {
      drawSplash(this.canvasGraphics);
    } else if (initStage == 1) {
      drawLoadingBar(this.canvasGraphics);
    }

    // Drawing commands can leave a narrower clip, so the clip goes back to the full 240x320 screen
    // before flushing.
    this.canvasGraphics.setClip(0, 0, 240, 320);
    flushGraphics();
    this.frameReady = true;
  }

  public void requestRepaint() {
    paintFrame();
  }

  private void drawLoadingBar(Graphics gameGraphics) {
    gameGraphics.setColor(0);
    gameGraphics.fillRect(0, 0, 240, 320);
    gameGraphics.drawImage(this.splashImage, 120, 130, Graphics.HCENTER | Graphics.VCENTER);
    // For example, 171 steps give a 50-pixel bar. The 103-pixel outline at x 68 encloses the full
    // 100-pixel fill that starts at x 70.
    int barWidth = loadProgress * 100 / 342;
    gameGraphics.setColor(0xFFFFFF);
    gameGraphics.drawRect(68, 280, 103, 11);
    gameGraphics.setColor(0xFF0000);
    gameGraphics.fillRect(70, 282, barWidth, 8);
  }

  private void drawSplash(Graphics gameGraphics) {
    gameGraphics.setColor(0);
    gameGraphics.fillRect(0, 0, 240, 320);
    gameGraphics.drawImage(this.splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    // This is a post-increment: starting from 0, the test first passes on the 32nd splash frame,
    // when the counter read 31. With the 30 ms sleep, that is at least about a second.
    if (loadProgress++ > 30) {
      this.gameLogic.onHide();
      this.splashImage = null;
      System.gc();
      this.gameReady = true;
    }
  }

  protected void keyPressed(int keyCode) {
    if (this.gameLogic != null) {
      // keysDirty is set even while loading, and even when the key is then ignored.
      this.gameLogic.keysDirty = true;
    }
    if (this.gameReady) {
      // Digit keys count only on screen state 13, and states 16 and 23 ignore every key.
      if (((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9) && (GameScreen.screenState != 13)) || (GameScreen.screenState == 16) || (GameScreen.screenState == 23)) {
        return;
      }
      handleKeyState(keyCode, true);
      // The first press after a release starts cursor movement at speed 1 with acceleration 512;
      // keyReleased zeroes both.
      if (this.gameLogic.cursorSpeed == 0) {
        this.gameLogic.cursorSpeed = 1;
        this.gameLogic.cursorAccel = 512;
      }
    }
  }

  protected void keyReleased(int keyCode) {
    // Before loading creates the game logic no key has been recorded.
    if (this.gameLogic == null) {
      return;
    }
    this.gameLogic.cursorSpeed = 0;
    this.gameLogic.cursorAccel = 0;

    handleKeyState(keyCode, false);
  }

  private void handleKeyState(int keyCode, boolean pressed) {
    // Codes -6 and -7 skip the game-action mapping and the intro check, and -10 is dropped.
    if (keyCode == -6) {
      this.keyStates[13] = pressed;
    } else if (keyCode == -7) {
      this.keyStates[14] = pressed;
    } else if (keyCode != -10) {
      // While the intro runs on state 13, every other key is dropped, releases included, so a slot
      // can stay set.
      if ((this.gameLogic.introRunning) && (GameScreen.screenState == 13)) {
        return;
      }
      switch (keyCode) {
        case KEY_NUM1:
        case KEY_NUM3:
        case KEY_NUM7:
        case KEY_NUM9:
        // Keys 1, 3, 7, 9 and all other codes use the device's game-action mapping; a code with no
        // action gives 0 and lands in slot 0.
        default:
          keyCode = getGameAction(keyCode);
          break;
        // Digits 2, 4, 5, 6 and 8 map to the directional and fire actions but register a press
        // only on state 13. A release always clears the slot.
        case KEY_NUM2:
          keyCode = UP;
          pressed = (pressed) && (GameScreen.screenState == 13);
          break;
        case KEY_NUM4:
          keyCode = LEFT;
          pressed = (pressed) && (GameScreen.screenState == 13);
          break;
        case KEY_NUM5:
          keyCode = FIRE;
          pressed = (pressed) && (GameScreen.screenState == 13);
          break;
        case KEY_NUM6:
          keyCode = RIGHT;
          pressed = (pressed) && (GameScreen.screenState == 13);
          break;
        case KEY_NUM8:
          keyCode = DOWN;
          pressed = (pressed) && (GameScreen.screenState == 13);
      }

      // The bound keeps the action index below the two soft-key slots.
      if (keyCode < 14) {
        this.keyStates[keyCode] = pressed;
      }
    }
  }
}
