import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds the game and menu state; runLoop drives one frame per pass until either exit flag is set.
 */
public class GameScreen
{
    int menuType = 0;
    boolean toggled = false;
    int keys;
    int keysx;
    boolean lGoUp = false;
    boolean lGoDown = false;
    static SceneRenderer canvas;
    private static GameScreen2 context;
    public static int screenState;
    public static int lastScreen;
    public static int menuCursor;
    public static String menuText[][][];
    public static Random random;
    public static int gameMode = 0;
    public static boolean fireHeld;
    boolean isLoaded;
    boolean downPressed;
    boolean isPaused;
    boolean isSelected;
    boolean isDirty;
    boolean active;
    boolean backPressed;
    private static int stage;
    private static int scrollX;
    private static int scrollY;
    public int hudAlpha = 0;
    public final int bufferSize;
    public int frameTick;
    private static int posX = 0;
    private static int posY2 = 1;
    private static int hitMargin = 2;
    private static int bodyHeight = 3;
    private static int action = 6;
    public byte moveSpeed;
    public byte fallSpeed;
    public int offsetX;
    public int offsetY;
    public int stepCount;
    public int tileBelow;
    public int groundType;
    boolean active3;
    byte levelFlags[];
    byte difficulty;
    private static short imgWidth;
    private static short imgHeight;
    public byte exitFlag;
    short tick;//counter for animations
    byte coins2;
    private static int frameCounter = 0;
    public static byte coinCount = 0;
    private static int speedLimit = 90;
    private static int menuX = 120;
    byte areaId;
    byte animFrame;
    public static int lineOffset;
    public byte blinkFrame;
    int tileX;
    int tileY;
    int mapOffset;
    int energy2;
    int level;
    int offsetX2;
    int offsetY2;
    int counter;
    int spawnIndex;
    int killCount;
    private static byte rawBuffer[];
    static boolean actionKey = false;
    short areaBounds[][];
    boolean needsUpdate;
    byte actorKind;
    boolean boxDrawn;
    /**
     * Static, so every object that steps it in a tick advances the same shared counter.
     */
    static byte animCounter; //has to fill up to a certain value to toggle animation
    short stateBuffer[];
    short stateTimer;
    short state;
    int frame;
    short posX2;
    short posY;
    short blendMode;
    boolean dying;
    boolean finished2;
    boolean isMoving;
    boolean isAttacking;
    boolean hurt;
    byte animFrame2;
    int animTick;
    boolean chaseStarted;
    boolean failed;
    boolean hit;
    boolean active2;
    int animId;
    int frameOffset;
    int idleTimer;
    int flashTicks;
    int delay;
    int effectFrame;
    int introTicks;
    int bounceOffset;
    private boolean goingUp;
    private static int lastKey = 0;
    private static int noKey = -1;
    private static int grabState = 0;
    boolean exitArmed;
    private static byte difficulty2 = 1;
    private static byte soundLevel = 1;
    boolean hovered;
    boolean falling;
    boolean canJump;
    private static byte gameSpeed = 1;
    short hitX;
    short hitY;
    short energy;
    short lastFrame;
    boolean blocked2;
    boolean bonusTaken;
    int shieldTime;
    boolean climbing;
    boolean alive2;
    int bonusScore;
    int comboCount;
    int hitCount;
    boolean hasItem;
    boolean isTimed;
    boolean frozen;
    int spawnTimer;
    boolean hasPortal;
    int blinkTimer;
    boolean finished;
    int sinkTimer;
    int chainCount;
    boolean isBlinking;
    boolean isRolling;
    int rollTicks;
    boolean attacking2;
    boolean isStuck;
    boolean crashed;
    byte script[][];
    byte tickCounter;
    byte segment;
    byte segmentStep;
    int scrollDx;
    int scrollDy;
    boolean isCollected;
    boolean isSpawned;
    boolean isExploding;
    boolean attacking;
    boolean crouching2;
    byte chargeLevel;
    boolean blocked3;
    boolean isBouncing;
    byte bobOffset;
    boolean isReversed;
    boolean isFlipped;
    byte spriteFrame;
    boolean isStunned;
    int blinkCount;
    int hopCount;
    int bodyFrame;
    boolean isSinking;
    public int screenX;
    public int rowY;
    public int rowX;
    int cameraX;
    int cameraY;
    byte cameraMode;
    int deadX;
    int deadY;
    boolean debugDraw;
    int dashing;
    boolean crouching;
    boolean airborne;
    boolean blockedRight;
    boolean blockedUp;
    boolean blockedDown;
    boolean blocked;
    boolean isEnabled;
    byte lastDirection;
    byte hits;
    boolean isQueued;
    byte jumpCount;
    int bulletCount;
    int bulletTimer;
    int lastX;
    int coins;
    int deltaX;
    int deltaY;
    int direction;
    int enemyCount;
    boolean alive;
    short enemyTable[][];
    public static byte lastLevel = -1;
    public static int scores[] = {
        0, 0, 0, 0, 0
    };
    public static String playerNames[] = {
        "JACK", "KATE", "DAVE", "SEAN", "JOHN"
    };
    int menuPage;
    int bonusScore2;
    byte blinkTick;
    private static byte cursorColumn = 0;
    /**
     * First object index of each stage. Indexed by stage, so stage must stay in 0..7. Each entry is subtracted from the absolute
     * step numbers used in the update methods. For stage 1 the grabber's step 10 becomes stepCount
     * 1; for stage 2, step 29 is matched at stepCount 14. Stages 5 and 6 share offset 36.
     */
    private static short levelOffsets[] = {
        0, 9, 15, 23, 29, 36, 36, 43
    };
    /**
     * There is one row per step. Columns 1 and 2 give a sprite position, 4 holds the boss timer, 5
     * the action taken when a step completes and 8 the action used when falling back a step.
     */
    private static short levelData[][];
    byte pending;
    int baseX;
    int baseY;
    int dropCount;
    int resetX;
    int resetY;
    byte tileBuffer[];
    byte charWidths[];
    int holdTime;
    int lastMenu;
    int highlight;
    static String headerText = "";
    static String footerText = "";
    static byte fontSize = 1;
    static byte animStep = 1;
    boolean dirty;
    Player music;
    int musicId;

    /**
     * context and renderer are static, so building a second GameScreen replaces them for every
     * instance.
     */
    public GameScreen(GameScreen2 gameCanvas, SceneRenderer sceneRenderer)
    {
        bufferSize = 2048;
        frameTick = 0;
        moveSpeed = 10;
        fallSpeed = 8;
        stepCount = 0;
        active3 = false;
        levelFlags = (new byte[] {
            1, 0, 0, 0, 0, 0, 0, 0
        });
        difficulty = 0;
        exitFlag = 0;
        coins2 = 10;
        areaId = 0;
        animFrame = 0;
        blinkFrame = 0;
        tileX = 0;
        tileY = 8;
        mapOffset = 0;
        energy2 = 100;
        level = 1;
        offsetX2 = 0;
        offsetY2 = 0;
        counter = 0;
        spawnIndex = 0;
        killCount = 0;
        // Each pair is a start and end, and each end is the next start, so the pairs cover 51 to
        // 290 without gaps.
        areaBounds = new short[][] {
            {
                51, 90
            }, {
                90, 121
            }, {
                121, 145
            }, {
                145, 183
            }, {
                183, 228
            }, {
                228, 255
            }, {
                255, 290
            }
        };
        needsUpdate = false;
        actorKind = 0;
        boxDrawn = false;
        stateBuffer = null;
        stateTimer = 0;
        state = 0;
        frame = 0;
        posX2 = 0;
        posY = 0;
        blendMode = 0;
        dying = false;
        finished2 = false;
        isMoving = false;
        isAttacking = false;
        hurt = false;
        animFrame2 = 0;
        animTick = 0;
        chaseStarted = false;
        failed = false;
        hit = false;
        active2 = false;
        animId = 0;
        frameOffset = 0;
        idleTimer = 0;
        flashTicks = 0;
        delay = 0;
        effectFrame = 0;
        introTicks = 0;
        bounceOffset = 0;
        goingUp = false;
        exitArmed = false;
        hovered = false;
        falling = false;
        canJump = true;
        hitX = 0;
        hitY = 0;
        energy = 0;
        lastFrame = 0;
        blocked2 = false;
        bonusTaken = false;
        shieldTime = 0;
        climbing = false;
        alive2 = false;
        bonusScore = 0;
        comboCount = 0;
        hitCount = 0;
        hasItem = false;
        isTimed = false;
        frozen = false;
        spawnTimer = 0;
        hasPortal = false;
        blinkTimer = 0;
        finished = false;
        sinkTimer = 0;
        chainCount = 0;
        isBlinking = false;
        isRolling = false;
        rollTicks = 0;
        attacking2 = false;
        isStuck = false;
        crashed = false;
        script = (new byte[][] {
            {
                -2, 0, 42, 1
            }, {
                -1, -2, 8, 1
            }, {
                0, -1, 15, 1
            }, {
                0, 0, 0, 0
            }
        });
        tickCounter = 0;
        segment = 0;
        segmentStep = 0;
        scrollDx = 16;
        scrollDy = 0;
        isCollected = false;
        isSpawned = false;
        isExploding = false;
        attacking = false;
        crouching2 = false;
        chargeLevel = 0;
        blocked3 = false;
        isBouncing = false;
        bobOffset = 0;
        isReversed = false;
        isFlipped = false;
        spriteFrame = 0;
        isStunned = false;
        blinkCount = 0;
        hopCount = 0;
        bodyFrame = 230;
        isSinking = false;
        screenX = 0;
        rowY = 474;
        rowX = 115;
        cameraX = 0;
        cameraY = 0;
        cameraMode = 0;
        deadX = -100;
        deadY = -100;
        debugDraw = false;
        dashing = 0;
        crouching = false;
        airborne = false;
        blockedRight = false;
        blockedUp = false;
        blockedDown = false;
        blocked = false;
        isEnabled = false;
        lastDirection = 0;
        hits = 0;
        isQueued = false;
        jumpCount = 0;
        alive = true;
        menuPage = 0;
        bonusScore2 = 0;
        blinkTick = 0;
        pending = 0;
        tileBuffer = (new byte[] {
            5, 5, 8, 8, 8, 10, 9, 5, 6, 6, 
            7, 9, 5, 6, 5, 6, 9, 6, 9, 9, 
            9, 8, 8, 8, 9, 9, 5, 5, 9, 8, 
            9, 8, 11, 9, 9, 9, 9, 8, 7, 11, 
            9, 5, 6, 9, 7, 11, 9, 11, 8, 11, 
            8, 9, 8, 8, 9, 11, 9, 9, 8, 5, 
            7, 5, 8, 8, 4, 8, 8, 8, 5, 5, 
            8, 7, 8, 8, 9, 4, 8, 9, 6, 6, 
            6, 6, 6, 6, 4, 6, 6, 9, 6, 6, 
            6, 6, 6, 6, 4, 4, 6, 6, 8, 9, 
            5, 3, 7, 7
        });
        charWidths = (new byte[] {
            3, 3, 6, 8, 6, 12, 9, 3, 5, 5, 
            6, 7, 4, 5, 3, 6, 7, 4, 7, 7, 
            7, 7, 7, 7, 7, 7, 3, 4, 4, 7, 
            4, 7, 9, 6, 6, 6, 6, 6, 6, 6, 
            6, 3, 6, 6, 5, 9, 6, 6, 6, 7, 
            6, 6, 7, 6, 6, 9, 6, 7, 6, 4, 
            6, 4, 6, 9, 4, 6, 6, 5, 6, 7, 
            4, 6, 6, 3, 4, 6, 3, 9, 6, 6, 
            6, 6, 6, 6, 4, 6, 6, 9, 6, 6, 
            6, 6, 6, 6, 4, 4, 6, 6, 8, 9, 
            5, 3, 7, 7
        });
        holdTime = 0;
        lastMenu = 0;
        highlight = 0;
        dirty = false;
        context = gameCanvas;
        canvas = sceneRenderer;
    }

    private void loadTileSheet(int mapNumber)
    {
        try
        {
            // A missing or unreadable tile image is ignored here and the map is still loaded; the
            // outer catch swallows any map read error, which can leave mapData null or partly
            // filled.
            try
            {
                System.gc();
                canvas.tileSheet = Image.createImage((new StringBuffer()).append("/til").append(mapNumber).append(".png").toString());
            }
            catch(Exception exception) { }
            // map size in tiles, then one tile index per cell
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(mapNumber).toString()));
            // The old map is released before the new one is allocated, so two maps are never held
            // at once.
            canvas.mapData = null;
            imgWidth = datainputstream.readShort();
            imgHeight = datainputstream.readShort();
            canvas.mapWidth = imgWidth;
            canvas.tileTotal = imgHeight;
            // The map size is read in tiles and each tile is 8 pixels, e.g. 40 x 30 tiles gives a
            // level of 320 x 240 pixels.
            canvas.levelWidth = imgWidth << 3;
            canvas.levelHeight = imgHeight << 3;
            int j = imgWidth * imgHeight;
            canvas.mapData = new byte[j];
            for(int k = 0; k < j; k++)
                canvas.mapData[k] = (byte)datainputstream.readShort();

            datainputstream.close();
            System.gc();
        }
        catch(Exception e) { }
    }

    public void loadResources()
    {
        try
        {
            // Each finished step raises context.loadProgress by one; a failure at any point stops
            // the sequence silently with the remaining steps not done.
            accessRecords((byte)0);
            context.loadProgress++;
            updateInput();
            SceneRenderer.imageCount = 12;
            SceneRenderer.totalBlocks = 7;
            canvas.fontWidthB = 11;
            canvas.fontHeightB = 11;
            canvas.fontWidthA = 11;
            canvas.fontHeightA = 11;
            canvas.fontFrameA = 0;
            context.loadProgress++;
            updateInput();
            canvas.spriteData = new byte[293][];
            context.loadProgress++;
            updateInput();
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/pngAtt"));
            canvas.lastY = datainputstream.readShort();
            canvas.frameStarts = new short[canvas.lastY];
            int i = 0;
            for(; i < canvas.lastY; i++)
                canvas.frameStarts[i] = datainputstream.readShort();

            canvas.lastX = datainputstream.readShort();
            for(i = 0; i < canvas.lastX; i++)
            {
                // Only bytes 1 to 4 of each 5-byte entry are read from the file; byte 0 stays 0
                // here. More than 293 entries in the file throws, the catch swallows it, and every
                // later loading step is skipped.
                canvas.spriteData[i] = new byte[5];
                for(int j = 0; j < 4; j++)
                    canvas.spriteData[i][j + 1] = datainputstream.readByte();

                context.loadProgress++;
                updateInput();
            }

            datainputstream.close();
            context.loadProgress++;
            updateInput();
            canvas.allocateArrays();
            context.loadProgress++;
            updateInput();
            for(i = 0; i < 6; i++)
            {
                canvas.loadImage(i);
                context.loadProgress++;
                updateInput();
            }
            canvas.loadSprites(0, 28);
            onHide();
            canvas.createBuffer(30, 40);
            loadMenuText();

            random = new Random();
            context.loadProgress++;
            updateInput();
        }
        catch(Exception exception)
        {
        }
    }

    void loadMenuText()
    {
        try
        {
            // resource name ends with the letter of the menu language
            String path = "/MENU_";
            // Only menuType values 0 to 4 add a language letter; any other value keeps the name
            // without one.
            if(menuType == 0)
                path = (new StringBuffer()).append(path).append("E").toString();
            else
            if(menuType == 4)
                path = (new StringBuffer()).append(path).append("F").toString();
            else
            if(menuType == 3)
                path = (new StringBuffer()).append(path).append("I").toString();
            else
            if(menuType == 2)
                path = (new StringBuffer()).append(path).append("G").toString();
            else
            if(menuType == 1)
                path = (new StringBuffer()).append(path).append("S").toString();

            DataInputStream datainputstream = new DataInputStream((new Object()).getClass().getResourceAsStream(path));
            // Menu text is nested counts and strings: a count byte, then for each entry a count
            // byte of sub-entries, each holding a count byte and that many UTF strings. Counts are
            // signed bytes, so a count above 127 fails and the catch leaves menuText partly built.
            menuText = new String[datainputstream.readByte()][][];
            for(int i = 0; i < menuText.length; i++)
            {
                menuText[i] = new String[datainputstream.readByte()][];
                for(int j = 0; j < menuText[i].length; j++)
                {
                    menuText[i][j] = new String[datainputstream.readByte()];
                    for(int k = 0; k < menuText[i][j].length; k++)
                        menuText[i][j][k] = datainputstream.readUTF();
                }
            }
            datainputstream.close();
            context.loadProgress++;
            updateInput();
        }
        catch(Exception exception) { }
    }

    public void runLoop()
    {
        // Play begins in screen state 4 with coinCount taken from menuType.
        screenState = 4;
        coinCount = (byte)menuType;
        setTitles(1);
        do
        {
            if(context.exitFlag != 0)
                break;
            canvas.clearCommands();
            long frameStart = System.currentTimeMillis();
            int startState = screenState;
            if(screenState == 13)
            {
                // In gameMode 1 the music is restarted whenever the player exists but is not in
                // the STARTED state, e.g. after the midlet was interrupted.
                if(gameMode == 1 && music != null && music.getState() != Player.STARTED)
                    playMusic(1, -1);
                GameScreen2.mode = 40;
                // key 14 or an interruption leaves for screen state 1, unless key 14 comes while actionKey is set
                if((actionKey || !context.keyStates[14]) && !GameScreen2.midlet.interrupted)
                {
                    if(actionKey && context.keyStates[14])
                    {
                        // Restart at the saved reset point: the scroll returns to resetX/resetY
                        // and the offsets are placed relative to it, e.g. resetX 0, resetY 0 gives
                        // offsetX 120 and offsetY 135 (160 - 25).
                        clearKeys();
                        setTitles(6);
                        actionKey = false;
                        isQueued = false;
                        scrollX = resetX;
                        scrollY = resetY;
                        offsetX = scrollX + 120;
                        offsetY = scrollY + 160 - 25;
                        // Only stage 0 with blocked set restarts with all four of these flags
                        // raised; every other restart clears all four.
                        if(stage == 0 && blocked)
                        {
                            airborne = true;
                            blockedRight = true;
                            blockedUp = true;
                            blockedDown = true;
                        } else
                        {
                            airborne = false;
                            blockedRight = false;
                            blockedUp = false;
                            blockedDown = false;
                        }
                        crouching = false;
                        jumpCount = 0;
                        boxDrawn = false;
                        isQueued = false;
                        actorKind = 0;
                    }
                } else
                {
                    clearKeys();
                    screenState = 1;
                    coinCount = 0;
                    setTitles(1);
                    // actionKey survives the return to state 1 only when the exit came from an
                    // interruption; the interruption flag is then cleared so it is acted on once.
                    if(actionKey)
                    {
                        if(GameScreen2.midlet.interrupted)
                            actionKey = true;
                        else
                            actionKey = false;
                    } else
                    {
                        actionKey = false;
                    }
                    GameScreen2.midlet.interrupted = false;
                    lastMenu = 0;
                    stopMusic();
                }
                // update() runs only in screen state 13 and only while needsUpdate is set.
                if(needsUpdate)
                    update();
            } else
            {
                GameScreen2.mode = 50;
                render2();
                // exitFlag on this object is checked only outside state 13; context.exitFlag is
                // checked at the top of every frame.
                if(exitFlag == 1)
                    break;
            }
            // The frame counter advances once per loop pass, in every screen state.
            tick = (short)(tick < 65535 ? tick + 1 : 0);
            // startState holds screenState from the start of the frame, so a frame that switches
            // screens skips updateInput; input is read again only once a frame ends in the same
            // state it began in.
            if(startState == screenState)
                updateInput();
            // Frame pacing: this spins, yielding, until the frame has taken at least
            // GameScreen2.mode milliseconds from the time taken at the top of the loop. That is 40
            // ms in screen state 13 and 50 ms in every other state. A frame that already ran
            // longer is not shortened.
            while(System.currentTimeMillis() - frameStart < GameScreen2.mode)
                Thread.yield();
        } while(true);
    }

    /**
     * Menu, intro and result screen flow, driven by screenState. coinCount serves as the menu cursor,
     * and menuText[9] holds shared strings picked by index.
     */

    /**
     * Any exception, such as an index past the end of a menuText row, ends this update silently.
     */
    private void updateState()
    {
        try
        {
            isLoaded = isUpPressed();
            downPressed = isDownPressed();
            isPaused = isRightPressed();
            isSelected = isLeftPressed();
            // Screen 4 counts as a menu here for Up and Down, though render2 draws it in its own
            // branch.
            boolean isMenuScreen = screenState == 1 || screenState == 2 ||
                screenState == 3 || screenState == 8 || screenState == 0 || screenState == 4;
            isDirty = context.keyStates[8];
            active = context.keyStates[13];
            backPressed = context.keyStates[14];
            if(screenState == 17 || screenState == 18)
            {
                // lGoUp and lGoDown are set while the text is drawn in render2. Scrolling works only
                // when there is text above or below. keys stays within 0..keysx.
                if(isLoaded && lGoUp)
                {
                    if(keys > 0)
                        keys--;
                    clearKeys();
                } if(downPressed && lGoDown)
                {
                    if(keys < keysx)
                        keys++;
                    clearKeys();
                }
            } if(isLoaded && isMenuScreen)
            {
                // On every menu screen coinCount is the highlighted entry, and it wraps: Up on
                // entry 0 jumps to the last row of menuText[screenState]. For a 7-row main menu
                // that is entry 6.
                coinCount = (byte)(coinCount > 0 ? coinCount - 1 : menuText[screenState].length - 1);
                clearKeys();
            } else
            if(downPressed && isMenuScreen)
            {
                // Down on the last row wraps to entry 0. The row count comes from the current
                // screen's menuText, so each screen needs at least one row.
                coinCount = (byte)(coinCount < menuText[screenState].length - 1 ? coinCount + 1 : 0);
                clearKeys();
            }
            if(isDirty  || active)
            {
                clearKeys();
                if(screenState == 14)
                {
                    screenState = 0;
                    lastScreen = 0;
                    canvas.unloadImage(3);
                    canvas.unloadImage(2);
                    setTitles(1);
                    stopMusic();
                } else
                if(screenState == 0)
                {
                    switch(coinCount)
                    {
                    case 0:
                        screenState = 2;
                        coinCount = 0;
                        clearTitles();
                        setTitles(8);
                        break;
                    case 1:
                        holdTime = 0;
                        screenState = 6;
                        setTitles(5);
                        break;
                    case 2:
                        screenState = 11;
                        setTitles(5);
                        break;
                    case 3:
                        coinCount = 0;
                        screenState = 3;
                        setTitles(8);
                        break;
                    case 4:
                        holdTime = 0;
                        screenState = 5;
                        setTitles(5);
                        break;
                    case 5:
                        holdTime = 0;
                        screenState = 7;
                        setTitles(5);
                        break;
                    case 6:
                        coinCount = 1;
                        screenState = 8;
                        menuCursor = 0;
                        setTitles(1);
                        break;
                    }
                } else
                if(screenState == 1)
                {
                    switch(coinCount)
                    {
                    case 0:
                        screenState = 13;
                        if(actionKey)
                            setTitles(4);
                        else
                            setTitles(6);
                        GameScreen2.midlet.paused = false;
                        if(gameMode == 1)
                            playMusic(1, -1);
                        break;

                    case 1:
                        animId = 0;
                        // gameMode cycles 0, 1, 2, 0.
                        gameMode++;
                        if(gameMode > 2)
                            gameMode = 0;
                        break;

                    case 2:
                        fireHeld = !fireHeld;
                        break;

                    case 3:
                        coinCount = 1;
                        screenState = 8;
                        menuCursor = 1;
                        setTitles(1);
                        break;
                    }
                } else
                if(screenState == 2)
                {
                    // menu entries 3..6 are listed in a different order than the stages
                    if(coinCount == 3)
                        stage = 6;
                    else
                    if(coinCount == 6)
                        stage = 3;
                    else
                    if(coinCount == 4)
                        stage = 5;
                    else
                    if(coinCount == 5)
                        stage = 4;
                    else
                        stage = coinCount;
                    // A locked stage swallows the press and returns at once. The return is inside
                    // the try, so the back-to-menu check at the end of this method is also skipped
                    // for this frame.
                    if(levelFlags[stage] == 0)
                        return;
                    // Only stage 0 runs through intro pages 17 to 20 before loadLevel; other
                    // stages load at once.
                    if(stage == 0)
                    {
                        clearTitles();
                        canvas.camX = 0;
                        canvas.camY = 0;
                        // screenState is set to 16 before drawTitle and updateInput, so those
                        // calls run in that state while sprites load. It then becomes 17 for the
                        // intro pages.
                        screenState = 16;
                        drawTitle();
                        updateInput();
                        canvas.loadSprites(45, 51);
                        keys = 0;
                        keysx = 13;
                        lGoUp = false;
                        lGoDown = false;
                        refreshView();
                        screenState = 17;
                        setTitles(10);
                    } else
                    {
                        clearTitles();
                        screenState = 16;
                        drawTitle();
                        updateInput();
                        loadLevel();
                    }
                } else
                if(screenState == 11)
                {
                    screenState = 11;
                    setTitles(5);
                    menuPage = 0;
                    bonusScore2 = 0;
                    lastLevel = -1;
                } else
                if(screenState == 17)
                {
                    clearTitles();
                    setTitles(10);
                    tick = 0;
                    keys = 0;
                    keysx = 14;
                    lGoUp = false;
                    lGoDown = false;
                    screenState = 18;
                } else
                if(screenState == 18)
                {
                    clearTitles();
                    setTitles(10);
                    tick = 0;
                    screenState = 19;
                } else
                if(screenState == 19)
                {
                    clearTitles();
                    setTitles(1);
                    tick = 0;
                    screenState = 20;
                } else
                if(screenState == 20)
                {
                    clearTitles();
                    screenState = 16;
                    drawTitle();
                    updateInput();
                    loadLevel();
                } else
                if(screenState == 8)
                {
                    // Screen 8 is a two-entry dialog. coinCount 0 runs the action for the screen
                    // that opened it, and coinCount 1 goes back there. menuCursor records the
                    // opener: 0 main menu, 1 screen 1, 2 options, 3 screen 4.
                    if(coinCount == 0)
                        switch(menuCursor)
                        {
                        case 0:
                            GameScreen2.exitFlag = 1;
                            exitFlag = 1;
                            break;

                        case 1:
                            clearTitles();
                            screenState = 23;
                            stopMusic();
                            drawTitle();
                            updateInput();
                            // Frees the current area's sprites, from areaBounds[areaId][0] up to
                            // but not including [1].
                            for(int i = areaBounds[areaId][0]; i < areaBounds[areaId][1]; i++)
                                canvas.removeSprite(i);

                            // Area 0 also frees everything from 45 up to the start of its own
                            // range. This covers the intro sprites loaded by loadSprites(45, 51)
                            // at the stage 0 start.
                            if(areaId == 0)
                            {
                                for(int i = 45; i < areaBounds[areaId][0]; i++)
                                    canvas.removeSprite(i);

                            }
                            canvas.loadImage(4);
                            insertScore(menuPage);
                            // lastLevel -1 means there is no pending high-score entry, so the flow
                            // goes straight to the main menu. Otherwise the high-score screen
                            // opens with its column cursor reset.
                            if(lastLevel == -1)
                            {
                                screenState = 0;
                                coinCount = 0;
                                setTitles(1);
                                break;
                            }
                            cursorColumn = 0;
                            screenState = 11;
                            setTitles(3);
                            break;

                        case 2:
                            screenState = 11;
                            coinCount = 0;
                            resetData();
                            accessRecords((byte)1);
                            clearTitles();
                            setTitles(5);
                            break;

                        case 3:
                            screenState = 14;
                            clearTitles();
                            setTitles(2);
                            gameMode = 1;
                            playMusic(0, 1);
                            break;
                        }
                    else
                    if(coinCount == 1)
                        switch(menuCursor)
                        {
                        case 0:
                            screenState = 0;
                            coinCount = 0;
                            setTitles(1);
                            break;

                        case 1:
                            screenState = 1;
                            coinCount = 0;
                            setTitles(1);
                            break;

                        case 2:
                            screenState = 3;
                            coinCount = 1;
                            setTitles(8);
                            break;

                        case 3:
                            screenState = 14;
                            coinCount = 0;
                            clearTitles();
                            setTitles(2);
                            gameMode = 0;
                            break;
                        }
                } else
                if(screenState == 15)
                {
                    clearTitles();
                    screenState = 23;
                    stopMusic();
                    drawTitle();
                    updateInput();
                    resetState();
                    canvas.centerOn(scrollX, scrollY);
                    // Title set 4 is loaded only when blocked or actionKey is set. The state
                    // becomes 13 either way.
                    if(blocked || actionKey)
                        setTitles(4);
                    screenState = 13;
                } else
                if(screenState == 21)
                {
                    screenState = 2;
                    clearTitles();
                    setTitles(8);
                } else
                if(screenState == 3)
                {
                    if(coinCount == 0)
                    {
                        gameMode++;
                        if(gameMode > 2)
                            gameMode = 0;
                    } else
                    if(coinCount == 1)
                        fireHeld = !fireHeld;
                    else
                    if(coinCount == 2)
                    {
                        toggled = true;
                        screenState = 4;
                        // The list opens with the current menuType highlighted.
                        coinCount = (byte)menuType;
                    } else
                    {
                        screenState = 8;
                        menuCursor = 2;
                        setTitles(1);
                        coinCount = 1;
                    }
                } else
                if(screenState == 4)
                {
                    // Text is reloaded only when the selection actually changed.
                    if(menuType != coinCount)
                    {
                        menuType = coinCount;
                        loadMenuText();
                    }
                    accessRecords((byte)1);
                    // toggled is set only on the path from the options screen (screen 3,
                    // entry 2), which returns to the main menu. The screen 8 path goes to screen
                    // 14 instead.
                    if(toggled)
                    {
                        screenState = 0;
                        coinCount = 0;
                        setTitles(1);
                    } else
                    {
                        screenState = 8;
                        menuCursor = 3;
                        coinCount = 0;
                        clearTitles();
                        setTitles(1);
                    }
                } else
                if(screenState == 22)
                {
                    clearTitles();
                    screenState = 16;
                    drawTitle();
                    updateInput();
                    loadLevel();
                } else
                if(screenState == 24)
                {
                    insertScore(menuPage);
                    if(lastLevel == -1)
                    {
                        clearTitles();
                        screenState = 23;
                        drawTitle();
                        updateInput();
                        // Sprites 290 to 292 and image 5 are the ones drawn on screen 24. They are
                        // freed whichever way that screen is left.
                        for(int i = 290; i < 293; i++)
                            canvas.removeSprite(i);

                        canvas.unloadImage(5);
                        screenState = 0;
                        coinCount = 0;
                        setTitles(1);
                    } else
                    {
                        clearTitles();
                        screenState = 23;
                        drawTitle();
                        updateInput();
                        cursorColumn = 0;
                        for(int i = 290; i < 293; i++)
                            canvas.removeSprite(i);

                        canvas.unloadImage(5);
                        screenState = 11;
                        setTitles(3);
                    }
                    accessRecords((byte)1);
                }
            } else
            if(backPressed && (screenState == 17 || screenState == 18 || screenState == 19))
            {
                // skip the intro pages and start the level
                clearTitles();
                // Cleared so the back-to-menu check below cannot act on the same press.
                backPressed = false;
                screenState = 16;
                drawTitle();
                updateInput();
                loadLevel();
            }
            // Back returns to the main menu except on the listed states. Screen 4 qualifies only
            // when it was opened from the options screen, and screen 11 only when lastLevel is -1.
            if(backPressed && screenState != 24 && screenState != 14 && screenState != 8 && screenState != 1 && screenState != 15 && screenState != 22 && (screenState != 4 || screenState == 4 && toggled) && (screenState != 11 || lastLevel == -1) && screenState != 16 && screenState != 20 && screenState != 23 && screenState != 0)
            {
                screenState = 0;
                coinCount = 0;
                setTitles(1);
                holdTime = 0;
                lastMenu = 0;
            }
        }
        catch(Exception e) { }
    }

    public void refreshView()
    {
        // Centres only once a map is loaded.
        if(canvas.mapData != null)
            canvas.centerOn(0, 0);
    }

    public void render2()
    {
        try
        {
            isDirty = context.keyStates[8];
            active = context.keyStates[13];
            backPressed = context.keyStates[14];
            updateState();
            // The intro pages draw their own framed background at the camera origin instead of
            // calling drawTitle.
            if(screenState == 17 || screenState == 18 || screenState == 19 || screenState == 20)
            {
                canvas.queueGraphicsOp(255, 0, 0, 102, 0);
                canvas.queueGraphicsOp(canvas.camX, canvas.camY, 240, 320, 5);
                canvas.queueGraphicsOp(255, 254, 254, 254, 0);
                canvas.queueGraphicsOp(canvas.camX, canvas.camY, 239, 319, 4);
            } else
            {
                drawTitle();
            }
            if(screenState == 5 || screenState == 6 || screenState == 7)
                drawScrollingList(menuText[screenState][0], 8, 120, 100, 1);
            else
            if(screenState == 11)
                drawHighScores(lastLevel);
            else
            if(screenState == 1 || screenState == 2 || screenState == 3 || screenState == 8 || screenState == 0)
                drawMenu(menuText[screenState]);
            else
            if(screenState == 15)
            {
                drawText(menuText[9][32][0], 120, 150, 1, 17, 1);
                drawText((new StringBuffer()).append("").append(coins2).toString(), 120, 180, 1, 17, 1);
            } else
            if(screenState == 22)
            {
                // This applies the same 3<->6 and 4<->5 swap as the stage menu; the swap is its
                // own inverse. It turns the stage back into the number the menu lists.
                int menuStage = stage;
                if(stage == 6)
                    menuStage = 3;
                else
                if(stage == 3)
                    menuStage = 6;
                else
                if(stage == 4)
                    menuStage = 5;
                else
                if(stage == 5)
                    menuStage = 4;
                drawText((new StringBuffer()).append(menuText[9][50][0]).append("  ").append(menuStage).toString(), 120, 50, 0, 17, 1);
                drawText(menuText[9][51][0], 120, 65, 0, 17, 1);
                drawText(menuText[9][49][0], 120, 90, 0, 17, 1);
                for(byte i = 0; i < menuText[9][54].length; i++)
                    drawText(menuText[9][54][i], 120, 120 + 15 * i, 0, 17, 1);

                drawText(menuText[9][28][0], 25, 205, 0, 36, 1);
                drawText("1000", 215, 205, 0, 40, 1);
                drawText(menuText[9][53][0], 25, 220, 0, 36, 1);
                // Each coin is shown as 100 points, so 7 coins give 700.
                drawText((new StringBuffer()).append("").append(coins2 * 100).toString(), 215, 220, 0, 40, 1);
                drawText("-------------------------------------", 25, 230, 0, 36, 1);
                drawText(menuText[9][30][0], 25, 240, 0, 36, 1);
                drawText((new StringBuffer()).append("").append(menuPage).toString(), 215, 240, 0, 40, 1);
            } else
            if(screenState == 24)
            {
                // animFrame advances only on even ticks, thanks to short-circuit &&. The
                // post-increment compares the old value, so it runs 0..7 and restarts after 7.
                if(tick % 2 == 0 && animFrame++ > 6)
                    animFrame = 0;
                canvas.queueImage(canvas.camX, canvas.camY, 5, 20, 0);
                // The three sprites show only for animFrame 2..7 and move diagonally at 2, 4 and 6
                // pixels per step. At frame 7 the first sits 14 right and 14 up of its base.
                if(animFrame > 1)
                {
                    canvas.queueSprite(canvas.camX + 110 + animFrame * 2, canvas.camY + 145 - animFrame * 2, 290, 1, 0);
                    canvas.queueSprite(canvas.camX + 110 + animFrame * 4, canvas.camY + 137 - animFrame * 4, 291, 1, 0);
                    canvas.queueSprite(canvas.camX + 110 + animFrame * 6, canvas.camY + 129 - animFrame * 6, 292, 1, 0);
                }
                for(byte i = 0; i < menuText[9][57].length; i++)
                    drawText(menuText[9][57][i], 120, 15 + i * 12, 1, 17, 1);

                for(byte i = 0; i < menuText[9][58].length; i++)
                    drawText(menuText[9][58][i], 120, 27 + i * 12, 1, 17, 1);

            } else
            if(screenState == 17)
            {
                // Skips keys lines, running through block 33 and then continuing in block 34.
                int k = 33;
                int j = 0;
                for(int i = 0; i < keys; i++)
                    if(++j >= menuText[9][k].length)
                    {
                        j = 0;
                        k = 34;
                    }

                // Five lines at y = 50, 65, ... 110.
                for(int i = 0; i < 5; i++)
                {
                    drawText((new StringBuffer()).append("").append(menuText[9][k][j]).toString(), 120, 50 + 15 * i, 1, 17, 1);
                    if(++j >= menuText[9][k].length)
                    {
                        j = 0;
                        k = 34;
                    }
                }

                if(tick % 10 == 0)
                    dashing = dashing >= 8 ? 0 : dashing + 1;

                canvas.queueSprite(185, 150, 10 + dashing, 0, 0);
                int y = 190;
                // Fills from y = 190 while y + 30 < 320, which gives lines at 190 to 280, up to 7
                // of them. It also stops when the block runs out.
                do
                {
                    if(y + 30 >= 320)
                        break;
                    drawText((new StringBuffer()).append("").append(menuText[9][k][j]).toString(), 120, y, 1, 17, 1);
                    y += 15;
                    if(++j >= menuText[9][k].length)
                        break;
                } while(true);
                lGoUp = keys != 0;
                // This is true only when the loop stopped for lack of space. Running out of text
                // leaves j equal to the block length.
                lGoDown = j < menuText[9][k].length;
                if(lGoUp)
                {
                    // currentTimeMillis() % 2 is 0 or 1, so the arrow shifts by one pixel with the
                    // clock's parity.
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(lGoDown)
                {
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + (y + 5) - 13, canvas.camY + 310 - 2, 2, 0, 20);
                }
                dashing = dashing >= 8 ? 0 : dashing + 1;
                canvas.queueSprite(185 + dashing, 140 - dashing - 40, 45, 0, 0);
            } else
            if(screenState == 18)
            {
                // Same scrolling as screen 17, with blocks 35 then 36 and four lines from y = 45.
                int k = 35;
                int j = 0;
                for(int i = 0; i < keys; i++)
                    if(++j >= menuText[9][k].length)
                    {
                        j = 0;
                        k = 36;
                    }

                for(int i = 0; i < 4; i++)
                {
                    drawText((new StringBuffer()).append("").append(menuText[9][k][j]).toString(), 120, 45 + 15 * i, 1, 17, 1);
                    if(++j >= menuText[9][k].length)
                    {
                        j = 0;
                        k = 36;
                    }
                }

                if(tick % 10 < 5)
                {
                    canvas.queueSprite(130, 105, 47, 0, 0);
                    // For tick % 10 from 0 to 4 the sprite slides from x = 160 to 144 in steps of
                    // 4.
                    canvas.queueSprite(160 - 4 * (tick % 10), 115, 4, 0, 0);
                } else
                {
                    dashing = dashing >= 10 ? 0 : dashing + 1;
                    canvas.queueSprite(130, 105, 48, 0, 0);
                    canvas.queueSprite(130, 115, 5, 1, 0);
                }
                // Lines at 170 to 275, up to 8. At 290 the 30-pixel margin is reached.
                int y = 170;
                do
                {
                    if(y + 30 >= 320)
                        break;
                    drawText((new StringBuffer()).append("").append(menuText[9][k][j]).toString(), 120, y, 1, 17, 1);
                    y += 15;
                    if(++j >= menuText[9][k].length)
                        break;
                } while(true);
                lGoUp = keys != 0;
                lGoDown = j < menuText[9][k].length;
                if(lGoUp)
                {
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(lGoDown)
                {
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + (y + 5) - 13, canvas.camY + 310 - 2, 2, 0, 20);
                }
            } else
            if(screenState == 19)
            {
                for(byte i = 0; i < menuText[9][37].length; i++)
                    drawText((new StringBuffer()).append("").append(menuText[9][37][i]).toString(), 120, 50 + 15 * i, 1, 17, 1);

                // In a 25-tick cycle, ticks 0 to 4 slide in, ticks 5 to 20 alternate frames 47 and
                // 48 by tick parity, and ticks 21 to 24 show frame 49.
                if(tick % 25 < 5)
                {
                    canvas.queueSprite(130, 105, 47, 0, 0);
                    canvas.queueSprite(160 - 4 * (tick % 25), 115, 4, 0, 0);
                } else
                {
                    if(tick % 25 <= 20)
                        canvas.queueSprite(130, 105, 47 + tick % 2, 0, 0);
                    else
                        canvas.queueSprite(130, 105, 49, 0, 0);
                    canvas.queueSprite(130, 115, 5, 1, 0);
                }
            } else
            if(screenState == 20)
            {
                for(byte i = 0; i < menuText[9][38].length; i++)
                    drawText((new StringBuffer()).append("").append(menuText[9][38][i]).toString(), 120, 85 + 15 * i, 1, 17, 1);

            } else
            if(screenState == 4)
                drawMenu(menuText[screenState]);
        }
        catch(Exception e) { }
    }

    private void drawMenu(String word[][])
    {
        try
        {
            int x = 120;
            int y = 160;
            // lineOffset is static and restarts at 3 on each draw. Every drawn line adds 11, and
            // every row adds 3 more.
            lineOffset = 3;
            int authorNo = 1;
            int i;
            if(screenState == 3)
            {
                y = 120;
                // The label is written into the menu row itself, which is a row of menuText, so it
                // stays changed. gameMode 0 uses entry 2, mode 1 uses entry 5, and mode 2 uses
                // entry 4.
                if(gameMode != 1)
                    word[0][0] = menuText[9][2 + gameMode][0];
                else
                    word[0][0] = menuText[9][5][0];
                word[1][0] = menuText[9][6 + (fireHeld ? 1 : 0)][0];
                for(i = 0; i < menuText[0][3].length; i++)
                    drawText(menuText[0][3][i], 120, 45 + 10 * i, 1, 17, 1);

            } else
            if(screenState == 1)
            {
                y = 107;
                if(gameMode != 1)
                    word[1][0] = menuText[9][2 + gameMode][0];
                else
                    word[1][0] = menuText[9][5][0];
                word[2][0] = menuText[9][6 + (fireHeld ? 1 : 0)][0];
            } if(screenState == 2)
                y = 80;
            else
            if(screenState == 4)
                y = 80;
            if(screenState == 8)
            {
                if(menuCursor == 3)
                {
                    y = 150;
                    canvas.queueImage(canvas.camX + x - 5, canvas.camY + 55, 2, 17, 0);
                } else
                {
                    int textEntry = 0;
                    y = 70;
                    if(menuCursor == 0)
                    {
                        x = menuX;
                        y = 120;
                        textEntry = 22;
                    } else
                    if(menuCursor == 1)
                    {
                        textEntry = 22;
                    } else
                    if(menuCursor == 2)
                    {
                        textEntry = 21;
                        for(i = 0; i < menuText[9][55].length; i++)
                        {
                            // authorNo ^ 1 turns style 1 into 0, so these lines are drawn in the
                            // other style from the entries below.
                            drawText(menuText[9][55][i], x, (y + lineOffset) - 30, authorNo ^ 1, 17, 1);
                            lineOffset += 11;
                        }

                    }
                    for(i = 0; i < menuText[9][textEntry].length; i++)
                    {
                        drawText(menuText[9][textEntry][i], x, y + lineOffset, authorNo, 17, 1);
                        lineOffset += 11;
                    }

                    lineOffset += 3;
                }
            } else
            if(screenState == 0)
                y = 80;
            else
                x = (menuX);
            if(screenState == 2)
            {
                if(blinkFrame++ > 10)
                    blinkFrame = 0;
                byte cursorStage = 0;
                if(coinCount == 3)
                    cursorStage = 6;
                else
                if(coinCount == 6)
                    cursorStage = 3;
                else
                if(coinCount == 4)
                    cursorStage = 5;
                else
                if(coinCount == 5)
                    cursorStage = 4;
                else
                    cursorStage = coinCount;
                if(levelFlags[cursorStage] == 0)
                    drawText(menuText[9][47][0], 120, 20, blinkFrame % 2 == 0 ? 0 : 1, 17, 1);
            }
            int lineHeight = 11;
            // The number of 11-pixel lines that fit below y, leaving 22 pixels at the bottom of
            // the 320-pixel screen. For y = 80 that is 218 / 11 = 19 lines.
            int capacity = (320 - y - 22) / lineHeight;
            int start = 0;
            int end = word.length;
            int totalItems = 0;
            for(i = 0; i < word.length; i++)
                totalItems += word[i].length;

            // when the items do not fit, show either the leading entries that fit or the tail from the selection on
            if(totalItems > capacity)
            {
                int columns = 0;
                int linesUsed = 0;
                // Counts the leading rows that fit, up to the first row that would overflow.
                for(i = 0; i < word.length; i++)
                {
                    if(linesUsed + word[i].length <= capacity)
                    {
                        linesUsed += word[i].length;
                        columns++;
                    }
                    else
                        break;
                }

                // If the selection is in or past the last fitting row, the list shows from that
                // row to the end. Otherwise it shows only rows 0 to columns - 1.
                if(coinCount >= columns - 1)
                    start = columns - 1;
                else
                    end = columns;
            }
            for(i = start; i < end; i++)
            {
                // This local shadows the field of the same name and holds only for the row being
                // drawn.
                boolean isSelected = i == coinCount;
                for(int k = 0; k < word[i].length; k++)
                {
                    if(i == coinCount && k == 0)
                    {
                        // Java's % keeps the sign, so wiggle is -1, 0 or 1. The two arrows jitter
                        // by up to one pixel in opposite directions.
                        int wiggle = (byte)(random.nextInt() % 2);
                        drawText(word[i][k], 120, y + lineOffset, isSelected ? 1 : 0, 17, 1);
                        int half = measureText(word[i][k]) >> 1;
                        int arrowY = (canvas.camY + y + lineOffset) - 6 + 11;
                        // For a multi-line entry the arrows are spaced by the widest line and drop
                        // to the second line's y. A single-line entry puts them at camY + y +
                        // lineOffset + 5.
                        for(int m = 1; m < word[i].length; m++)
                        {
                            half = Math.max(half, measureText(word[i][m]) >> 1);
                            arrowY = (canvas.camY + y + lineOffset) + lineHeight;
                        }

                        // The arrows sit half + 8 pixels either side of the centre column 120.
                        canvas.queueSprite(((canvas.camX + 120) - half - 8) + wiggle, arrowY, 3, 0, 20);
                        canvas.queueSprite(((canvas.camX + 120) + half + 8) - wiggle, arrowY, 1, 0, 20);
                    } else
                    {
                        drawText(word[i][k], 120, y + lineOffset, isSelected ? 1 : 0, 17, 1);
                    }
                    lineOffset += lineHeight;
                }

                lineOffset += 3;
            }

        }
        catch(Exception e) { }
    }


	public void drawTitle() {
		if (screenState != 23 && screenState != 16 && screenState != 1 && screenState != 15 && (screenState != 8 || menuCursor != 1)) {
			try {
				canvas.queueImage(canvas.camX, canvas.camY, 4, 20, 0);
			} catch (Exception ex) {
			}
		} else {
			canvas.unloadImage(4);
			canvas.queueGraphicsOp(255, 166, 188, 231, 0);
			canvas.queueGraphicsOp(canvas.camX, canvas.camY, 240, 320, 5);
			if (screenState == 16 || screenState == 23) {
				// loading text with animated dots, centred on the text without dots
				String widestText = menuText[9][screenState == 23 ? 56 : 16][0] + menuText[9][19][0];
				drawText(menuText[9][screenState == 23 ? 56 : 16][0] + menuText[9][17 + GameScreen2.loadProgress % 3][0], 120 - (measureText(widestText) >> 1), 160, 1, 36, 1);
			}
		}
		// Only mode 14 passes this test.
		if ((screenState == 14 || screenState == 0) && screenState == 14) {
			canvas.queueImage(canvas.camX, canvas.camY, 3, 20, 0);
			// A new meteor starts only once the timer has passed the delay and tick is a multiple
			// of 200.
			if (mapOffset++ > tileY && tick % 200 == 0) {
				mapOffset = 0;
				// % binds before >>, so nextInt() % 240 >> 1 lies in -119..119 and offsetY2 in
				// 20..139.
				offsetY2 = 20 + Math.abs(random.nextInt() % 240 >> 1);
				counter = 40 + Math.abs(random.nextInt() % 80);
				level = 1;
				offsetX2 = Math.abs(random.nextInt() % 2) == 0 ? 1 : -1;
			}
			if (mapOffset <= tileY) {
				for (int i = 0; i < mapOffset; ++i) {
					// The loop runs only when mapOffset is at least 1, so the division is safe;
					// with energy2 55 and a timer of 4, segment 2 gets shade 55 + 2*200/4 =
					// 155.
					int shade = energy2 + i * (255 - energy2) / mapOffset;
					canvas.queueGraphicsOp(255, shade, shade, shade, 0);
					canvas.queueGraphicsOp(offsetY2 + i * 3 * level, counter + i * 3 * offsetX2, 2, 2, 5);
				}
			}
			if ((tick & 8) != 0) {
				spawnIndex = Math.abs(random.nextInt() % 240);
				killCount = Math.abs(random.nextInt() % 160);
				tileX = 0;
			} else {
				// Over the eight ticks with bit 8 clear, the steps are 0, 20, 40, 60, 0, -20, -40,
				// -60, so brightness runs 0, 20, 60, 120, 120, 100, 60, 0 and the colour peaks at
				// 246.
				tileX += tick % 8 < 4 ? tick % 8 * 20 : (4 - tick % 8) * 20;
				canvas.queueGraphicsOp(255, 126 + tileX, 126 + tileX, 126 + tileX, 0);
				canvas.queueGraphicsOp(canvas.camX + spawnIndex, canvas.camY + killCount, 2 + Math.abs(random.nextInt() % 2), 2 + Math.abs(random.nextInt() % 2), 5);
			}
			if (tick % 5 == 0) {
				// dashing cycles 0 to 8, moving on every 5 ticks, which selects sprites 10 to
				// 18.
				dashing = dashing < 8 ? dashing + 1 : 0;
			}
			canvas.queueSprite(140, 280, 10 + dashing, 0, 4);
		}
	}

	private void loadLevel() {
		try {
			// Each increment moves the loading dots, which cycle on loadProgress % 3.
			++GameScreen2.loadProgress;
			updateInput();
			needsUpdate = true;
			if (difficulty < stage) {
				difficulty = (byte) stage;
			}
			bonusScore2 = 0;
			++GameScreen2.loadProgress;
			updateInput();
			// All level data is dropped and collected before any new sprites load, so old and new
			// level data are not held at once.
			enemyTable = null;
			stateBuffer = null;
			levelData = null;
			canvas.tileSheet = null;
			canvas.mapData = null;
			rawBuffer = null;
			System.gc();
			canvas.unloadImage(4);
			// Sprites of the previously loaded level are removed using areaId, and the new
			// level's range is loaded further down; areaId changes only after that load.
			for (int i = areaBounds[areaId][0]; i < areaBounds[areaId][1]; ++i) {
				canvas.removeSprite(i);
				++GameScreen2.loadProgress;
				updateInput();
			}
			// Shared sprites 28 to 44 are always removed, and only levels 0, 1 and 6 load them
			// again below.
			for (int i = 28; i < 45; ++i) {
				canvas.removeSprite(i);
				++GameScreen2.loadProgress;
				updateInput();
			}
			if (stage == 2) {
				for (int i = 6; i < 12; ++i) {
					canvas.loadImage(i);
					++GameScreen2.loadProgress;
					updateInput();
				}
			}
			if (stage == 0) {
				canvas.loadSprites(28, 31);
			}
			if (stage == 0 || stage == 1) {
				canvas.loadSprites(32, 45);
			}
			if (stage == 1 || stage == 6) {
				canvas.loadSprites(31, 32);
			}
			canvas.loadSprites(areaBounds[stage][0], areaBounds[stage][1]);
			areaId = (byte) stage;
		} catch (Exception ex) {
		}
		canvas.zoomLevel = stage;
		++GameScreen2.loadProgress;
		updateInput();
		loadTileSheet(canvas.zoomLevel);
		// resetState turns on the tutorial only for level 0 with coins2 10, so this must be set
		// before resetState is called.
		coins2 = 10;
		actionKey = true;
		// wait until the display shows the canvas again
		while (!context.isShown()) {
		}
		resetState();
		// resetState leaves the camera centred on 0,0, so this re-centres it on the level's start
		// view.
		canvas.centerOn(scrollX, scrollY);
		screenState = 13;
		if (blocked || actionKey) {
			setTitles(4);
		}
		needsUpdate = true;
	}

	private void resetState() {
		try {
			animId = 0;
			posX = 0;
			posY2 = 0;
			chargeLevel = 0;
			sinkTimer = 0;
			isBlinking = false;
			isRolling = false;
			attacking = false;
			attacking2 = false;
			isStunned = false;
			hasItem = false;
			isBouncing = false;
			bobOffset = 0;
			isReversed = false;
			isFlipped = false;
			isExploding = false;
			spriteFrame = 0;
			blinkCount = 0;
			screenX = 0;
			bodyFrame = 230;
			hopCount = 0;
			isSinking = false;
			++GameScreen2.loadProgress;
			updateInput();
			// The byte index limits this to 127 collectibles.
			for (byte i = 0; i < script.length; ++i) {
				script[i][3] = 1;
			}
			tickCounter = 0;
			segment = 0;
			segmentStep = 0;
			scrollDx = 0;
			scrollDy = 0;
			isCollected = false;
			isSpawned = false;
			finished = false;
			blinkTimer = 0;
			spawnTimer = 0;
			hasPortal = false;
			deadX = -100;
			deadY = -100;
			boxDrawn = false;
			actorKind = 0;
			++GameScreen2.loadProgress;
			updateInput();
			lastDirection = 0;
			hits = 0;
			isQueued = false;
			cameraX = 0;
			jumpCount = 0;
			blocked2 = false;
			canJump = true;
			failed = false;
			chaseStarted = false;
			animTick = 0;
			int dataSize = 0;
			shieldTime = 0;
			climbing = false;
			gameSpeed = 1;
			hovered = false;
			falling = false;
			noKey = -1;
			lastKey = 0;
			grabState = 0;
			finished2 = false;
			dying = false;
			isMoving = false;
			animFrame2 = 0;
			difficulty2 = 1;
			soundLevel = 1;
			hovered = false;
			falling = false;
			stepCount = 0;
			++GameScreen2.loadProgress;
			updateInput();
			if (stage == 0 && coins2 == 10) {
				blocked = true;
				airborne = true;
				blockedRight = true;
				blockedUp = true;
				blockedDown = true;
				crouching = false;
				boxDrawn = true;
			} else {
				airborne = false;
				blockedRight = false;
				blockedUp = false;
				blockedDown = false;
				blocked = false;
				boxDrawn = true;
				crouching = false;
			}
			// Input stays locked during the data load, so update skips movement and isPlayerInside
			// reports no hit.
			actionKey = true;
			loadLevelData(canvas.zoomLevel);
			scrollX = resetX;
			scrollY = resetY;
			posX = baseX;
			posY2 = baseY;
			action = dropCount;
			hitMargin = 24;
			bodyHeight = 24;
			// The target sits at the horizontal centre of the 240 wide view and 25 pixels above
			// its vertical middle; scrollX 100 gives offsetX 220.
			offsetX = scrollX + 120;
			offsetY = scrollY + 160 - 25;
			++GameScreen2.loadProgress;
			updateInput();
			// Levels not listed keep dataSize 0.
			switch (stage) {
			case 0:
				dataSize = 212;
				break;
			case 1:
				dataSize = 195;
				break;
			case 2:
				dataSize = 213;
				break;
			case 3:
				dataSize = 245;
				break;
			case 4:
				dataSize = 253;
				break;
			case 5:
				dataSize = 228;
				break;
			case 6:
				dataSize = 123;
				break;
			default:
				break;
			}
			try {
				rawBuffer = loadResourceBytes("/alt" + canvas.zoomLevel, dataSize);
			} catch (Exception ex) {
			}
			++GameScreen2.loadProgress;
			updateInput();
			if (blocked || actionKey) {
				setTitles(4);
			}
			canvas.camX = 0;
			canvas.camY = 0;
			canvas.centerOn(0, 0);
			if (gameMode == 1) {
				playMusic(1, -1);
			}
			// The loader is marked idle only when no exception was thrown above.
			GameScreen2.midlet.paused = false;
		} catch (Exception ex) {
		}
	}

	public final void update() {
		// checkPhaseEnd runs even on skipped frames, and isEnabled is cleared afterwards, so a
		// skip lasts a single frame.
		checkPhaseEnd();
		if (!isEnabled) {
			updateScrolling();
			if (!actionKey) {
				updateMovement();
			}
			canvas.scrollTo(scrollX, scrollY);
			drawObjects();
			render();
			renderSprites();
		}
		isEnabled = false;
		alive = true;
		active3 = false;
		// These labels are compared by reference, so they match only when they hold the very
		// String object taken from texts.
		if (footerText == menuText[9][14][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 7, 1, 0);
		} else if (headerText == menuText[9][13][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 8, 1, 0);
		}
		if (blocked && tick % 20 > 10) {
			// The text is drawn twice, offset by one pixel, to give it a shadow.
			drawText(menuText[9][45][0], 119, 59, 0, 17, 1);
			drawText(menuText[9][45][0], 120, 60, 1, 17, 1);
		}
	}

	public void drawObjects() {
		int skipped = 0;
		if (stage == 2) {
			skipped = 2;
		}
		// On level 2 the last two objects are neither updated nor drawn.
		for (int i = 0; i < levelData.length - skipped; ++i) {
			// Object rows hold type, x, y, frame and state at indices 0 to 4.
			stateBuffer = levelData[i];
			stateTimer = stateBuffer[4];
			state = stateBuffer[3];
			posX2 = stateBuffer[1];
			posY = stateBuffer[2];
			switch (stateBuffer[0]) {
			case 0:
			case 2:
			case 9:
			case 12:
			case 13:
			case 14:
			case 17:
			case 19:
			case 28:
			case 34:
				updateCharacter();
				break;
			case 1:
				updateDiving();
				break;
			case 3:
				updateFlyer();
				break;
			case 4:
				updateSpitter();
				break;
			case 5:
				updateBoss();
				break;
			case 6:
				updateSlider();
				break;
			case 7:
				updateCycler();
				break;
			case 8:
				updateBounce();
				break;
			case 10:
				updateGrabber();
				break;
			case 11:
				updateLift();
				break;
			case 15:
				updateSinker();
				break;
			case 16:
				updateVerticalMover();
				break;
			case 18:
				updateDropper();
				break;
			case 20:
				updateJumping();
				break;
			case 23:
				updateFloating();
				break;
			case 24:
				updateSliding();
				break;
			case 25:
				updateClimbing();
				break;
			case 26:
				updateSwimming();
				break;
			case 27:
				updateCharging();
				break;
			case 29:
				updateIntro();
				break;
			case 30:
				updateTurret();
				break;
			case 31:
				updateBoss2();
				break;
			case 32:
				updateGate();
				break;
			case 33:
				updateSpinner();
				break;
			case 35:
				updateDoor();
				break;
			case 36:
				updateWalk();
				break;
			case 37:
				updateSprite234();
				break;
			case 38:
				updateSprite236();
				break;
			case 39:
				updateBubbleSprite();
				break;
			case 40:
				updateBobSprite();
				break;
			case 41:
				updateMovingSprite();
				break;
			case 42:
				updateSlideSprite();
				break;
			case 43:
				updateJumpSprite();
				break;
			case 44:
				updateExplosion();
				break;
			case 45:
				updateFallSprite();
				break;
			case 46:
				updateState2();
				break;
			default:
				break;
			}
		}
		// A queued sound plays once, and only in sound mode 2.
		if (animId != 0 && gameMode == 2) {
			playMusic(animId, 1);
			animId = 0;
		}
		if (crouching && jumpCount == 1 && tick % 20 < 10) {
			canvas.queueSprite(offsetX, offsetY - 30, 46, 1, 0);
		}
		if (boxDrawn) {
			isQueued = false;
			// Outside level 0 the hint is dropped at once when hints are off; on level 0 it always
			// stays for about 50 frames.
			if (!fireHeld && stage != 0) {
				isQueued = true;
				actorKind = 0;
				boxDrawn = false;
			} else {
				if (actorKind++ > 50) {
					isQueued = true;
					actorKind = 0;
					boxDrawn = false;
				}
				// framed box holding the hint lines
				int boxHeight = 12 * menuText[9][44].length;
				canvas.queueGraphicsOp(255, 0, 0, 102, 0);
				canvas.queueGraphicsOp(canvas.camX + 20, canvas.camY + 160 - 8, 200, boxHeight + 16, 5);
				canvas.queueGraphicsOp(255, 166, 188, 231, 0);
				canvas.queueGraphicsOp(canvas.camX + 20, canvas.camY + 160 - 8, 200, boxHeight + 16, 4);
				for (int i = 0; i < menuText[9][44].length; ++i) {
					drawText("" + menuText[9][44][i], 120, 156 + 12 * i, 1, 17, 1);
				}
			}
		}
	}

	public boolean isNearScreen(int x, int y) {
		// Culling applies only on level 0, with a 60 pixel margin around the 240 by 320 view.
		if (stage != 0) {
			return true;
		}
		return x > canvas.camX - 60 && x < canvas.camX + 240 + 60 && y > canvas.camY - 60
				&& y < canvas.camY + 320 + 60;
	}

	public boolean collidesWith(int x, int y, int width, int height) {
		int px = posX;
		// Hits are tested at the player's feet (posY2 + bodyHeight), with a 20 pixel margin
		// around the rectangle.
		int py = posY2 + bodyHeight;
		return px > x - 20 && x + width + 20 > px && py > y - 20 && y + height + 20 > py;
	}

	public boolean isPlayerInside(int x, int y, int width, int height) {
		if (actionKey) {
			return false;
		}
		// There are 4 pixels of slack horizontally but none vertically, and no hit at all while
		// input is locked.
		return offsetX > x - 4 && offsetX < x + width + 4 && offsetY > y && offsetY < y + height;
	}

	private boolean collides(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight, int unused) {
		if (!collidesWith(x, y, width, height)) {
			return false;
		}
		return x + width > otherX && otherX + otherWidth > x && y + height > otherY && otherY + otherHeight > y;
	}

	int getTypeSize(int type) {
		// Types 0 and 13 give 6 and type 34 gives 5; every other type gives 2.
		switch (type) {
		case 0:
		case 13:
			return 6;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 12:
		case 15:
		case 16:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		default:
			return 2;
		case 2:
		case 9:
		case 14:
		case 17:
		case 19:
		case 28:
			return 2;
		case 34:
			return 5;
		}
	}



    /**
     * Updates the current scene object: advances its state, checks collisions with the player
     * and queues its sprites.
     */
private void updateCharacter() {
    frame = 0;
    // Only objects whose id lies in the current stage's range are handled, e.g. stage 1 covers ids
    // 9 to 14. Stage 5 has the empty range 36 to 36, so no object is updated there. Stage must
    // stay below 7 for the stage+1 lookup.
    if ((stateBuffer[0] >= levelOffsets[stage]) && (stateBuffer[0] < levelOffsets[stage+1])) { 
        boolean isOnScreen = isNearScreen(offsetX, offsetY);
        if (active3) {
                    tileBelow = getTile(posX, posY2 + bodyHeight);
                    groundType = getTileType(posX, posY2 + bodyHeight);
                    if ((stage == 1) && (action == 25)) {
                        if (groundType == 0) {
                            return;
                        }
                        else if (groundType == 1) {
                            action = 0;
                        }
                    }
                    if (stage != 0) {
                        if ((groundType == 0) && ((action == 0) || (action == 1))) {
                            // stepCount counts from the stage's first object, so in stage 1 object
                            // 9 is step 0 and object 13 is step 4.
                            if (stepCount == (stateBuffer[0] - levelOffsets[stage]))  {
                                if ((stateBuffer[0] == 9) && (action != 15)) {
                                    action = 24;// start climb
                                }else if ((!isReversed) && (stateBuffer[0] != 13) && (stateBuffer[0] != 17) && (!blocked2)) {
                                    action = 15;
                                }
                            }
                        }
                        else if ((groundType == 1) && (action != 0) && (action != 1) && (action != 16) && (stepCount == (stateBuffer[0] - levelOffsets[stage]) - 1) && (stepCount != (13 - levelOffsets[stage])) && (action != 15)) {
                                if (!isMoving) {
                                    action = levelData[stepCount - 1][8];
                        }
                    }
                }
        }
        switch (stateBuffer[0]) {
            case 0:
            frame = 47;
            break;
            case 2:
            frame = 60;
            break;
            case 9:
            frame = 90;
            break;
            case 12:
            frame = 106;
            break;
            case 13:
            frame = 109;
            break;
            case 14:
            frame = 112;
            break;
            case 17:
            frame = 128;
            canvas.queueSprite(posX2 - 38, posY + 21, frame, 1, 0);
            canvas.queueSprite(posX2 - 38, posY + 32, frame, 1, 0);
            break;
            case 19:
            frame = 135;
            break;
            case 28:
            frame = 178;
            break;
            case 34:
            frame = 221;
            break;
        }
        if ((state == 0) && (isFirePressed())) {
            // While blocked, only the object whose id equals stepCount reacts to fire.
            if ((((blocked) && (stepCount == stateBuffer[0])) || (!blocked)) 
                && (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2] ))) {
                if ((stage == 0)
                    && ((stepCount == 2 ) || (posX2 != levelData[2][1]))
                    && ((stepCount != 2 ) || (jumpCount == 1))) {
                        state = 1;
                        stateTimer = 0;
                        animCounter = 0;
                        idleTimer = 0;
                        animId = getTypeSize( stateBuffer[3]);
                } else {
                    state = 1;
                        animId = getTypeSize(stateBuffer[3]);
                        stateTimer = 0;
                }
                if ((stage == 0) && ((stepCount == 0)|| (stepCount == 2))) {
                    airborne = false;
                    blockedRight = false;
                    blockedUp = false;
                    blockedDown = false;
                    crouching = false;
                    jumpCount = 0;
                    if (stepCount == 2) {
                        blocked = false;
                    }
                }
                
            }
        }
        else if (state == 1){
            if (hurt) {
                stateTimer--;
            }
            // The timer only advances for ids outside this list, because && stops before
            // ++stateTimer is reached, so those ids stay in state 1 here. While hurt, the
            // decrement above cancels the increment and holds off the 80-tick timeout.
            if (((stateBuffer[0] != 2) && (stateBuffer[0] != 25) && (stateBuffer[0] != 28) && (stateBuffer[0] != 17) && (stateBuffer[0] != 19) && (stateBuffer[0] != 14) && ((action != 21) || (stateBuffer[0] != 0)))
                && (++stateTimer == 80)) {
                state = 0; //inactive
                
                if ((stage == 1) && (stateBuffer[0] == 14)) {
                    for (int y = 8*35; y < 8*36; y+= 8) {
                         for (int x = 8*21; x < 8*25; x+= 8) {
                            setTileType(x, y, 1);
                         }
                    }
                }  
            }
        }
        if (state == 0) {
            if ((isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2] ))) {//inside the objects area
                if (((stepCount == 0) && (posX2 == levelData[0][1])) ||
                    ((stepCount == 2) && (posX2 == levelData[2][1]))){
                    if (blocked) {
                        airborne = true;
                        blockedRight = true;
                        blockedUp = true;
                        blockedDown = true;
                    }
                    if (!actionKey) {
                        jumpCount = 1;
                    }
                }
                
                alive = false;
                //step to the next frame once the counter passes 10, wrapping after 20
                frame += (animCounter > 10)? 1 : 0;
                animCounter = (animCounter > 20)? 1 : ++animCounter;
                if (stepCount == stateBuffer[0]) {
                    clearKeys();
                }
            }
                      
            if (isOnScreen) {
                canvas.queueSprite(posX2, posY, frame, 1, 0);
            }
            

            if (!crouching) {
                if (actionKey && ((stage == 0) || (fireHeld))) {
                    frame += (animCounter > 10)? 1 : 0;
                    animCounter = (animCounter > 20)? 1 : ++animCounter;
                    canvas.queueSprite(posX2, posY, frame, 1, 0);
                }
            } 
            else {
                animCounter = 0;
                if (stepCount == 0) {
                    // idleTimer runs 1 to 21, and the second frame shows while it is above 10.
                    this.frameOffset = (idleTimer > 10)? 1 : 0;
                    idleTimer = (idleTimer > 20)? 1 : (idleTimer+1);
                    // Step 0 draws both fixed objects from levelData rows 0 and 2. Step 2 draws
                    // only the second one.
                    canvas.queueSprite(levelData[0][1], levelData[0][2], 47 + frameOffset, 1, 0);
                    canvas.queueSprite(levelData[2][1], levelData[2][2], 60, 1, 0);
                }else if (stepCount == 2) {
                    this.frameOffset = (idleTimer > 10)? 1 : 0;
                    idleTimer = (idleTimer > 20)? 1 : (idleTimer+1);
                    canvas.queueSprite(levelData[2][1], levelData[2][2], 60 + frameOffset, 1, 0);
                }
                
            }
        }
        else if (state == 1) {
            if ((stateBuffer[0] != 2) && (stateBuffer[0] != 17) && (stateBuffer[0] != 19) && (stateBuffer[0] != 28)) {
                // Active frames sit two after the idle ones. Id 0 adds one more, so 47 becomes 50.
                frame +=2;
            }
            if (stateBuffer[0] == 0){
                frame ++;
            }

            // In state 1 the object moves each tick by the velocity in stateBuffer[9] and [10].
            posX2 += stateBuffer[9];
            posY += stateBuffer[10];
        }      
        if (isOnScreen) {
            if (posX2 != levelData[2][1]) {
            canvas.queueSprite(posX2, posY, frame, 1, 0);
            }
            if (stateBuffer[0] == 28) {
                canvas.queueSprite(posX2 + 20, posY + 0, 182, 1, 0);
            }
        }

        if (stateBuffer[0] == 34){
            // The object's box loses its top 10 px. The player box is 5 by 5, just left of posX at
            // posY2.
            if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
                posX - 5, posY2, 5, 5, 34)) {
                hurt = true;
                if (state == 0) {
                    action = 16;
                    if (gameMode == 2) {
                        playMusic(5, 1);
                    }
                }
            }
        }

        if (stateBuffer[0] == 28){
            if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
                posX - 5, posY2 + bodyHeight - 5, 5, 5, 28)) {
                hit = true;
            } else {
                hit = false;
            }
        }

        if (stateBuffer[0] == 19){
            // This is a fixed box at x 224, y 38, 8 px high. Only step 4 with the object active
            // advances the step.
            if (collides(28 * 8, 152/4, canvas.spriteData[frame][1], 8, 
                 posX-10, posY2 + bodyHeight-10, 10, 10, 19)){
                if ((stepCount == 4) && (state == 1)) {
                    isAttacking = true;
                    action = levelData[stepCount][5];
                    stepCount++;
                }
            } 
            else{
                isAttacking = false;
            }
        }

        if (stateBuffer[0] == 17){
            //narrow hit box: a quarter of the sprite width
            if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]  ,
                canvas.spriteData[frame][1]>>2, canvas.spriteData[frame][2] , posX - 5, posY2 + bodyHeight-10, 5,10, 17)) {
                if ((action != 8) && (stepCount == (17 - levelOffsets[stage]))) {
                    action = levelData[stepCount][5];
                    stepCount++;
                    isMoving = true;
                }
            }
            // At the step for id 17, ground type 0 past x 315 sets action 15.
            if ((groundType == 0) && (stepCount == 17 - levelOffsets[stage]) && (posX > 315)){
                action = 15;
            }
        }
        if ((tileBelow == 21) && (stepCount == (18 - levelOffsets[stage])) && (action == 8) && (isMoving)) {
            isMoving = false;
        }
        if ((stateBuffer[0] == 9) && (action != 3)) {

            if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
                posX-hitMargin, posY2 + bodyHeight-10, 32, 10, 9)) {
                if (state == 1) {
                    action = levelData[stepCount][5];
                    stepCount++;  //progress next in flow
                    animId = 4;
                } else if ((posY2 > 190) && (action == 24)) {
                    action = 15;
                }
            }
        }
        else if ((stateBuffer[0] == 12)  && (action != 6)) {
        if (collides(198, 128, 6, 8, 
            posX, posY2 + bodyHeight-8, 6, 8, 12) && (state == 1) && (stepCount == 3)) {
                    action = levelData[stepCount][5];
                    stepCount++;
                    hurt = true;
                }
        } else if (stateBuffer[0] == 13) {
            if (dying) {
                animFrame2++;
            }
            if ((animFrame2 == 30) && (dying)) {
                finished2 = true;
            }
            // animFrame2 is a byte; it only counts while dying and is reset at 121, so it stays
            // below the byte limit of 127.
            if (animFrame2 > 120) {
                animFrame2 = 0;
                finished2 = false;
                dying = false;
                action = levelData[stepCount][5];
                stepCount++;
            }
            // The camera pans only while animFrame2 is 100 to 109, ten steps, and scroll and
            // offset move together. Example: 100 px away gives 25 per step, while 400 px gives 100
            // and is clamped to 48.
            if ((animFrame2 > 99) && (animFrame2 < 110)){
                //scroll towards the player, at most 48 per step
                int dx = (posX - offsetX) >> 2;
                int dy = (posY2+bodyHeight - offsetY) >> 2;
                if (dx > 48) {
                dx = 48;
                }
                if (dx < -48) {
                dx = -48;
                }
                if (dy > 48) {
                dy = 48;
                }
                 if (dy < -48) {
                dy = -48;
                }

                scrollX += dx;
                offsetX += dx;
                scrollY += dy;
                offsetY += dy;
            
                clearKeys();
            }
            // At count 99 the player is moved to one of two fixed spots, chosen by the state saved
            // in stateBuffer[3] on the previous update.
            if ((stateBuffer[3] == 1) && (animFrame2 == 99)) {
                posX = 190;
                posY2 = 218;
            } else if ((stateBuffer[3] == 0) && (animFrame2 == 99)) {
                posX = 440;
                posY2 = 218;
            }
        } else if (stateBuffer[0] == 14) {
            if ((active3) && (tileBelow == 106) && (action == 14) && (posX < 250)){
                if (stateBuffer[3] == 1) {
                    // Row 35, columns 21 to 24, i.e. y 280 and x 168 to 192.
                    for (int y = 8*35; y < 8*36; y+= 8) {
                         for (int x = 8*21; x < 8*25; x+= 8) {
                            setTileType(x, y, 1);
                         }
                    }
                    // Rows 34 and 35, columns 16 to 20.
                    for (int y = 8*34; y < 8*36; y+= 8) {
                         for (int x = 8*16; x < 8*21; x+= 8) {
                            setTileType(x, y, 1);
                         }
                    }
                    if (posY2 > 260) {
                        action = levelData[stepCount][5];
                        stepCount++;
                    }
                } else {
                    action = 15;
                    failed = true;
                }
            }
            if ((collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
            posX, posY2 + bodyHeight-10, 8, 10, 14)) && (state == 1)) {
                hurt = true;
            } else if (stepCount > 4){
                hurt = false;
            }
            if ((posY2 + bodyHeight > 290) && (!chaseStarted) && (action != 7)) {
                chaseStarted = true;
            }
            if (chaseStarted) {
                // The box starts at x 648 (8*71 + 80) and reaches 148 after 100 ticks.
                animTick++;
                //hit box moving left by 5 per tick
                if (collides(8 * 71 - animTick*5 + 80, 8* 33 + 6, 20, 40, 
                    posX- (hitMargin>>1), posY2, 32, 20, 14) && (action != 19)) {
                        // Once action is 19 the test above can no longer fire. The player is
                        // pushed 20 down and 10 left.
                        action = 19;
                        posY2 += 20;
                        posX -= 10;
                        dashing = 1;
                    }
                }
            }
            if (((hurt) && (stage == 1)) && (collides(176, 118, 24, 4, 
                posX, posY2 + bodyHeight-4, 4, 4, 12)) &&(!dying)) {
                    hurt = false;
                    // Requires stepCount of at least 1; the step before the current one supplies
                    // the action.
                    action = levelData[stepCount-1][8];
                    dying = true;
            }
            if ((stage == 1) && 
                ((tileBelow == 13) || (tileBelow == 14) || (tileBelow == 116) || (tileBelow == 40) || (tileBelow == 115))) {
                action = 7; //stop
                stateBuffer[6] = 6;
                stateBuffer[7] = 3;
            }
            // Timer and state are saved back into the object's buffer on every update; later reads
            // of stateBuffer[3] see this value.
            stateBuffer[4] = stateTimer;
            stateBuffer[3] = state;
 
            if (((stage == 0)
            && (((levelData[0][3] == 0) && (stepCount == 0))
            || ((levelData[1][3] == 0) && (stepCount == 1))
            || ((levelData[2][3] == 0) && (stepCount == 2))))
                && ((blocked) && (!crouching) && (action == 0))) {
                // Three fixed crouch spots for steps 0 to 2: 15x15 at (340, 45), 15x15 at (280,
                // 80) and 12x12 at (185, 70).
                if ((collides(340, 45, 15, 15, posX - 5, posY2 + bodyHeight-5, 5, 5, 0))
                    ||  (collides(8*35, 8*10, 15, 15, posX - 5, posY2 + bodyHeight-5, 5, 5, 1))
                    ||  (collides(23*8+1, 8*8+6, 12, 12, posX - 5, posY2 + bodyHeight-5, 5, 5, 2))) {
                        crouching = true;
                        airborne = false;
                        blockedRight = false;
                        blockedUp = false;
                        blockedDown = false;
                }
            }
        }
    }



    /**
     * State 0 is idle. States 2 and 3 are five-tick wind-ups, with effect frames 55 to 57. State 1
     * is active for 100 ticks, alternating effect frames 58 and 59.
     */
    private void updateDiving() {
        frame = 51;
        blendMode = 0;


        if (state == 0){//inactive
            if ((isFirePressed()) &&
                ((((stepCount == 1) && (crouching) && (blocked)) || (!blocked))) &&
                (isPlayerInside(stateBuffer[1] - canvas.spriteData[51][3], stateBuffer[2] - canvas.spriteData[51][4], canvas.spriteData[51][1], canvas.spriteData[51][2]))) {
                state = 2;
                stateTimer = 5;
                animCounter = 0;
                idleTimer = 0;
                animId = 2;

                if (stepCount == 1) {
                    airborne = false;
                    blockedRight = false;
                    blockedUp = false;
                    blockedDown = false;
                    crouching = false;
                    jumpCount = 0;
                }
                flashTicks = stateBuffer[1];
                delay = stateBuffer[2] - canvas.spriteData[51][4];
                effectFrame = 55;
            }
        }
        else if (state == 2){
            stateTimer--; 
            effectFrame = 56;
            delay--;
            if (stateTimer == 0) {
                state = 3;
                stateTimer = 5;
            }
        }
        else if (state == 3){
            stateTimer--; 
            effectFrame = 57;
            delay-=3;
            if (stateTimer == 0) {
                state = 1; //active
                stateTimer = 100;
                // Across states 2 and 3 the effect rises 5 + 15 px, plus 8 here, so it ends 28
                // above its start.
                delay -= 8;
                printDebug("setting state to active !!");
            }
        }else if (state == 1) {//active
            if (action != 6) {
                // While action is 6 the active timer is held.
                if (--stateTimer == 0) {
                    state = 0; //inactive
                    printDebug("setting state to inactive !!");
                }
            }
        }
        if (state == 0) {//inactive
            if (isPlayerInside(stateBuffer[1] - canvas.spriteData[51][3], stateBuffer[2] - canvas.spriteData[51][4], canvas.spriteData[51][1], canvas.spriteData[51][2] )) {//inside the objects area
                
                if (stepCount == 1){
                    if (blocked) {
                        airborne = true;
                        blockedRight = true;
                        blockedUp = true;
                        blockedDown = true;
                    }
                    if (!actionKey) {
                        jumpCount = 1;
                    }

                    clearKeys();
                }

                alive = false;
                // tick % 8 above 4 means 5, 6 or 7, so the alternate frame shows three ticks in
                // eight.
                if ((tick % 8) > 4) {
                    if (!blocked) {
                        frame = 52;
                    } else {
                        frame = 51;
                    }
                } else {
                    frame = 51;
                }

            }
            if (actionKey) {
                if (((!alive) && (animCounter> 8) && (idleTimer == 0) && (stepCount <= 1)) || ((idleTimer> 8) && (stepCount == 1) )){
                    frame = 52;
                }
                else if (blocked) frame = 51;
            }
            if ((stepCount == 1) && (crouching) && (blocked)) {
                if (idleTimer > 4) {
                    frame = 52;
                }
                else{
                    frame = 51;
                }
            }
            if ((stepCount == 1) && (crouching)) {
                // idleTimer cycles 1 to 8, so frame 52 shows while it is 5 to 8.
                idleTimer = (idleTimer >= 8)? 1 : (idleTimer+1);
            }
        } else if (state == 2){
            frame = 54;
            effectFrame = 55;
        } else if (state == 3){
            frame = 53;
        } else if (state == 1){//active
            frame = 51;
            effectFrame = 58 + tick % 2;
        }
        canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);
        if (state != 0) {
            canvas.queueSprite(flashTicks, delay, effectFrame, 1, 0);
            // This fires once posY2 exceeds the effect's y while at step 2.
            if ((posY2 > delay) && (stepCount == 2) && (action == 0)){
                action = 16;
                if (gameMode == 2) {
                    playMusic(5, 1);
                }
                printDebug("setting snoozleAction to die in riund chimney !!");
            }
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }//updateDiving


    private void updateFlyer() {
        frame = 62;
        blendMode = 0;
        // Actions 1 and 9 slide the object left 15 px a tick until x is -200 or less, keeping it
        // 15 below posY2. While this runs, the state branches are skipped.
        if ((((action == 1) || (action == 9)) && (stateBuffer[1] > -200))) {
            stateBuffer[1] -= 15;
            stateBuffer[2] = (short) (posY2 + 15);
        } else if (state == 0) {
            if ((isFirePressed()) &&
                (isPlayerInside(stateBuffer[1] - canvas.spriteData[62][3], stateBuffer[2] - canvas.spriteData[62][4], canvas.spriteData[62][1], canvas.spriteData[62][2]))
                && (posX >= 71)) {
                animCounter = 0;
                state = 1;
                animId = 2;
                stateTimer = 80;

            }
        } 
        else if (state == 1){
            // After 80 active ticks the object goes idle unless action is 2.
            if (--stateTimer == 0) {
                if (action != 2) {
                    state = 0;
                }
            }
        }
        if (state == 0) {
            if ((isPlayerInside(stateBuffer[1] - canvas.spriteData[62][3], stateBuffer[2] - canvas.spriteData[62][4], canvas.spriteData[62][1], canvas.spriteData[62][2]))) {
                alive = false;
                
                if (stepCount == 3){
                    clearKeys();
                }

                // The ternary binds loosest and alive was just set false, so the first operand is
                // always false and this adds 1 exactly when animCounter is above 8.
                frame += ((!actionKey) && (alive)) || (animCounter <= 8)? 0 : 1;
            }
            if (actionKey) {
               frame += (animCounter > 8)? 1 : 0;
            }
        }
        else if (state == 1) {
            if (action != 2) {
                frame +=2;
            }
        }
        // Action 2 draws the object two frames on, at the player's position.
        if (action == 2) {
            frame +=2;
            canvas.queueSprite(posX + 5, posY2 + 15, frame, 1, 0);
        } else if (action == 1) {
            canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 3);
        } else {
            canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    /**
     * State 0 is idle, state 2 lasts two ticks, and state 1 is active for 80 ticks unless action
     * 23 holds it.
     */
    private void updateSpitter() {
        frame = 0;
        int bodyFrame = 69;
        blendMode = 0;
         if (state == 0) {//"inactive"
            introTicks = 0;
            // Fires only when the player is at x 64 or more and y 140 or less away from step 4, or
            // at step 4 with x below 64.
            if ((isFirePressed()) && (tileBelow != 110)
                && (isPlayerInside(stateBuffer[1] - canvas.spriteData[65][3], stateBuffer[2] - canvas.spriteData[65][4], canvas.spriteData[65][1], canvas.spriteData[65][2]))
                && (((posX >= 64) && (posY2 <= 140) && (stepCount != 4)) 
                || ((stepCount == 4) && (posX < 64)))) {
                animId = 3;
                state = 2;
                stateTimer = 2;
                // The tile at (66, 168) is type 0 while the object runs and goes back to 1 when it
                // turns idle.
                setTileType(66, 168, 0);
            }
        } 
        else if (state == 2){
            if (--stateTimer == 0) {
                state = 1;
                stateTimer = 80;
            }
            introTicks+=10;
        }
        else if (state == 1){
            // The body slides down 10 px a tick, capped at 300 below its start.
            introTicks = (introTicks < 300)? introTicks+10 : introTicks;
            if (--stateTimer == 0) {
                if (action != 23) {
                    state = 0;//inactive
                        setTileType(66, 168, 1);
                        introTicks = 0;//reset
                    }
                }
            }

        if (state == 0){//"inactive"
            if ((actionKey) && (animCounter > 8) && (tileBelow != 110) && ((tileBelow != 41) || (action != 1))){
                frame = 65 + 1;
                bodyFrame = 65 + 5;
            }else {
                frame = 65;
                bodyFrame = 65 + 4;
            }
            if ((isPlayerInside(stateBuffer[1] - canvas.spriteData[65][3], stateBuffer[2] - canvas.spriteData[65][4], canvas.spriteData[65][1], canvas.spriteData[65][2]))) {
                alive = false;
                if (stepCount == 4){
                    clearKeys();
                }
                if (animCounter > 8){
                    frame = 65 + 1; 
                    bodyFrame = 65 + 5;
                }
            }
            if (!crouching) {
                // animCounter cycles 1 to 16 unless crouching.
                if (animCounter >= 16) {
                    animCounter = 1;
                } else {animCounter++;}
            }
        } else if (state == 2){
            frame = 67;
        } else if (state == 1){//active
            frame = 68;
        }

        canvas.queueSprite(stateBuffer[1] + 50, stateBuffer[2]+8 + introTicks, bodyFrame, 1, 0);
        canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);

        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    private void updateBoss() {
        frame  = 0;
        blendMode = 0;
        // The height of frame 71 is used to lift the overlay sprite.
        byte deltaY = canvas.spriteData[71][2];
        tileBelow = getTile(posX, posY2 + bodyHeight);
        int frameOffset = 71;
        frame = frameOffset;
        // The boss timer lives in levelData[5][4]. It is loaded here and written back at the end,
        // so stateTimer left by other objects never carries over.
        stateTimer = levelData[5][4];
        // Standing on tiles 30, 31, 139, 140 or 141 while the boss is idle forces step 5 and wakes
        // it.
        if (((tileBelow == 30) || (tileBelow == 31) || (tileBelow == 140) || (tileBelow == 139)|| (tileBelow == 141)) && (state == 0) && (action != 16)){
            if (stepCount != 5) {
                stepCount = 5;
            }
            state = 1;
            // With the timer at 1, the state 1 branch below drops it to 0 in the same call, so the
            // boss goes straight to state 2 with 20 ticks.
            stateTimer = 1;
        }
        if (state == 0) {
            // An idle boss also wakes by itself after counting to 200.
            if (++stateTimer == 200) {
                state = 1;
                stateTimer = 5;
            }
        } 
        else if (state == 1){
            
            if (--stateTimer == 0) {
                state = 2;
                stateTimer = 20;
            }

        }
        else if (state == 2){
            if (--stateTimer % 8 == 0) {
                state = 3;
            }
        }
        else if (state == 3){
            if (--stateTimer % 8 != 0)  {
                state = 2;
            // With the player on those tiles between x 160 and 189, the boss resets and action 16
            // is set; music 5 plays only in mode 2.
            if (((tileBelow == 30) || (tileBelow == 31) || (tileBelow == 140) || (tileBelow == 139)|| (tileBelow == 141)) && (posX > 159) && (posX < 190)) {
                state = 0;
                stateTimer = 0;
                //move back slightly
                posX-=10;
                action = 16;
                if (gameMode == 2) {
                    playMusic(5, 1);
                }
            }
        }
        if (--stateTimer <= 0) {
            state = 0;
        }

        }
        else if (state == 4){
            if (--stateTimer == 0) {
              state = 5;
              stateTimer = 5;
            }
        }
        else if (state == 5){
          if (--stateTimer == 0) {
              state = 6;
              stateTimer = 5;
            }
        }
         else if (state == 6){
          if (--stateTimer == 0) {
              state = 7;
              stateTimer = 100;
            }
        }
        else if (state == 7){
            if (--stateTimer == 0) {
              state = 0;
                // Finishing state 7 clears levelData[8][3].
                levelData[8][3] = 0;
            }
        }


        // Step 5 advances to 6 once the boss is idle with the player on those tiles.
        if (((tileBelow == 30) || (tileBelow == 31) || (tileBelow == 140) || (tileBelow == 139)|| (tileBelow == 141)) && (state < 1) && (stepCount == 5)) {
            stepCount++;
        }
        
        if (state <= 3) {
            canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);
            // The overlay frame is 72 to 75 for states 0 to 3, raised by the sprite height less 7.
            canvas.queueSprite(stateBuffer[1] - 10, stateBuffer[2] - deltaY + 7, frameOffset + state + 1, 1, 0);
        }else{
            // From state 4 on a single sprite is drawn, frames 76 to 79.
            canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame + state + 1, 1, 0); 
        }
        levelData[5][4] = stateTimer;
        stateBuffer[3] = state;
    }

    /**
     * Each update method drives one level object. stateBuffer[1] and [2] hold the object's anchor
     * position. Each method ends by writing its state to stateBuffer[3] and its timer to
     * stateBuffer[4], so both survive to the next tick. To advance the level script, a method reads
     * column 5 of levelData's current row and then increments stepCount; to step back, it reads column
     * 8 of the previous row.
     */


private void updateBounce() {
        frame = 80;
        blendMode = 0;
        // The timer lives in stateBuffer[4] and is written back at the end. Only the fire branch
        // changes it, setting it to 15.
        short savedTimer = stateBuffer[4];
        if (state == 0) {
            if (isPlayerInside(stateBuffer[1] + 38 - canvas.spriteData[80][3], stateBuffer[2] - canvas.spriteData[80][4], canvas.spriteData[80][1], canvas.spriteData[80][2])) {
                if (isFirePressed()) {
                    animId = 2;
                    animCounter = 0;
                    state = 2;
                    savedTimer = 15;
                    levelData[5][4] = 15;
                } else {
                    alive = false;
                    if (stepCount == 8) {
                        clearKeys();
                    }
                }
                // animCounter cycles 1..16, and frame 81 shows while it is 10 or less. If the
                // player is inside and actionKey is also set, both blocks advance the counter on
                // the same tick.
                if ((!crouching && !blocked)) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                    frame += animCounter > 10 ? 0 : 1;
                }
            }
            if (actionKey) {
                frame += animCounter > 10 ? 0 : 1;
               if (!crouching) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
            bounceOffset = 0;
        } else if (state == 2) {
            // Moves down 2 px a tick until stateBuffer[2] plus this offset reaches levelData[5][2]
            // less twice the height of sprite 71. State 1 then hides the moving sprite.
            bounceOffset += 2;
            if (stateBuffer[2] + bounceOffset >= levelData[5][2] - (canvas.spriteData[71][2] * 2)) {
                state = 1;
                levelData[5][3] = 4;
                levelData[5][4] = 5;
            }
        } else {
            frame++;
        }
        // Two fixed copies of sprite 80, at x 147 and 163, are drawn in every state.
        for (int idx = 0; idx < 2; idx++) {
            canvas.queueSprite(idx * 16 + 147, 140, 80, 1, 0);
        }
        if (state != 1) {
            canvas.queueSprite(stateBuffer[1] + 31, stateBuffer[2] + bounceOffset, frame, 1, 0);
        }
        stateBuffer[4] = savedTimer;
        stateBuffer[3] = state;
}

private void updateSlider() {
        frame = 82;
        blendMode = 0;
        tileBelow = getTile(posX, posY2 + bodyHeight);
        // Standing on tile 141 while the slider is in state 1 raises stepCount to at least 6 and
        // never lowers it.
        if (tileBelow == 141) {
            if (state == 1 && stepCount < 6) {
                stepCount = 6;
            }
        }
        // This check runs before the state-0 block. On the tick fire is pressed the state is
        // already 1, so the alive = false branch below is skipped for that tick.
        if (state == 0 && isFirePressed() && isPlayerInside(stateBuffer[1] - canvas.spriteData[82][3], stateBuffer[2] - canvas.spriteData[82][4], canvas.spriteData[82][1], canvas.spriteData[82][2])) {
            animId = 2;
            animCounter = 0;
            state = 1;
            // This value is only stored into stateBuffer[4]; this method never counts it down.
            stateTimer = 80;
        }
        if (state == 0) {
            if (isPlayerInside(stateBuffer[1] - canvas.spriteData[82][3], stateBuffer[2] - canvas.spriteData[82][4], canvas.spriteData[82][1], canvas.spriteData[82][2])) {
                alive = false;
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    // The post-increment compares the old value, so 16 becomes 1 and the counter
                    // cycles 1..16. Frame 83 shows while it is above 8.
                    if (animCounter++ >= 16) {
                        animCounter = 1;
                    }
                }
                if (stepCount == 6) {
                    clearKeys();
                }
            }
            if (actionKey) {
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter++ >= 16) {
                        animCounter = 1;
                    }
                }
            }
        } else if (state == 1) {
            frame += 2;
        }
        canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
}

private void updateCycler() {
        frame = 85;
        blendMode = 0;
        tileBelow = getTile(posX, posY2 + bodyHeight);
        if (state == 0) {
            if (tileBelow == 41 && posX > 275 && posY2 > 200) {
                // The action != 16 guard starts the music only once per entry, and only in
                // gameMode 2.
                if (action != 16) {
                    action = 16;
                    if (gameMode == 2) {
                        playMusic(5, 1);
                    }
                }
            }
            if (isPlayerInside(stateBuffer[1] - canvas.spriteData[85][3], stateBuffer[2] - canvas.spriteData[85][4], canvas.spriteData[85][1], canvas.spriteData[85][2])) {
                if (isFirePressed()) {
                    animId = 6;
                    animCounter = 0;
                    state = 2;
                    stateTimer = 5;
                    goingUp = false;
                } else {
                    alive = false;
                    if (stepCount == 7) {
                        clearKeys();
                    }
                }
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
            if (actionKey) {
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
        } else if (state == 2) {
            // After fire the cycle runs: state 2 for 5 ticks, state 3 for 5, state 1 for 300, then
            // state 3 and state 2 for 5 each with goingUp set, and finally back to state 0. That
            // is 320 ticks in all. Each countdown tests for exactly 0, so every state must be
            // entered with a positive timer.
            stateTimer--;
            if (stateTimer == 0) {
                state = (short) (goingUp ? 0 : 3);
                stateTimer = 5;
            }
        } else if (state == 3) {
            stateTimer--;
            if (stateTimer == 0) {
                state = (short) (goingUp ? 2 : 1);
                stateTimer = (short) (goingUp ? 5 : 300);
            }
        } else if (state == 1) {
            stateTimer--;
            if (stateTimer == 0) {
                state = 3;
                goingUp = true;
                stateTimer = 5;
            }
        }
        if (state == 2) {
            frame = 87;
        } else if (state == 3) {
            frame = 88;
        } else if (state == 1) {
            frame = 89;
        }
        canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
}

private void updateGrabber() {
    boolean onScreen = isNearScreen(offsetX, offsetY);
    blendMode = 0;
    frameOffset = 93;

    if (active3) {
        groundType = getTileType(posX, posY2 + bodyHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == 10 - levelOffsets[stage]) {
                action = 15;
            }
        } else if (groundType == 1 && action != 0 && action != 1 && action != 16 && action != 15) {
            // The stepCount > 0 test keeps the index stepCount - 1 non-negative.
            if (stepCount == (10 - levelOffsets[stage]) - 1 && stepCount > 0) {
                action = levelData[stepCount - 1][8];
            }
        }
    }

    if (state == 0) {
        if (isPlayerInside(stateBuffer[1] - canvas.spriteData[93][3],
                           stateBuffer[2] - canvas.spriteData[93][4],
                           canvas.spriteData[93][1],
                           canvas.spriteData[93][2])) {
            // While grabState is 1, fire cannot start state 1.
            if (isFirePressed() && grabState == 0) {
                animId = 2;
                state = 1;
                stateTimer = 0;
                animCounter = 0;
            } else {
                alive = false;
            }
            frameOffset += (animCounter > 8 ? 0 : 1);
            // This counter resets to 0, so it cycles 0..16. Frame 94 shows while it is 8 or less.
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
        if (actionKey && fireHeld) {
            frameOffset += (animCounter > 8 ? 0 : 1);
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
    } else if (state == 1) {
        // Counts up to 90 before returning to state 0. The decrement in the collision block below
        // cancels each increment while the grabber is on screen and the pad is touched, so the
        // hold only runs out once the player leaves the pad.
        stateTimer++;
        if (stateTimer == 90) {
            state = 0;
        }
    }

    if (onScreen) {
        if (collides(312, 112, 32, 8,
                     posX, posY2 + bodyHeight - 10,
                     10, 10, 10)) {
            if (state == 0 && action != 16) {
                if (grabState != 1) {
                    // Resetting lastKey restarts the clock, which gives 8 ticks of pull below and
                    // the dash at tick 15.
                    grabState = 1;
                    lastKey = 0;
                }
            }
            if (state == 1) {
                if (stepCount == 1) {
                    action = levelData[stepCount][5];
                    stepCount += 1;
                }
            }
            stateTimer--;
            if (lastKey == 15 && grabState == 1) {
                action = 16;
                if (gameMode == 2) {
                    playMusic(5, 1);
                }
                dashing = 1;
            }
        } else {
            grabState = 0;
        }
    }

    if (onScreen) {
        if (state == 0) {
            // Here lastKey is the swing clock. An old value of 199 wraps to 0, giving a 200-tick
            // period, and noKey flips the swing direction on each wrap. lastKey >> 2 runs 0..49,
            // so swingX spans +0..+49 from the anchor one way and +22..-27 the other; the frames
            // used are 95..99.
            if (lastKey++ > 198) {
                lastKey = 0;
                noKey = (noKey == 1 ? -1 : 1);
            }
            int swingY = stateBuffer[2] + 32, swingX;
            if (grabState == 0) {
                frame = 95 + ((lastKey >> 2) % 5);
                if (noKey == 1) {
                    swingX = stateBuffer[1] + (lastKey >> 2);
                    blendMode = 4;
                } else {
                    swingX = stateBuffer[1] + (22 - (lastKey >> 2));
                }
            } else {
                frame = 100 + ((lastKey >> 2) % 2);
                swingX = stateBuffer[1];
            }

            if (grabState == 1 && lastKey < 8) {
                // shift toward the player's position, clamped to 48 per step
                int dxStep = (posX - offsetX) >> 2, dyStep = (posY2 + bodyHeight - offsetY) >> 2;
                if (dxStep > 48) {
                    dxStep = 48;
                }
                if (dxStep < -48) {
                    dxStep = -48;
                }
                if (dyStep > 48) {
                    dyStep = 48;
                }
                if (dyStep < -48) {
                    dyStep = -48;
                }
                scrollX += dxStep;
                offsetX += dxStep;
                scrollY += dyStep;
                offsetY += dyStep;
                clearKeys();
            }

            // Limits the swinging sprite to the 22x32 box at the anchor. The second clip restores
            // the 240x320 camera rectangle so later sprites are not cut.
            canvas.queueClip(stateBuffer[1], stateBuffer[2], 22, 32, 1);
            canvas.queueSprite(swingX, swingY, frame, 1, blendMode);
            canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);

            canvas.queueSprite(stateBuffer[1], stateBuffer[2], frameOffset, 1, 0);
        }
    }

    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
}


private void updateLift() {
    boolean onScreen = isNearScreen(offsetX, offsetY);
    blendMode = 0;
    frame = 102;

    if (active3) {
        groundType = getTileType(posX, posY2 + bodyHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if ((stepCount == 11 - levelOffsets[stage]) && state == 0 && !exitArmed) {
                action = 15;
            }
        } else if (groundType == 1 && action != 0 && action != 1 && action != 16) {
            if (stepCount == 11 - levelOffsets[stage] - 1) {
                action = levelData[stepCount - 1][8];
            }
        }
    }

    if (state == 0) {
        if (isPlayerInside(stateBuffer[1] - canvas.spriteData[102][3],
                           stateBuffer[2] - canvas.spriteData[102][4],
                           canvas.spriteData[102][1],
                           canvas.spriteData[102][2])) {
            if (isFirePressed()) {
                animId = 2;
                state = 1;
                stateTimer = 0;
                animCounter = 0;
            } else {
                alive = false;
            }
            frame += (animCounter > 8 ? 0 : 1);
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
        if (actionKey && fireHeld) {
            frame += (animCounter > 8 ? 0 : 1);
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
    } else if (state == 1) {
        // While exitArmed holds, the timer is pulled back to 5 each time it passes 30. The lift
        // therefore stays in state 1 until the player leaves the top box and exitArmed clears.
        if (exitArmed && stateTimer > 30) {
            stateTimer = 5;
        }
        stateTimer++;
        if (stateTimer >= 90) {
            state = 0;
            exitArmed = false;
        }
    }

    // The box is 15 px tall and sits 108 px above the anchor, at the top of the chain drawn below.
    if (collides(stateBuffer[1] - canvas.spriteData[105][3] + 12,
                 stateBuffer[2] - canvas.spriteData[105][4] - 108,
        canvas.spriteData[105][1], 15,
                 posX - 10, posY2 + bodyHeight - 10, 10, 10, 11)) {
        // exitArmed makes this step advance happen only once per ride.
        if (state == 1 && stepCount == 11 - levelOffsets[stage] && groundType == 0 && !exitArmed) {
            if (action != 15) {
                action = levelData[stepCount][5];
                stepCount += 1;
                exitArmed = true;
            }
        }
    } else {
        exitArmed = false;
    }

    if (groundType == 0 && state == 0 && stepCount == 12 - levelOffsets[stage]) {
        action = 15;
    }
    // State is stored before the off-screen return, so the lift keeps running while it is not
    // drawn.
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;

    if (!onScreen) {
        return;
    }

    if (state == 1) {
        canvas.queueGraphicsOp(255, 159, 197, 240, 0);
        canvas.queueGraphicsOp(stateBuffer[1] - 3, stateBuffer[2] - 108, 6, 108, 5);
        int chainFrame;
        // alternate the chain's transform every tick
        if (stateTimer % 2 == 0) {
            chainFrame = 0;
        } else {
            chainFrame = 4;
        }
        canvas.queueSprite(stateBuffer[1] - 3, stateBuffer[2] - 108, 105, 1, chainFrame);
    }

    canvas.queueSprite(stateBuffer[1], stateBuffer[2], frame, 1, 0);

    canvas.queueSprite(83, 192, 120, 1, 0);
    canvas.queueSprite(60, 150, 119, 1, 0);
}

private void updateSinker() {
    frame = 121;
    byte bobH = 0;
    // bobH stays 0 off screen. Only the drawing code reads it.
    boolean onScreen = isNearScreen(offsetX, offsetY);
    if (onScreen) {
        bobH = canvas.spriteData[125][2];
    }
    if (active3) {
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == 15 - levelOffsets[stage]) {
                action = 15;
            }
        } else if (groundType == 1 && action != 0 && action != 1 && action != 16 && action != 15) {
            if (stepCount == 15 - levelOffsets[stage] - 1) {
                action = levelData[stepCount - 1][8];
            }
        }
    }
    if (state == 0) {
        if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
            if (isFirePressed()) {
                animId = 6;
                state = 2;
                stateTimer = 1;
            } else {
                alive = false;
            }
            frame += animCounter > 10 ? 1 : 0;
            // The counter cycles 0..21. Frame 122 shows while it is above 10.
            animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
        }
        if (actionKey && fireHeld) {
            frame += animCounter > 10 ? 1 : 0;
            animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
        }
    } else if (state == 2) {
        frame += 2;
        stateTimer++;

        // Tick 50 ends the sink and sets the tiles at x 120, 128, 136, 144 on row 280 to type 1.
        // updateVerticalMover sets the same tiles back to 0.
        if (stateTimer == 50) {
            state = 1;
            if (action != 15) {
                for (int tx = 120; tx < 152; tx += 8) {
                    setTileType(tx, 280, 1);
                }
            }
        }
        if (onScreen) {
            canvas.queueImage(posX2 - 56, posY - 12, 7, 20, 0);
            // As stateTimer runs from 1 to 50, the clip's top rises from posY + 96 + bobH toward
            // posY + 96. With bobH 20 it sits 10 rows down at tick 25 and reaches posY + 96 at
            // tick 50. The later clip restores the 240x320 camera rectangle.
            int bubbleY = (posY + 96) + bobH - ((bobH * (stateTimer << 1)) / 100);
            canvas.queueClip(posX2 - 68, bubbleY, canvas.spriteData[125][1], bobH, 1);
            canvas.queueSprite(posX2 - 68, posY + 96, 125, 1, 0);
            canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
        }
    } else {
        frame += 2;
        if (onScreen) {
            canvas.queueSprite(posX2 - 68, posY + 96, 125, 1, 0);
        }
    }
    if (onScreen) {
        canvas.queueSprite(posX2, posY, frame, 1, 0);
        canvas.queueSprite(posX2, posY, 124, 1, 0);
    }
    if (collides(120, 272, 32, 8, posX - 10, posY2 + bodyHeight - 10, 10, 10, 15)
        && stepCount == 15 - levelOffsets[stage] && state == 1 && action != 15) {
        action = levelData[stepCount][5];
        stepCount++;
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
}

private void updateVerticalMover() {
    // An exception anywhere skips the stateBuffer writes at the end, so that tick's changes to
    // state and posY are not stored.
    try {
        boolean onScreen = isNearScreen(offsetX, offsetY);
        frame = 126;
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == stateBuffer[0] - levelOffsets[stage] || stepCount == 21 - levelOffsets[stage]) {
                if (!hovered) {
                    action = 15;
                }
            }
        } else if (groundType == 1 && action != 0 && action != 1
                   && action != 16 && stepCount == stateBuffer[0] - levelOffsets[stage] - 1) {
            if (action != 15) {
                action = levelData[stepCount - 1][8];
            }
        }
        if (state == 0) {
            if (onScreen) {
                if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                    if (isFirePressed()) {
                        animId = 4;
                        canJump = true;
                        // no start while the player stands at one of the stops
                        if (hovered && (difficulty2 == 1 && posY2 > 155 && posY2 < 165
                            || difficulty2 == 0 && posY2 > 90 && posY2 < 100 || difficulty2 == 2 && posX > 230
                                    && posX < 244 && posY2 > 250 && posY2 < 266 || climbing)) {
                            canJump = false;
                        }
                        if (canJump) {
                            state = 1;
                        }
                    } else {
                        alive = false;
                    }
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
                if (actionKey && fireHeld) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
            }
        } else {
            // soundLevel is the direction here: +1 moves down 5 px a tick, -1 moves up.
            // difficulty2 names the stop: 0 at posY 120, 1 at 184, 2 at 276.
            posY += soundLevel * 5;
            if (falling && hovered && !alive2 && !blocked2) {
                // A rider moves with the platform by the same 5 px.
                posY2 += soundLevel * 5;
            }
            if (posY < 120) {
                posY = 120;
                soundLevel = 1;
                difficulty2 = 0;
                state = 0;
                falling = false;
            }
            if (posY > 272) {
                posY = 276;
                soundLevel = -1;
                difficulty2 = 2;
                state = 0;
                falling = false;
            }
            if (difficulty2 == 1 && soundLevel == 1 && posY >= 272) {
                posY = 276;
                soundLevel = -1;
                difficulty2 = 2;
                state = 0;
                falling = false;
            }
            if (difficulty2 == 1 && soundLevel == -1 && posY <= 120) {
                posY = 120;
                soundLevel = 1;
                difficulty2 = 0;
                state = 0;
                falling = false;
            }
            // Crossing 188 from either end parks the mover at 184 and keeps the direction, so
            // rides go 120, 184, 276, 184, 120. Example: going down from 120, the 14th tick
            // reaches 190 and snaps to 184.
            if (difficulty2 == 2 && soundLevel == -1 && posY <= 188) {
                posY = 184;
                soundLevel = -1;
                difficulty2 = 1;
                state = 0;
                falling = false;
            }
            if (difficulty2 == 0 && soundLevel == 1 && posY >= 188) {
                posY = 184;
                soundLevel = 1;
                difficulty2 = 1;
                state = 0;
                falling = false;
            }
        }
        if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4],
                     canvas.spriteData[frame][1] - 20, canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 10, 5, 16)
            && action != 15) {
            hovered = true;
            if (state == 1 && stepCount == 16 - levelOffsets[stage] && difficulty2 == 2) {
                falling = true;
                action = levelData[stepCount][5];
                stepCount++;
                posY2 += soundLevel * 5;
            } else if (state == 0 && stepCount == 17 - levelOffsets[stage] && difficulty2 == 1) {
                if (action != 1) {
                    action = levelData[stepCount - 1][8];
                }
            } else if (state == 0 && stepCount == 21 - levelOffsets[stage] && action == 1 && difficulty2 == 0 ) {
                action = levelData[stepCount][5];
                stepCount++;
            }
        } else {
            hovered = false;
            if (state == 1 && action != 15 && tileBelow == 84) {
                action = 15;
            }
        }
        if (onScreen) {
            canvas.queueSprite(posX2, posY, frame, 1, 0);
        }
        // Touching the pad at 168,272 resets the tiles that updateSinker set to type 1.
        if (collides(168, 272, 8, 8, posX - 5, posY2 + bodyHeight - 5, 5, 5, 16)) {
            if (active3) {
                for (int tx = 120; tx < 152; tx += 8) {
                    setTileType(tx, 280, 0);
                }
            }
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
        // posY is kept in stateBuffer[2], so the stop the mover reached persists.
        stateBuffer[2] = posY;
    } catch (Exception e) {
    }
}

private void updateDropper() {
    try {
        frame = 130;
        boolean onScreen = isNearScreen(offsetX, offsetY);
        int step = 0;
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == stateBuffer[0] - levelOffsets[stage] || stepCount == 21 - levelOffsets[stage]) {
                if (!blocked2 && state != 1) {
                    action = 15;
                }
            }
        } else if (groundType == 1 && action != 0
                   && action != 1 && action != 16 && stepCount == stateBuffer[0] - levelOffsets[stage] - 1) {
            if (action != 15) {
                action = levelData[stepCount - 1][8];
            }
        }
        if (state == 0) {
            if (onScreen) {
                if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                    if (isFirePressed()) {
                        // Fire does not start the lift while the player is in one of these
                        // position bands, or stands on tile 6 or 156.
                        boolean allow = true;
                        if (blocked2 && (posY2 > 20 && posY2 < 30 && action == 0
                            || posY2 > 78 && posY2 < 100 && action == 1 || posY2 > 125 && posY2 < 135 && posX > 429)) {
                            allow = false;
                        }
                        if (tileBelow == 6 || tileBelow == 156) {
                            allow = false;
                        }
                        if (allow) {
                            state = 1;
                            animId = 4;
                            stateTimer = (short) (gameSpeed == -1 ? 103 : 0);
                        }
                    } else {
                        alive = false;
                    }
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
                if (actionKey && fireHeld) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
            }
        } else {
            if (state == 1) {
                // gameSpeed is the direction. Going up, the timer starts at 0 and gains 8 a tick;
                // travel ends once step passes 2, which happens when the timer reaches 104 after
                // 13 ticks. Going down, the timer starts at 103 and travel ends when it turns
                // negative: 103 - 13 * 8 = -1.
                stateTimer += gameSpeed * 8;
                step = (stateTimer * 3) / 104;
                // end of travel: settle at the new height and reverse direction
                if (step > 2 && gameSpeed == 1
                    || (step < 0 || stateTimer < 0) && gameSpeed == -1) {
                    step = 0;
                    state = 0;
                    // The compound assignment moves the stored base height in stateBuffer[2] by
                    // 104 and copies the result to posY in one step.
                    posY = stateBuffer[2] -= 104 * gameSpeed;
                    if (falling && !alive2 && !hovered) {
                        posY2 -= 106;
                    }
                    gameSpeed *= -1;
                    falling = false;
                    finished2 = false;
                }
                // step is 0..2 during travel, so frames 132..134 are used.
                frame += 2 + step;
                if (gameSpeed == 1) {
                    posY -= stateTimer;
                } else {
                    posY += 104 - stateTimer;
                }
                step++;
            }
        }
        hitX = posX2;
        hitY = posY;
        energy = (short) step;
        lastFrame = (short) frame;
        if (collides(posX2 - canvas.spriteData[frame][3] - 10, posY - canvas.spriteData[frame][4],
                     canvas.spriteData[frame][1] + 10, canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 18)
            && action != 15) {
            if (action != 15) {
                blocked2 = true;
            }
            if (state == 1) {
                if (stepCount == 18 - levelOffsets[stage] && gameSpeed == 1) {
                    finished2 = true;
                    falling = true;
                    action = levelData[stepCount][5];
                    stepCount++;
                }
            } else {
                if (stepCount == 22 - levelOffsets[stage] && !bonusTaken) {
                    action = levelData[stepCount - 1][8];
                    // bonusTaken limits this nudge of the player to once.
                    posY2 -= 14;
                    posX += 5;
                    bonusTaken = true;
                }
                if (stepCount == 19 - levelOffsets[stage] && gameSpeed != 1 && action != 0) {
                    action = levelData[stepCount - 1][8];
                }
            }
        } else {
            blocked2 = false;
            if (stepCount == 22 - levelOffsets[stage] && groundType == 0 && !hovered ) {
                if (action != 15) {
                    action = 15;
                }
            }
        }
        stateBuffer[3] = state;
        stateBuffer[4] = stateTimer;
    } catch (Exception e) {
    }
}

    /**
     * Static fields are shared by every instance, including position, action, stage, animCounter and
     * levelData, so one object's update changes what the others read in the same frame.
     */


    private void updateJumping() {

        int frameIndex = 0;

        boolean active = isNearScreen(offsetX,offsetY);


        if (active3) {

            tileBelow = getTile(posX,posY2+bodyHeight);

            groundType = getTileType(posX, posY2+bodyHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] &&
                        stepCount !=(20 - GameScreen.levelOffsets[stage])

                ) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

                    // stepCount must be at least 1 here, since the previous row of levelData is
                    // read.
                    action = levelData[stepCount - 1][8];

                }

            }

        }


        // This first frame (137) only sizes the hit box for the inside test. It is recomputed
        // after frameIndex is set.
        frame = 137 + frameIndex;

            if (state==0) {

                if (active) {
                    if (isPlayerInside(
                            posX2 - GameScreen.canvas.spriteData[frame][3],
                            posY - GameScreen.canvas.spriteData[frame][4],
                            GameScreen.canvas.spriteData[frame][1],
                            GameScreen.canvas.spriteData[frame][2])) {

                        if (isFirePressed()) {

                            if (!finished2 && !climbing) {

                                state = 1;

                                animId = 6;

                                stateTimer = 0;

                            }
                        }
                        else {

                            alive = false;

                        }

                        frameIndex = (GameScreen.animCounter > 10 ? 1 : 0);

                        // animCounter runs 0–21 and wraps, so frameIndex is 1 for 11 of every 22
                        // advances. When the player is inside and the action key is also held,
                        // both blocks advance it, so it cycles twice as fast.
                        GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

                    }

                    if (actionKey && fireHeld) {

                        frameIndex = (GameScreen.animCounter > 10 ? 1 : 0);

                        GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

                    }

                }

            } else {

                if (stateTimer >=2 && stateTimer <4){

                    frameIndex = 2;

                } else if (stateTimer >=4) {

                    frameIndex = 3;

                }


                // While finished2 holds, this decrement and the increment below cancel once
                // stateTimer passes 10. The timer sits at 11, so state never returns to 0 until
                // finished2 clears.
                if (finished2 && stateTimer >10) {stateTimer--;}


                if (++stateTimer == 100) { state = 0; }

            }


        frame = 137 + frameIndex;


        // The final if/else always assigns frameIndex, so the sprite queued below uses 1 only for
        // shieldTime -47 to -44 and 2 for every other value. The two checks above it never reach
        // the draw.
        if (shieldTime <= -32 && shieldTime >= -36) {

            frameIndex = 1;

        }

        if (shieldTime <= -36 && shieldTime >= -44) {

            frameIndex = 0;

        }

        if (shieldTime <= -44 && shieldTime >= -47){

            frameIndex = 1;

        } else {

            frameIndex = 2;

        }
        if (active){

            GameScreen.canvas.queueSprite(posX2-48,posY+96, 141+frameIndex,1,0);

            bonusScore = posX2;

            comboCount = posY;

            hitCount = frame;

        }




        // This is reached only after climbing has kept the count rising. It moves the player 45
        // right and 72 down and advances to the next step.
        if (shieldTime > 50) {

            action = levelData[stepCount][5];

            posY2 +=72;

            posX +=45;

            finished2 = false;

            finished2 = false;

            falling = false;

            shieldTime=0;

            stepCount++;

        }



        // The test is exact equality, so this jump fires once as shieldTime counts down through
        // -30.
        if (shieldTime ==-30 && action!=15 && action!=16){

            action = 15;

            posY2+=68;

            posX-=15;

        }




        if (shieldTime < -40 &&(action==15 || action==16)){

            posX--;

            // This parses as (-shieldTime) % 2, so posY2 grows on every other tick.
            if (-1*shieldTime%2 ==0) {

                posY2++;

            }

            if (shieldTime < -44) {
                if (action != 16) {

                    posX -= 8;
                    posY2 -= 1;

                    action = 16;
                    if(gameMode==2){playMusic(5,1);}



                }
                posX--;
            }

            finished2 = false;

        }

        // Resetting to 0 ends the sequence, so the countdown starts over on the next contact.
        if (shieldTime <-50) {

            finished2 = false;

            falling = false;

            shieldTime=0;

            frameIndex = 2;

        }



        if (collides(
                35,40,69,88,
                posX-5,posY2+bodyHeight-5,5,5, 20)){

            alive2=true;

            if (climbing) {

                shieldTime++;

            } else {

                // shieldTime counts down each tick of contact unless climbing. Reaching -30, then
                // below -40, -44 and -50, triggers the staged moves above, and going above 50
                // advances the step.
                shieldTime--;

            }

            if (stepCount == (20 - GameScreen.levelOffsets[stage])) {

                if (state==1){


                    climbing = true;

                    finished2 = true;

                    falling = true;

                } else if (shieldTime > -40){

                    finished2 = true;

                    falling = true;

                }

            }

        } else {

            alive2=false;

        }

        // stateBuffer keeps state and timer between calls. The values are stored as shorts, so
        // they must stay in short range.
        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;
    }

    private void updateFloating() {

        frame = 145;

        boolean active = isNearScreen(offsetX,offsetY);


        if (active3) {

            tileBelow = getTile(posX,posY2+bodyHeight);

            groundType = getTileType(posX, posY2+bodyHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] &&
                        !isTimed) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

                    action = levelData[stepCount - 1][8];

                }

            }

        }


        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.canvas.spriteData[frame][3],
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    state = 1;

                    animId = 2;

                    stateTimer = 0;

                }
                else {

                    alive = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


            if (actionKey && fireHeld) {
                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {

            if (stateTimer >3 && stateTimer <73){frame +=2;}

            // Ticks 0–9 move +5,-2 and ticks 70–79 move -5,+2, so a full run shifts the sprite 50
            // right and 20 up and then back. Changing one range without the other leaves it
            // displaced, and stateBuffer[1] and [2] keep that offset.
            if (stateTimer < 10) {

                posX2+=5;

                posY-=2;

            }else if (stateTimer > 69){

                posX2-=5;

                posY+=2;

            }



            // At 11 this decrement and the increment below cancel, which holds the raised position
            // for as long as isTimed or action 15 lasts.
            if (isTimed || action==15) {if (stateTimer <69 && stateTimer >10){stateTimer--;}}



            if (++stateTimer == 80) { state = 0; }

        }







            // Only the top half of the sprite's height (height >> 1) counts for contact, and never
            // during the descent from 69 on.
            if (collides(
                    posX2 -(GameScreen.canvas.spriteData[frame][3]),
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1],
                    GameScreen.canvas.spriteData[frame][2] >> 1,


                    posX-5,posY2+bodyHeight-5,5,5 , 23)

                    && stateTimer < 69              ) {

                isTimed = true;



                if ((action==15||action==24) && state==1 && (stepCount == (23 - GameScreen.levelOffsets[stage]))){

                    action = levelData[stepCount][8];

                    stepCount++;

                }


            } else {

                isTimed = false;



                if (stepCount == (24 - GameScreen.levelOffsets[stage]) ) {

                    if (groundType == 0 && !hasPortal && posX > 20) {

                        action = 15; // fall

                    } else if(tileBelow == 172 || tileBelow == 173) {

                        action = 0;

                    }

                }

            }

        if (active) {
            if (collides(
                    136, 95,50,120,
                    posX-5,posY2+bodyHeight-5,5,5, 23)

                    && stepCount < (25 - GameScreen.levelOffsets[stage])) {

                frozen = true;

            } else {

                frozen = false;

            }}

        if (active){

            GameScreen.canvas.queueSprite(96,174,148,1,0);


            GameScreen.canvas.queueSprite(posX2,posY, frame,1,0);

        }



        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;

        stateBuffer[1] = posX2;

        stateBuffer[2] = posY;

    }

    private void updateSliding() {


        boolean active = isNearScreen(offsetX,offsetY);

        frame = 149;


        if (active3) {

            tileBelow = getTile(posX,posY2+bodyHeight);

            groundType = getTileType(posX, posY2+bodyHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] && !hasPortal) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == stateBuffer[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

                    action = levelData[stepCount - 1][8];

                }

            }

        }


        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.canvas.spriteData[frame][3],
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    if (hasPortal) {
                        falling = true;
                        action = levelData[stepCount][5];
                        dashing = 0;
                        posY2 = posY2+6;
                    }


                    spawnTimer=0;

                    state = 1;

                    animId = 5;

                    stateTimer = 0;

                }
                else {

                    alive = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (actionKey && fireHeld) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {



            // spawnTimer climbs 4 per tick to 40 over ticks 0–9 and falls 4 per tick back to 0 over
            // ticks 50–59. It is zeroed again only when state 1 starts.
            if (stateTimer < 10) {spawnTimer+=4;} else if(stateTimer>=50){spawnTimer-=4;}




            if (falling) {

                if (groundType == 0) {

                    posY2 = posY2 + 4;

                } else {

                    falling = false;

                    action = levelData[stepCount][8];

                    stepCount++;

                }



            }


            // This holds stateTimer at 10 while hasPortal, because the decrement and the increment
            // below cancel. spawnTimer therefore stops at its peak of 40 and state stays 1.
            if (hasPortal && stateTimer >= 10  && stateTimer <=49) { stateTimer--;}




            if (++stateTimer == 60) { state = 0; }

        }

        if (collides(34, 196,
                40, 8,
                posX-5,posY2+bodyHeight-5,5,5, 24)) {

            hasPortal = true;

        } else {

            hasPortal = false;

        }

        if (hasPortal && groundType == 0 && stateTimer > 10 && state == 1 && action!=15 && action!=16){

            dashing = 0;

            action = 15;

        }

        if (collides(80, 236,
                15, 10,
                posX-5,posY2+bodyHeight-5,5,5, 24)) {

            hasPortal = false;

            action = levelData[stepCount][5];

            // levelData is static, so these writes change the previous step's row for every
            // instance and every later reader.
            levelData[stepCount-1][6] = 6;

            levelData[stepCount-1][7] = 12;

        }

        if (collides(120, 310,
                30, 20,
                posX-5,posY2+bodyHeight-5,5,5, 24)) {

            action =1;

        }

        if (collides(182, 308,
                30, 30,
                posX-5,posY2+bodyHeight-5,5,5, 24)) {

            if (posY2>=306){

                action =1;

                levelData[stepCount-1][6] = 0;

                levelData[stepCount-1][7] = 0;

            } else {

                action =9;

                levelData[stepCount-1][6] = 5;

                levelData[stepCount-1][7] = 8;

            }

        }



        if (active){

            GameScreen.canvas.queueSprite(posX2,posY+spawnTimer, frame,1,0);

            GameScreen.canvas.queueSprite(37,242, 151,1,0);

        }





        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;

    }

    private void updateClimbing() {

        boolean active = isNearScreen(offsetX,offsetY);

        frame = 152;

        frameOffset = 158;

        int blinkBaseFrame = 156;


        // blinkTimer cycles 0 to 101 and then wraps.
        if (blinkTimer++ >100){ blinkTimer = 0; }




        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.canvas.spriteData[frame][3],
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    state = 1;

                    animId = 6;

                    stateTimer = 0;

                }
                else {

                    alive = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (actionKey && fireHeld) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

        } else {

            frame +=2;

            // The compare uses the value before the increment, so state resets on the tick
            // stateTimer reads 80, after 81 ticks in state 1. finished is not cleared in this
            // method, so both overlay sprites below stop after that.
            if (stateTimer++ == 80) { state = 0; finished = true; }

        }





        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;


        // Returning here when off screen also skips the step checks below, so in this method
        // stepCount and action only advance while the object is near the screen.
        if (!active){ return; }

        GameScreen.canvas.queueSprite(posX2,posY, frame,1,0);


        if (!finished && (state == 0 || state ==1 && stateTimer <48)) {

            // (blinkTimer >> 2) % 3 steps through three frames every 4 ticks: blinkTimer 0–3 gives
            // 158, 4–7 gives 159 and 8–11 gives 160.
            GameScreen.canvas.queueSprite(232,328, frameOffset + (blinkTimer >> 2) % 3,1,0);

        }



        if (state == 1 && !finished && stateTimer >=48 && stateTimer <71) {

            // The frame changes every 8 ticks: stateTimer 48 gives 161, 56 gives 162 and 64 gives
            // 163.
            GameScreen.canvas.queueSprite(232,328, frameOffset + 3 + (stateTimer >> 3) % 3,1,0);

        }




        if ((tileBelow == 115 || tileBelow == 120) && !finished && stepCount == (25 - GameScreen.levelOffsets[stage]) && action !=16){

            action =16;

            if(gameMode==2){playMusic( 5,1);}

        }

        if (collides(270, 322,
                10, 10,
                posX-5,posY2+bodyHeight-5,5,5, 25) && stepCount == (25 - GameScreen.levelOffsets[stage])) {

            action = levelData[stepCount][8];

            stepCount++;

            posY2-=6;

        }



        if (active && (state == 1) ) {

            GameScreen.canvas.queueSprite(230,308, blinkBaseFrame + (blinkTimer >> 1) % 2,1,0);

        }


    }

    private void updateSwimming() {

        boolean active = isNearScreen(offsetX,offsetY);

        frame = 164;

        frameOffset = 169;


        if (sinkTimer++ >100){ sinkTimer = 0; }




        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.canvas.spriteData[frame][3],
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed() && !isBlinking) {

                    state = 1;

                    animId = 6;

                    stateTimer = 0;

                }
                else if (!isBlinking){

                    alive = false;

                }

                if (!isBlinking){
                    frame += (GameScreen.animCounter > 10 ? 1 : 0);
                }

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (actionKey && fireHeld) {
                if (!isBlinking) {
                    frame += (GameScreen.animCounter > 10 ? 1 : 0);
                }
                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

        } else {

            // frame runs 165 to 168 as stateTimer goes 0 to 7.
            frame = frame + 1 + stateTimer/2;

            // The compare uses the value before the increment, so stateTimer is already 8 inside
            // this branch and the inner test always passes.
            if (stateTimer++ == 7) {

                if (stateTimer > 3) {

                    isBlinking = true;

                    sinkTimer = 0;

                    stateTimer = 0;

                }

                state = 0;

            }

        }

        byte rippleStep = 0;


        if (!isBlinking){

            rippleStep = (byte) ((sinkTimer /10) % 4);

        } else {

            // sinkTimer was already incremented this tick, so above 40 this pulls it back to 40
            // each tick while isRolling. That freezes frameOffset at +4.
            if (isRolling && sinkTimer > 40) { sinkTimer--; }



            // sinkTimer 0–39 gives frameOffset 170–173 (169 + 1 + sinkTimer/10), 40–98 holds 173,
            // and 99 or more ends the blink.
            if(sinkTimer <40){

                frameOffset+=1+sinkTimer/10;

            } else if (sinkTimer >= 40 && sinkTimer < 99){

                frameOffset+=4;

            } else {

                isBlinking = false;

                frameOffset+=4;


            }

        }

        if (collides(285, 308,
                40, 20,
                posX-5,posY2+bodyHeight-5,5,5, 26)) {

            if (!isBlinking && action!=16){
                action = 16;
                if(gameMode==2){playMusic( 5,1);}

            }


            if (stepCount == (26 - GameScreen.levelOffsets[stage])){
                action = levelData[stepCount][8];
                stepCount++;
            }

            isRolling = true;

        } else {

            isRolling = false;

        }

        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;


        if (!active){ return; }


            // The ripple frame is drawn under the body for rippleStep 1–3 and over it for rippleStep
            // 0, so these two calls must stay on either side of the frameOffset sprite.
            if (rippleStep > 0 && !isBlinking && sinkTimer <40){

                GameScreen.canvas.queueSprite(posX2,posY+69, 174+rippleStep,1,0);

            }
            GameScreen.canvas.queueSprite(posX2,posY+69, frameOffset ,1,0);
            if (rippleStep == 0 && !isBlinking && sinkTimer <40){

                GameScreen.canvas.queueSprite(posX2,posY+69, 174+rippleStep,1,0);

            }
        GameScreen.canvas.queueSprite(posX2,posY, frame ,1,0);


    }

    private void updateCharging() {

        frame = 180;

        boolean active = isNearScreen(offsetX,offsetY);

        boolean ice= false;

        // ice is only true in state 0. It blocks activation while the player box overlaps the
        // 10x10 area just left of and above the sprite's hit box.
        ice =  collides(posX2-GameScreen.canvas.spriteData[frame][3]-10,posY-GameScreen.canvas.spriteData[frame][4]-5,
                10,10,
                posX-5,posY2+bodyHeight-5,5,5, 27) && state == 0;


        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.canvas.spriteData[frame][3],
                    posY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                // Both sides of the || reduce to fire pressed, !attacking2 and posX < 380,
                // whatever isStuck is. When fire is pressed but attacking2 is set or posX is 380
                // or more, the else branch still clears alive.
                if ((isFirePressed() && !attacking2 && !isStuck && posX < 380) || (isFirePressed() && !attacking2 && isStuck && posX < 380)) {

                    if (!ice) {

                        state = 1;

                        animId = 6;

                        attacking2 = true;

                        stateTimer = 0;

                    }

                }
                else {

                    alive = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


            if (actionKey && fireHeld) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {

            if (falling) {
                posX+=3;
                posY2-=6;
            }

            // stateTimer reads 0–60 here. Ticks 0–9 move +1,-6 and ticks 51–60 move -1,+6, so the
            // sprite rises 60 and returns exactly before state resets.
            if (stateTimer < 10) {
                posX2+=1;
                posY-=6;
            }

            else if (stateTimer > 50) {
                posX2 -=1;
                posY+=6;

            }

            // The compare uses the value before the increment, so state 1 lasts 61 ticks. This is
            // the only place crashed is cleared.
            if (stateTimer++ == 60) { state = 0; attacking2 = false; stateTimer = 0; crashed = false;}

        }

        if (collides(345, 312,
                15, 56,
                posX-5,posY2+bodyHeight-5,5,5, 27) && stateTimer >10 && stepCount == (27 - GameScreen.levelOffsets[stage])) {

            crashed = true;


        }

        // As with the platform, only the top half of the sprite's height counts for contact.
        if (collides(posX2-GameScreen.canvas.spriteData[frame][3],
                posY-GameScreen.canvas.spriteData[frame][4],
                GameScreen.canvas.spriteData[frame][1],
                GameScreen.canvas.spriteData[frame][2] >> 1,
                 posX-5,posY2+bodyHeight-5,5,5, 27) && action != 15) {

            isStuck = true;

            if (attacking2 && stepCount == (27 - GameScreen.levelOffsets[stage]) && action!=3){

                dashing = 0;


                action = levelData[stepCount][8];


                stepCount++;


                falling = true;

            }

        } else {

            isStuck = false;

                // Past posY2 250 and posX 420 without touching the sprite, tile 222 or 223 beneath
                // sets action 16, and any other tile sets 15.
                if (posY2 > 250  && posX > 420 && action !=16) {

                if (tileBelow == 222 || tileBelow == 223) {

                    action = 16;

                    if(gameMode==2){playMusic( 5,1);}

                } else {

                    action = 15;

                }

            }

        }



        if (stepCount == (28 - GameScreen.levelOffsets[stage]) ) {

            if (action == 3 && groundType == 1) {

                action = levelData[stepCount][5];

                falling = false;

            } else if(action == 1 && groundType == 0) {

                action = 15;

            }

            if (hit) {

                animId = 4;

                action = levelData[stepCount][8];

                levelData[stepCount-1][6] = -2;

                levelData[stepCount-1][7] = 5;

            }


        }

        if (crashed) {

            if (tileBelow == 0) {

                action = 16;

                if(gameMode==2){playMusic( 5,1);}

            } else {

                if (action!=16) {

                    action = 15;

                }
            }
        }


        if (active){

            GameScreen.canvas.queueSprite(posX2,posY, frame,1,0);


            GameScreen.canvas.queueGraphicsOp(255,67,65,99,0);



            GameScreen.canvas.queueGraphicsOp(posX2,posY-4+0,480,340,1);

            GameScreen.canvas.queueGraphicsOp(posX2,posY+5,480,345,1);

            GameScreen.canvas.queueGraphicsOp(255,149,165,199,0);

            // i % 3 cycles the last argument through 342, 343 and 341 for rows posY-3 to posY+4.
            for (int i = 1; i < 9 ; i++){

                GameScreen.canvas.queueGraphicsOp(posX2,posY-4+i,480,341+i%3,1);

            }

        }

        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;

        stateBuffer[1] = posX2;

        stateBuffer[2] = posY;

    }

    /**
     * Per-object update routines. The static fields (position, height, action, animCounter) are shared
     * by every instance, so all objects blink in step and act on the same player state. Each routine
     * writes its state and stateTimer back to stateBuffer[3] and stateBuffer[4] at the end.
     */


    public void updateIntro() {
        frame = 183;
        boolean inView = isNearScreen(offsetX, offsetY);
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);
        // Post-increment lets 127 overflow the byte to -128, and the reset replaces it with 0. The
        // counter therefore cycles 0..127 and never stays negative.
        if (tickCounter++ > 126) tickCounter = 0;
        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2]) && !isSpawned) {
                if (isFirePressed()) {
                    state = 1;
                    animId = 8;
                    stateTimer = 0;
                    isSpawned = true;
                } else {
                    alive = false;
                }
                frame += animCounter > 10 ? 1 : 0;
                // Counts 0..21 and wraps. The frame check above reads the old value, so frame is
                // +1 on 11 of every 22 ticks.
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else if (stateTimer++ == 60) state = 0;
        // Step through the scripted movement, one segment at a time, every second tick
        if (!attacking && !actionKey && script[segment][3] == 1 && tickCounter % 2 == 0 && segment < 3) {
            scrollDx += script[segment][0];
            scrollDy += script[segment][1];
            segmentStep++;
            if (segmentStep > script[segment][2]) {
                script[segment][3] = 0;
                segmentStep = 0;
                segment++;
                if (segment > 2) {
                    isCollected = true;
                    // Restarting tickCounter lets the collection sequence below time itself from
                    // zero.
                    tickCounter = 0;
                }
            }
        }
        // Only a horizontal scroll strictly between -95 and -75, with no vertical scroll, switches
        // to attacking.
        if (scrollDx < -75 && scrollDx > -95 && scrollDy == 0 && isSpawned) attacking = true;
        if (inView) {
            canvas.queueSprite(150, 312, 192, 1, 0);
            if (isSpawned) {
                canvas.queueSprite(144, 312, 193, 1, 0);
            } else
                canvas.queueSprite(posX2, posY, frame, 1, 0);
            if (!isCollected)
                canvas.queueSprite(67, 315, 187, 1, 0);
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            for (int i = 0; i < 6; i++) {
                canvas.queueGraphicsOp(190 + i, 353 - i, 210 - i, 353 - i, 1);
            }
            if (!isCollected) {
                canvas.queueClip(88, 303, 20, 45 + scrollDy, 1);
                canvas.queueSprite(88, 303, 188, 1, 0);
                // Widens the clip back to the 240x320 view at the camera origin so later sprites
                // are not cut off.
                canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
                if (scrollDy == 0 && scrollDx > -86) {
                    canvas.queueClip(108, 344, 84 + scrollDx, 6, 1);
                    canvas.queueSprite(108, 345, 189, 1, 0);
                    canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
                }
            }
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            // One line per 7 units of upward scroll. A scrollDy of -21 gives 3 lines, and zero or
            // positive gives none.
            for (int i = 0; i < ((scrollDy * -1) / 7); i++) {
                canvas.queueGraphicsOp(98 + i, 353 - i, 118 - i, 353 - i, 1);
            }
            if (!isCollected && !actionKey && !attacking) {
                canvas.queueSprite(194 + scrollDx, 345 + scrollDy, 185 + tickCounter % 2, 1, 0);
            }
            if (isCollected) {
                // tickCounter 0..6 gives tickCounter/4 of 0 or 1, so only frames 190 and 191
                // appear before action changes at tick 7.
                if (tickCounter < 7) {
                    canvas.queueSprite(posX2 + 20, posY + 26, 190 + tickCounter / 4, 1, 0);
                    canvas.queueSprite(posX2 + 20, posY + 26, 190 + tickCounter / 4, 1, 4);
                } else {
                    action = 16;
                    if (gameMode == 2) {
                        playMusic(5, 1);
                    }
                }
                if (tickCounter > 4) {
                    finished2 = true;
                }
            }
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            canvas.queueGraphicsOp(1, 0, 0, 0, 9);
            canvas.queueGraphicsOp(194, 352, 194 + scrollDx, 352, 1);
            canvas.queueGraphicsOp(194, 352, 195 + scrollDx, 352, 1);
            canvas.queueGraphicsOp(196, 353, 196 + scrollDx, 353, 1);
            canvas.queueGraphicsOp(196, 353, 197 + scrollDx, 353, 1);
            canvas.queueGraphicsOp(0, 0, 0, 0, 9);
            if (state == 1) {
                canvas.queueSprite(130, 331, 194, 1, 0);
                canvas.queueSprite(119, 352, 195 + stateTimer % 2, 1, 0);
            }
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    public void updateTurret() {
        frame = 197;
        frameOffset = 201;

        boolean inView = isNearScreen(offsetX, offsetY);
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && chargeLevel <= 0) {
                    state = 1;
                    animId = 2;
                    stateTimer = 0;
                } else
                    alive = false;

                if (!crouching2) {
                    frame += animCounter > 10 ? 1 : 0;
                    frameOffset = 201;
                } else {
                    frame += 0;
                    frameOffset = animCounter > 10 ? 199 : 201;
                }

                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (crouching2) {
                frame += 0;
                frameOffset = animCounter > 10 ? 199 : 201;
            }
            if (actionKey && fireHeld) {
                if (!crouching2) {
                    frame += animCounter > 10 ? 1 : 0;
                    frameOffset = 201;
                } else {
                    frame += 0;
                    frameOffset = chargeLevel % 3 == 0 ? 199 : 201;
                }
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (crouching2) {
                frame += 0;
                frameOffset = animCounter > 10 ? 199 : 201;
            }
        } else {
            frame += 3;
            frameOffset = 201;
            if (crouching2) {
                // While crouching2 holds, the timer is pulled back to 40 each time it passes 50.
                // It never reaches 80, so state 1 persists.
                if (stateTimer > 50) {
                    stateTimer = 40;
                }
            }
            if (stateTimer++ == 80) state = 0;
        }

        // The last four box values appear to be a 5x5 box ending at (posX, posY2 + bodyHeight).
        if (collides(145, 292, 20, 15, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30) && action == 8) {
            action = 1;
            posY2 += 3;
        }
        // The step checks across these routines form a chain (29, 30, 31, 32, 33, 34). Each object
        // advances stepCount only at its own value, which forces the order.
        if (collides(125, 308, 10, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30) && stepCount == 29 - levelOffsets[stage]) {
            dashing = 0;
            action = 8;
            stepCount++;
            // stepCount was just incremented, so this row index is the step that was current
            // before this block.
            levelData[stepCount - 1][6] = 10;
            levelData[stepCount - 1][7] = 8;
        }

        if (collides(210, 290, 30, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30)) {
            chargeLevel++;
            crouching2 = true;
        } else {
            crouching2 = false;
        }

        if (crouching2) {
            if (state == 1 && stepCount == 30 - levelOffsets[stage]) {
                stepCount++;
            } else if (state == 0 && chargeLevel > 30 && action != 16) {
                action = 16;
                if (gameMode == 2)
                    playMusic(5, 1);
            }
        }

        if (inView) {
            if (state == 0)
                canvas.queueSprite(posX2, posY, frame, 1, 0);
            canvas.queueSprite(160, 283, frameOffset, 1, 0);
            if (state == 1)
                canvas.queueSprite(posX2, posY + 12, frame, 1, 0);
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    public void updateBoss2() {
        frame = 203;

        boolean inView = isNearScreen(offsetX, offsetY);
        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !blocked3) {
                    state = 1;
                    animId = 2;
                    stateTimer = 0;
                } else
                    alive = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else {
            // The frame is +2 in the first and last ticks of state 1 and +3 in between. The inner
            // repeat of the test always takes the +3 branch.
            if (stateTimer < 4 || stateTimer > 76) {
                frame += 2;
            } else {
                if (stateTimer < 4 || stateTimer > 76) {
                    frame += 0;
                } else {
                    frame += 3;
                }
            }
            // Decrementing here cancels the increment below, so the timer stalls above 5 while
            // blocked3 holds.
            if (blocked3 && stateTimer > 5) {
                stateTimer--;
            }

            if (stateTimer++ == 80) state = 0;
        }

        if (action == 8 && stepCount == 31 - levelOffsets[stage] && action != 1) {
            action = 15;
        }
        if (action == 9 && (groundType == 1) && stepCount == 32 - levelOffsets[stage] && action != 15) {
            action = 1;
        }


        if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1] - 10, canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 8, 31)) {
            blocked3 = true;
            // In state 0 the player is switched to action 8. In state 1 the step advances and
            // action becomes 9. The `action !=` checks keep each write from repeating every tick.
            if (stepCount == 31 - levelOffsets[stage]) {
                if (state == 0 && action != 8) {
                    action = 8;
                    levelData[stepCount - 1][6] = 6;
                    levelData[stepCount - 1][7] = 5;
                } else if (state == 1 && action != 9) {
                    stepCount++;
                    action = 9;
                    levelData[stepCount - 1][6] = 5;
                    levelData[stepCount - 1][7] = 5;
                }
            }
        } else {
            blocked3 = false;
        }

        if (inView) {
            canvas.queueSprite(posX2 - 17, posY + 62, 202, 1, 0);
            canvas.queueSprite(posX2, posY, frame, 1, 0);
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;

    }

    public void updateGate() {
        frame = 211;

        boolean inView = isNearScreen(offsetX, offsetY);

        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        // stateBuffer[0] holds an absolute step number. Landing on ground type 0 at that step
        // while action is 0 or 1 sets action 15.
        if (groundType == 0 && (action == 0 || action == 1) && stepCount == stateBuffer[0] - levelOffsets[stage]) {
            action = 15;
        }

        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !isBouncing) {
                    state = 1;
                    animId = 7;
                    stateTimer = 0;
                } else
                    alive = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else {
            frame += 2;
        }

        if (collides(425, 308, 20, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && stepCount == 32 - levelOffsets[stage] && !isBouncing) {
            stepCount++;
            isBouncing = true;
        }
        int lean = 0;
        if (collides(432, 178, 60, 8, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && isBouncing) {
            action = 0;
        }
        if (collides(380, 180, 10, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && isBouncing) {
            isBouncing = false;
        }
        if (isBouncing) {
            stateTimer++;
            if (state == 1) {
                if (action == 1) {
                    action = 8;
                    levelData[stepCount - 1][6] = 4;
                    levelData[stepCount - 1][7] = 10;
                }
            } else {
                // Timer 1..4 and 10..14 give lean 1, 6..9 give lean 2, and 0, 5 and 15+ give 0.
                // lean picks sprite 208, 209 or 210.
                if (stateTimer > 0 && stateTimer < 5 || stateTimer >= 10 && stateTimer < 15) lean = 1;
                else if (stateTimer > 5 && stateTimer < 10) lean = 2;
                if (stateTimer > 11) {
                    action = 16;
                    if (gameMode == 2) playMusic(5, 1);
                }
                if (stateTimer > 7) {
                    finished2 = true;
                } else {
                    // Pull the view towards the player, at most 48 per step
                    // The shift divides by 4 and rounds toward negative infinity. A distance of
                    // 100 moves 25; 300 gives 75, which is clamped to 48; -3 gives -1.
                    int stepX = ((posX - offsetX) >> 2);
                    int stepY = ((posY2 + bodyHeight - offsetY) >> 2);
                    stepX = stepX > 48 ? 48 : stepX;
                    stepX = stepX < -48 ? -48 : stepX;
                    stepY = stepY > 48 ? 48 : stepY;
                    stepY = stepY < -48 ? -48 : stepY;
                    // scrollX and offsetX move by the same amount so the view and the object's
                    // reference stay aligned.
                    scrollX += stepX;
                    offsetX += stepX;
                    scrollY += stepY;
                    offsetY += stepY;
                }
            }
        }

        if (inView) {
            canvas.queueSprite(posX2, posY, frame, 1, 0);
            canvas.queueSprite(posX2 - 14, posY + 31 - 8, 208 + lean, 1, 0);
            canvas.queueSprite(posX2 + 26, posY + 54 - 8, 207, 1, 0);
            if (state == 0) {
                canvas.queueSprite(posX2 + 12, posY - 13 - 8, 216, 1, 0);
                canvas.queueSprite(posX2 + 14, posY - 35 - 8, 214, 1, 0);
                canvas.queueSprite(posX2 + 20, posY - 35 - 8 - 30, 214, 1, 0);
            } else {
                canvas.queueSprite(posX2 + 20, posY - 90, 214, 1, 0);
                canvas.queueSprite(posX2 + 12 - 17, posY + 14, 217, 1, 0);
                canvas.queueSprite(posX2 + 14 - 13, posY - 11, 215, 1, 0);
                canvas.queueSprite(posX2 + 35 - 13, posY - 11 - 38, 215, 1, 0);
            }
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    public void updateSpinner() {
        frame = 218;

        boolean inView = isNearScreen(offsetX, offsetY);

        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        if (groundType == 0 && (action == 0 || action == 1) && stepCount == stateBuffer[0] - levelOffsets[stage] && !isBouncing && !isReversed) {
            action = 15;
        }
        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed()) {
                    state = 1;
                    animId = 2;
                    stateTimer = 0;
                } else
                    alive = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else {
            // Ten ticks of +6 (timer 0..9) and ten of -6 (timer 71..80) cancel out. bobOffset
            // therefore ends where it began and peaks 60 higher, which fits in a byte.
            if (stateTimer < 10) bobOffset += 6;
            else if (stateTimer > 70) bobOffset -= 6;
            // When reversed, the timer is held somewhere in 11..69, keeping the bob at its
            // extended offset.
            if (isReversed && stateTimer > 10 && stateTimer < 70) stateTimer--;
            if (stateTimer++ == 80) state = 0;
        }

        // The hit box follows the bobbing sprite through bobOffset.
        if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4] + bobOffset, canvas.spriteData[frame][1], canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 32)) {
            if (stepCount == 33 - levelOffsets[stage]) {
                isReversed = true;
                stepCount++;
            }
        } else if (isReversed && stepCount == 34 - levelOffsets[stage]) {
            isReversed = false;
        }

        if (inView) {
            canvas.queueGraphicsOp(255, 198, 100, 109, 0);
            // Two vertical lines, at 1 and 9 past posX2 - 10, stretch down to the bobbing sprite's
            // offset.
            canvas.queueGraphicsOp(posX2 - 10 + 1, posY - 26, posX2 - 10 + 1, posY - 8 + bobOffset, 1);
            canvas.queueGraphicsOp(posX2 - 10 + 9, posY - 26, posX2 - 10 + 9, posY - 8 + bobOffset, 1);

            canvas.queueSprite(posX2 - 10, posY - 30, 220, 1, 0);
            canvas.queueSprite(posX2, posY + bobOffset, frame, 1, 0);
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    public void updateDoor() {
        frame = 224;
        boolean inView = isNearScreen(offsetX, offsetY);

        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        if (groundType == 0 && (action == 0 || action == 1) && stepCount == stateBuffer[0] - levelOffsets[stage] && !isReversed) {
            action = 15;
        }

        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !isStunned) {
                    state = 1;
                    animId = 2;
                    stateTimer = 0;
                } else
                    alive = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else {
            if (stateTimer < 5 || stateTimer > 75) {
                frame += 2;
            } else {
                if (stateTimer < 5 || stateTimer > 75) {
                    frame += 0;
                } else {
                    frame += 3;
                }
            }
            // Same hold as updateBoss2: with spriteFrame 1 the timer stays above 6 until the flag
            // changes.
            if (spriteFrame == 1 && stateTimer > 6) {
                stateTimer--;
            }

            if (stateTimer++ == 80) state = 0;
        }

        if (collides(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 32)) {
            isStunned = true;
            if (state == 0) {
                spriteFrame = 0;
            } else {
                spriteFrame = 1;
            }
        }

        if (inView) {
            // While open, the sprite is remembered for drawing elsewhere instead of being queued here
            if (state == 1) {
                hitX = posX2;
                hitY = posY;
                lastFrame = (short) frame;
            } else {
                // Clearing these while closed means no stale open sprite is kept.
                hitX = 0;
                hitY = 0;
                lastFrame = 0;
                canvas.queueSprite(posX2, posY, frame, 1, 0);
            }
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
    }

    public void updateWalk() {
        frame = 230;

        boolean inView = isNearScreen(offsetX, offsetY);

        tileBelow = getTile(posX, posY2 + bodyHeight);
        groundType = getTileType(posX, posY2 + bodyHeight);

        if (state == 0) {
            if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed()) {
                    // Starting is refused while tile 88 is below, and that tile also ends a
                    // running sequence further down.
                    if (tileBelow != 88) {
                        state = 2;
                        animId = 9;
                        stateTimer = 0;
                    }
                } else
                    alive = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (actionKey && fireHeld) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (groundType == 0 && action == 1) {
                if (posY2 > 190) {
                    action = 15;
                    dashing = 0;
                }
            }
        } else {
            if (groundType == 0 && action == 1) {
                // Each tick this lifts by 8 and moves right by 2. At exactly posY2 200, neither
                // condition holds and no lift occurs.
                if (posX >= 70 &&
                        stepCount == stateBuffer[0] - levelOffsets[stage] &&
                        (posY2 > 200 && (state == 2 || state == 3)
                                || posY2 < 200 && state > 3)) {
                    posX += 2;
                    posY2 -= 8;
                }
            } else if (tileBelow == 88) {
                state = 0;
                action = 9;
                stepCount = 1;
                dashing = 0;
            }
        }

        if (inView) {
            // States advance only while in view, so the sequence pauses off-screen. A start at
            // state 2 runs 2 to 3 to 4 to 5 to 0 over 5 + 5 + 8 + 5 = 23 ticks. State 1 matches no
            // branch and stays idle.
            if (state % 3 == 0 && state != 0) {
                frame = 232;
                if (++stateTimer == 5) {
                    // ++state has already stored the new value.
                    state = state < 20 ? ++state : state;
                    stateTimer = 0;
                }
            } else if (state % 3 == 1 && state != 1) {
                frame = 233;
                if (++stateTimer == 8) {
                    state = state < 20 ? ++state : 1;
                    stateTimer = 0;
                }
            } else if (state % 3 == 2) {
                frame = 230;
                if (++stateTimer == 5) {
                    state = state < 5 ? ++state : 0;
                    stateTimer = 0;
                    // Ending the sequence high on the left moves the player to a fixed point and
                    // restarts the step count at 1.
                    if (state == 0 && posX < 120 && posY2 < 160 && action == 1) {
                        posX = 110;
                        posY2 = 80;
                        action = 9;
                        stepCount = 1;
                        dashing = 0;
                    }
                }
            }
            canvas.queueSprite(posX2, posY, frame, 1, 0);
        }
        stateBuffer[4] = stateTimer;
        stateBuffer[3] = state;
        updateTimersAndDraw();

    }

  
  public void updateTimersAndDraw()
  {
    if (action == 15 && posY2 > 220 && posX < 280) {
      // blinkCount stops at 3.
      blinkCount =  blinkCount < 3 ? blinkCount + 1 : blinkCount;
    }
    if (hopCount > 0 && action == 15) {
      if (tick % 4 == 0) {
        hopCount =  hopCount > 0 ? hopCount - 1 : 0;
      }
    }
    if (action == 9 && posX > 285 && !isSinking) {
      if (tick % 4 == 0) {
        // Past x 285 in action 9, hopCount counts 0, 1, 2 every fourth tick. At 2 it switches to
        // action 15, and from the next tick the count runs down every fourth tick.
        hopCount =  hopCount < 2 ? hopCount + 1 : 0;
      }
      if (hopCount == 2) {
        action = 15;
        dashing = 0;
      }
    }
    canvas.queueSprite(296, 112, 228, 1, 0);
    canvas.queueSprite(373, 114, 229, 1, 0);
    canvas.queueSprite(377, bodyFrame, 245, 1, 0);
    
  }
  
  public void updateSprite234()
  {
    frame = 234;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    if (state == 0) {
      // The box is read from the base frame's row before the highlight bump changes frame. Columns
      // 3 and 4 are subtracted from the position, and columns 1 and 2 give the size.
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (posX < posX2)) {
          state = 1;
          animId = 6;
          stateTimer = 0;
        }
        else {
          // Standing inside without fire, or with the player not left of the object, clears alive
          // on every tick.
          alive = false;
        }
        // Show the highlight frame during the upper half of the counter cycle
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      // animCounter is a static byte shared by every object and cycles through 0..21. If both
      // branches run in one tick, it steps twice and frame can rise by 2.
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
    } else if (state == 1) {
      if ((tileBelow == 163) || (tileBelow == 163)) {
        if (action == 9) {
          // The switch happens once the player has climbed to the object's y.
          if (posY2 <= posY)
          {
            stepCount = 2;
            action = 1;
          }
        }
      }
      if ((tileBelow == 136) && (action == 1)) {
        action = 9;
      }
    }
    if ((action == 9) && (posY2 > 170) && (stepCount == 1)) {
      action = 15;
      dashing = 0;
    }
    if (nearScreen) {
      if (state == 0) {
        canvas.queueSprite(posX2, posY, frame, 1, 0);
      } else {
        canvas.queueGraphicsOp(255, 87, 104, 160, 0);
        canvas.queueGraphicsOp(posX2, posY, 39, 4, 5);
        canvas.queueGraphicsOp(255, 210, 225, 236, 0);
        canvas.queueGraphicsOp(posX2, posY + 1, 39, 2, 5);
      }
    }
    // State and timer are written last, so they include this tick's transitions. stateBuffer needs
    // at least 5 entries.
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateSprite236()
  {
    frame = 236;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    if (state == 0) {
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (posX < posX2)) {
          state = 1;
          animId = 3;
          stateTimer = 0;
        }
        else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((action == 9) && (posX > 270)) {
        action = 15;
        dashing = 0;
      }
    } else {
      frame = 238;
      if ((tileBelow == 63) && (action == 9)) {
        action = 8;
      } else if ((tileBelow == 15) && (action == 8)) {
        action = 9;
      }
    }
    if (nearScreen) {
      // Frame 238 is drawn 15 left of and 35 below the base position.
      canvas.queueSprite(posX2 - (frame == 238 ? 15 : 0), posY + (frame == 238 ? 35 : 0), frame, 1, 0);
      canvas.queueSprite(posX2 - 70, posY - 55, 236, 1, 0);
    }
    if ((hopCount > 0) && (!isSinking)) {
      // hopCount 1 and 2 pick sprites 246 and 247.
      canvas.queueSprite(270, 196, 246 + hopCount - 1, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateBubbleSprite()
  {
    frame = 243;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    if (state == 0) {
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if (isFirePressed()) {
          state = 2;
          animId = 3;
          stateTimer = 0;
        } else {
          alive = false;
        }
        bodyFrame = 230;
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      // Reached only because state 1 hands back to state 0 with the timer still at 160. The 20
      // ticks up to 180 keep isSinking set, then clear it along with hopCount.
      if (stateTimer >= 160) {
        stateTimer++;
        if (stateTimer == 180) {
          isSinking = false;
          hopCount = 0;
          stateTimer = 0;
        }
      }
    } else if (state == 1) {
      stateTimer++;
      if (stateTimer == 160) {
        bodyFrame -= 40;  stateBuffer[2] -= 20;
        state = 0;
      }
    }
    // States 2 and 3 step every 5 ticks, then settle in state 1
    if (state >= 2) {
      stateTimer++;
      if (stateTimer == 5) {
        // The first step goes from state 2 to 3 and the second from 3 to 4, which maps to 1. So
        // one activation adds 20 to stateBuffer[2], and state 1 takes those 20 back when it ends
        // at 160.
        stateBuffer[2] += 10;
        state = (short) (state >= 2 ? state + 1 : state);
        state =  state == 4 ? 1 : state;
        stateTimer = 0;
        if (state == 1) {
          isSinking = true;
        }
      }
    }
    // Two ticks into state 1 the body sprite moves up 40 frames, and it moves back down 40 at tick
    // 160. Entering the box in state 0 also resets it to 230.
    if ((state == 1) && (stateTimer == 2)) {
      bodyFrame += 40;
    }
    if (nearScreen) {
      canvas.queueSprite(posX2, posY, frame, 1, 0);
      canvas.queueSprite(posX2 + 13, posY - 13, 242, 1, 0);
      canvas.queueSprite(posX2 + 13, posY - 23, 242, 1, 0);
      canvas.queueSprite(posX2 + 13, posY - 33, 242, 1, 0);
      canvas.queueSprite(posX2 + 13, 167, 242, 1, 0);
      canvas.queueSprite(posX2 + 13, 177, 242, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateBobSprite()
  {
    frame = 239;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    int bobY = 0;
    switch (state) {
    case 0: 
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 2;
          animId = 2;
          stateTimer = 0;
        } else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((posX >= 340)  && (action == 9)) {
        dashing = 0;
        action = 15;
      }
      break;
    default:
      if ((tileBelow == 78) && (action == 9)) {
        action = 8;
        // The player is lifted 8 when action switches to 8.
        posY2 -= 8;
      }
      break;
    }
    if (state == 1) {
      stateTimer++;
      if (stateTimer == 160) {
        state = 0;
        stateTimer = 0;
      }
    }
    // State 2 advances only inside this block, so off screen the rise stalls in state 2.
    if (nearScreen) {
      if (state == 2) {
        // stateTimer << 2 lifts the sprite by 0, 4, 8, 12 and 16 px over five ticks. State 1 then
        // holds it 22 px up.
        bobY = posY - (stateTimer << 2);
        frame = 239;
        stateTimer++;
        if (stateTimer == 5) {
          state = 1;
          stateTimer = 0;
        }
      }
      if (state == 1) {
        frame = 239;
        bobY = posY - 22;
      }
      if (state != 0) {
        canvas.queueGraphicsOp(255, 57, 74, 106, 0);
        canvas.queueGraphicsOp(posX2 + 4 - 8, bobY - 52, 3, 50, 5);
        canvas.queueSprite(posX2, bobY - 50, frame + 2, 1, 0);
      }
      canvas.queueSprite(posX2, posY, frame, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateMovingSprite()
  {
    frame = 248;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    switch (state) {
    case 0: 
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 2;
          animId = 2;
          stateTimer = 0;
        } else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      screenX = 0;
      rowX = 115;
      rowY = 474;
      if ((posX > 448) && (action != 24) && (action != 16)) {
        action = 15;
      }
      break;
    case 1: 
      stateTimer++;
      // screenX steps every second tick, up to 2, so rowX goes 115, 171, 227. State 0 resets all
      // three values every tick.
      if ((stateTimer % 2 == 0) && (screenX < 2)) {
        screenX++;
        rowX += 56;
      }
      if ((posX > 448) && (action != 3) && (action != 1) && (action != 15) && (action != 16)) {
        action = 24;
      }
      if ((action == 24) && (posY2 > 232) && (screenX == 2)) {
        action = 3;
        rowY -= 2;
        rowX += 5;
        stepCount = 6;
      }
      if ((groundType == 1) && (posX > 460) && (screenX >= 2) && (action == 3)) {
        action = 1;
      }
      break;
    default: 
      if (posX > 448) {
        action = 15;
      }
      break;
    }
    // posX2 moves only while near the screen. That is five ticks of +40, then five of +80 (600 px
    // in all), then +75 per tick in state 1.
    if (nearScreen) {
      if (state == 2) {
        frame = 250;
        posX2 += 40;
        stateTimer++;
        if (stateTimer == 5) {
          state = 3;
          stateTimer = 0;
        }
      } else if (state == 3) {
        frame = 251;
        posX2 += 80;
        stateTimer++;
        if (stateTimer == 5) {
          state = 1;
          stateTimer = 0;
        }
      } else if (state == 1) {
        frame = 251;
        posX2 += 75;
      }
      canvas.queueSprite(posX2, posY, frame, 1, 0);
      canvas.queueGraphicsOp(255, 102, 65, 129, 0);
      canvas.queueGraphicsOp(posX2 - 1, posY, 440, 0, 1);
      canvas.queueGraphicsOp(posX2 + 1, posY, 443, 0, 1);
      canvas.queueGraphicsOp(255, 123, 118, 137, 0);
      for (int k = 1; k < 5; k++) {
        canvas.queueGraphicsOp(posX2 + k % 2, posY, 440 + k, 0, 1);
      }
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
    // Drawn even when not near the screen. screenX picks sprite 252 to 254.
    canvas.queueSprite(rowY, rowX, 252 + screenX % 3, 1, 0);
  }
  
  public void updateSlideSprite()
  {
    frame = 255;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    switch (state) {
    case 0: 
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (action != 0)) {
          state = 1;
          animId = 2;
          stateTimer = 0;
        } else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (groundType == 0) {
        action = 15;
      }
      break;
    default: 
      if ((stateTimer >= 4) && (stateTimer <= 76)) {
        frame += 3;
      } else {
        frame += 2;
      }
      // Open during the first ticks, close during the last ones
      if ((action != 15) && (action != 16)) {
        // cameraX moves 4 per tick: from 0 to 32 within 8 ticks, and back down after tick 72.
        if (stateTimer < 8) {
          cameraX = cameraX < 32 ? cameraX + 4 : cameraX;
        } else if (stateTimer > 72) {
          cameraX = cameraX >= 4 ? cameraX - 4 : cameraX;
        }
      }
      if ((groundType == 1) && (action != 15)) {
        // The post-increment compares the old value. The timer counts only while on ground type 1
        // outside action 15, and it resets on the 81st counted tick.
        if (stateTimer++ == 80) {
          state = 0;
          cameraX = 0;
          stateTimer = 0;
        }
      }
      // On ground type 0 before cameraX reaches 32, the player falls.
      if ((groundType == 0) && (cameraX < 32)) {
        action = 15;
      }
    }
    if (nearScreen) {
      // The halves are drawn at 60 + cameraX and 175 - cameraX. At 32 they sit at 92 and 143.
      canvas.queueSprite(60 + cameraX, 354, 282, 1, 0);
      canvas.queueSprite(175 - cameraX, 354, 283, 1, 0);
      canvas.queueSprite(posX2, posY, frame, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateExplosion()
  {
    frame = 264;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    short x = 0;
    short y = 0;
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    switch (state) {
    case 0: 
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 1;
          animId = 3;
          stateTimer = 0;
          cameraY = 0;
        } else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      x = posX2;
      y = posY;
      // The post-increment compares the old value, so the counter runs 1..101 and then 0. Ticks 31
      // to 40 queue the ops, 41 to 49 alternate sprites 278 and 279 every two ticks, and over 60 a
      // clipped sprite scrolls left.
      if (cameraY++ > 100) {
        cameraY = 0;
      }
      if ((cameraY > 30) && (cameraY <= 40)) {
        canvas.queueGraphicsOp(255, 221, 127, 50, 0);
        canvas.queueGraphicsOp(x - 100 + 17, y - 140 + 43, 19, 42, 5);
        canvas.queueGraphicsOp(297, 200, 3, 8, 5);
      }
      if ((cameraY > 40) && (cameraY < 50)) {
        canvas.queueSprite(320, 208, 278 + (cameraY >> 1) % 2, 1, 0);
      }
      if (cameraY > 60) {
        canvas.queueClip(216, 248, 48, 40, 1);
        canvas.queueSprite(315 - cameraY, 288, 284 + (cameraY >> 1) % 2, 1, 0);
        // The clip is reset to the canvas camera at 240 by 320 before anything else is queued, so
        // later sprites are not limited to the small window.
        canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
        if ((posX > 216) && (posX < 264) && 
          (action == 0)) {
          action = 16;
          if (gameMode == 2) {
            playMusic(5, 1);
          }
        }
      }
      break;
    default: 
      x = 327;
      y = 119;
      // The old value is compared, so once past 10 the timer alternates between 11 and 10.
      if (stateTimer++ > 10) {
        stateTimer = 10;
      }
    }
    if (nearScreen) {
      canvas.queueSprite(x, y, frame, 1, 0);
      canvas.queueSprite(327, 119, 271 + state, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateJumpSprite()
  {
    frame = 259;
    int bodySprite = 280;
    int flip = 0;
    short x = 0;
    short y = 0;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    switch (state) {
    case 0: 
      // The box comes from body sprite 280, not frame, because frame changes with cameraMode
      // below.
      if (isPlayerInside(posX2 - canvas.spriteData[280][3], posY - canvas.spriteData[280][4], canvas.spriteData[280][1], canvas.spriteData[280][2])) {
        if ((isFirePressed()) && (deadY < 0)) {
          state = 1;
          animId = 4;
          stateTimer = 0;
        } else {
          alive = false;
        }
        stepCount = 2;
        bodySprite +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (actionKey && fireHeld) {
        bodySprite +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      // cameraMode is read before it steps. 0 to 2 give frame 259, 3 to 5 and 9 to 11 give 260,
      // and 6 to 8 give 259 with flip 4.
      if (cameraMode <= 2) {
        frame = 259;
        flip = 0;
      } else if (((cameraMode > 2) && (cameraMode <= 5)) || (cameraMode > 8)) {
        frame = 260;
        flip = 0;
      } else if ((cameraMode > 5) && (cameraMode <= 8)) {
        frame = 259;
        flip = 4;
      }
      // Idle animation counter cycles through 0..11
     cameraMode = cameraMode > 10 ? 0 : ++cameraMode;
      x = posX2;
      y = posY;
      if (posX > posX2 - 20) {
        // -100, -100 marks deadX and deadY as unset. The first approach seeds them at 235, 165.
        // They then move +2, +10 per tick until deadY is within 10 of posY2, which sets action 19
        // and pushes the player back 20. Activation needs deadY < 0, so it works only before this
        // seeding.
        if ((deadX == -100) && (deadY == -100)) {
          deadX = 235;
          deadY = 165;
        }
        if ((deadY > posY2 - 10) && (deadY < posY2 + 10)) {
          action = 19;
          posX -= 20;
        } else {
          deadX += 2;
          deadY += 10;
        }
      }
      break;
    default: 
      if (stateTimer < 3) {
        // Shift binds looser than minus, so this is (posY - 184) >> 2, not posY - 46. With posY
        // 264 the sprite is drawn at y 20 for three ticks, then at y 40, then at the fixed 184.
        y = (short) (posY - 184 >> 2);
        x = (short) (posX2 - 252 >> 2);
        frame = 261;
        flip = 0;
      } else if (stateTimer < 6) {
        y = (short) (posY - 184 >> 1);
        x = (short) (posX2 - 252 >> 1);
        frame = 262;
        flip = 0;
      } else {
        y = 184;
        x = 252;
        frame = 263;
        flip = 0;
      }
      // The old value is compared, so once past 7 the timer alternates between 8 and 7.
      if (stateTimer++ > 7) {
        stateTimer = 7;
      }
      if ((posX > 344) && (action == 1)) {
        action = 8;
      }
      if ((posY2 < 264) && (action == 8)) {
        action = 0;
      }
      if ((tileBelow == 98) && (action == 0)) {
        action = 7;
      }
      if ((tileBelow == 103) && (action == 7)) {
        action = 0;
      }
    }
    if (nearScreen) {
      canvas.queueSprite(x, y, frame, 1, flip);
      canvas.queueSprite(posX2, posY, bodySprite, 1, 0);
      if (stateTimer < 3) {
        canvas.queueSprite(posX2, posY - 20, 287 + cameraMode % 3, 1, flip);
      }
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }
  
  public void updateFallSprite()
  {
    frame = 273;
    boolean nearScreen = isNearScreen(offsetX, offsetY);
    tileBelow = getTile(posX, posY2 + bodyHeight);
    groundType = getTileType(posX, posY2 + bodyHeight);
    if (state == 0) {
      if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        // Fire activates unless the player is at posX < 125 and posY2 > 240 with action 0, 15 or
        // 6.
        if ((isFirePressed()) && ((posX >= 125) || (posY2 <= 240) || ((action != 0) && (action != 15) && (action != 6)))) {
          // Fire on tiles 32, 33, 40 or 101 neither activates nor clears alive.
          if ((tileBelow != 32) && (tileBelow != 33) && (tileBelow != 40) && (tileBelow != 101))
          {
            state = 1;
            animId = 2;
            stateTimer = 0;
          }
        } else {
          alive = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((posX < 80) && (action == 0) && (posY2 > 180))
      {
        printDebug("setting snoozleAction to FALL_DOWN in inactive JACK !!");
        action = 15;
        dashing = 0;
      }
      if (actionKey && fireHeld) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
    } else {
      if ((stateTimer >= 3) && (stateTimer <= 13)) {
        frame += 3;
      } else {
        frame += 2;
      }
      // The old value is compared, so state 1 lasts 17 ticks.
      if (stateTimer++ == 16) {
        stateTimer = 0;
        state = 0;
        if (posY2 <= 247) {
          action =  groundType == 1 ? 0 : 2;
        }
      }
      if (posY2 <= 247) {
       // Right of x 113 the player rises 7 per tick while below y 190. Between 64 and 113 the
       // player rises 4 per tick while at 152 or lower.
       posY2 =  posY2 > 190 ? posX > 113 ? posY2 - 7 : posY2 : posY2;
       posY2 =  (posX > 64) && (posX <= 113) ? posY2 >= 152 ? posY2 - 4 : posY2 : posY2;
        action =  groundType == 1 ? 0 : 2;
      }
    }
    if ((tileBelow == 40) && (action == 0)) {
      action = 6;
    }
    if ((tileBelow == 34) && (action == 6)) {
      // Leaving action 6 on tile 34 lifts the player 12.
      posY2 -= 12;
      action = 0;
    }
    if (nearScreen) {
      canvas.queueSprite(posX2, posY, frame, 1, 0);
     // This uses the height of frame after the bump.
     canvas.queueSprite(posX2 - 10, posY - canvas.spriteData[frame][2], 270, 1, 0);
    }
    stateBuffer[4] = stateTimer;
    stateBuffer[3] = state;
  }


    public void updateState2() {
        // Frame 266 is the base: +1 blinks in state 0, and +2 or +3 shows during state 1.
        this.frame = 266;
        boolean nearScreen = this.isNearScreen(this.offsetX, this.offsetY);
        this.tileBelow = this.getTile(posX, posY2 + bodyHeight);
        this.groundType = this.getTileType(posX, posY2 + bodyHeight);
        if (this.state == 0) {
            // The box is placed using canvas.spriteData, with columns 3 and 4 as anchor offsets and
            // columns 1 and 2 as width and height.
            if (this.isPlayerInside(this.posX2 - canvas.spriteData[this.frame][3], this.posY - canvas.spriteData[this.frame][4], canvas.spriteData[this.frame][1], canvas.spriteData[this.frame][2])) {
                if (this.isFirePressed()) {
                    this.state = 1;
                    this.animId = 2;
                    this.stateTimer = 0;
                }
                else {
                    // Being inside without fire clears alive; being outside leaves alive as it
                    // was.
                    this.alive = false;
                }
                // animCounter runs 0..21 and is shared static state, and +1 shows while it is
                // above 10, so half of each 22-step cycle. renderSprites also advances it, so
                // calling both speeds the blink.
                this.frame += ((animCounter > 10) ? 1 : 0);
                animCounter = ((animCounter > 20) ? 0 : ++animCounter);
            }
            if (actionKey && fireHeld) {
                this.frame += ((animCounter > 10) ? 1 : 0);
                animCounter = ((animCounter > 20) ? 0 : ++animCounter);
            }
        }
        else {
            // State 1 lasts until stateTimer reaches 80. Timer values 0..3 and 77..79 show frame
            // 268, and 4..76 show 269. Tile (11, 172), column 1 row 21, gets type 1 only for 8..72
            // and type 0 on either side.
            if (this.stateTimer >= 4 && this.stateTimer <= 76) {
                if (this.stateTimer >= 8 && this.stateTimer <= 72) {
                    this.frame += 3;
                    // With debugDraw set this offsets the increment below, holding the timer
                    // inside 8..72.
                    if (this.debugDraw) {
                        --this.stateTimer;
                    }
                    this.setTileType(11, 172, 1);
                }
                else {
                    this.frame += 3;
                    this.setTileType(11, 172, 0);
                }
            }
            else {
                ++this.frame;
                ++this.frame;
                this.setTileType(11, 172, 0);
            }
            // The timer advances only while posX is past 25 or action is not 0.
            if (posX > 25 || action != 0) {
                ++this.stateTimer;
            }
            // At 80 the machine returns to state 0 with the tile type reset to 0.
            if (this.stateTimer == 80) {
                this.state = 0;
                this.setTileType(11, 172, 0);
            }
        }
        if (nearScreen) {
            canvas.queueSprite(this.posX2, this.posY, this.frame, 1, 0);
        }
        // stateBuffer slots 3 and 4 keep state and timer between calls.
        this.stateBuffer[4] = this.stateTimer;
        this.stateBuffer[3] = this.state;
    }

    public void updateMovement() {
        this.groundType = this.getTileType(posX, posY2 + bodyHeight);
        this.tileBelow = this.getTile(posX, posY2 + bodyHeight);
        // tickDivisor: actions in the long list step every 2nd tick, and 19, 25 and 20 to
        // 23 every 4th. Action 2 is also in the list, so it ends at 2.
        int tickDivisor = 1;
        if (action == 2) {
            tickDivisor *= 1;
        }
        if (action == 7 || action == 6 || action == 9 || action == 8 || action == 15 || action == 24 || action == 14 || action == 13 || action == 16 || action == 0 || action == 1 || action == 2) {
            tickDivisor *= 2;
        }
        if (action == 19 || action == 25) {
            tickDivisor *= 4;
        }
        if (action == 20 || action == 21 || action == 22 || action == 23) {
            tickDivisor *= 4;
        }
        if (this.tick % tickDivisor == 0 && !this.crouching) {
            if (action == 14 || action == 25) {
                this.dashing = ((this.dashing < 6) ? (this.dashing + 1) : 0);
            }
            else if (action == 13) {
                this.dashing = ((this.dashing < 5) ? (this.dashing + 1) : 0);
            }
            else if (action == 20 || action == 21 || action == 22 || action == 23) {
                this.dashing = ((this.dashing < 2) ? (this.dashing + 1) : 0);
            }
            else if (action != 15 && action != 24 && action != 3 && action != 2) {
                this.dashing = ((this.dashing < 8) ? (this.dashing + 1) : 0);
            }
            // For 6, 7, 8, 9 and 3 the cycle is cut to 0..4. For example, action 1 wraps 0..8
            // every 2nd tick, so posX moves by moveSpeed once per 18 ticks.
            this.dashing = ((this.dashing > 4 && (action == 7 || action == 6 || action == 9 || action == 8 || action == 3)) ? 0 : this.dashing);
            // Position changes only on the step where dashing wraps to 0, so there is one move per
            // animation cycle.
            if (this.dashing == 0) {
                this.active3 = true;
                switch (action) {
                    case 1:
                    case 17: {
                        posX += this.moveSpeed;
                        break;
                    }
                    case 0: {
                        posX -= this.moveSpeed;
                        break;
                    }
                    case 2: {
                        if (this.groundType != 1) {
                            posY2 += 2;
                        }
                        break;
                    }
                    case 4: {
                        // Sloped moves take their x and y step from columns 6 and 7 of levelData
                        // row stepCount - 1, so stepCount must be at least 1 here; index -1 is not
                        // caught.
                        posX -= levelData[this.stepCount - 1][6];
                        posY2 += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 8:
                    case 22: {
                        posX += levelData[this.stepCount - 1][6];
                        posY2 -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 3:
                    case 6:
                    case 20: {
                        posX -= levelData[this.stepCount - 1][6];
                        posY2 -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 5:
                    case 9:
                    case 23: {
                        posX += levelData[this.stepCount - 1][6];
                        posY2 += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 7:
                    case 21: {
                        posX -= levelData[this.stepCount - 1][6];
                        posY2 += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 13: {
                        posY2 += 2;
                        break;
                    }
                    case 14: {
                        posX -= levelData[this.stepCount - 1][6];
                        posY2 += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 15: {
                        // Falls by fallSpeed each step while the type under the feet is 0, then
                        // switches to landing action 16.
                        if (this.groundType == 0) {
                            posY2 += this.fallSpeed;
                            break;
                        }
                        action = 16;
                        if (gameMode == 2) {
                            playMusic(5, 1);
                        }
                        break;
                    }
                    case 16:
                    case 19: {
                        // This runs whenever dashing wraps to 0 while action is 16 or 19, and each
                        // run takes one from coins2 and 100 from bonusScore2.
                        --this.coins2;
                        this.bonusScore2 -= 100;
                        // Handle based on remaining lives
                        if (this.coins2 > 0) {
                            // Still has lives, restart level
                            clearTitles();
                            screenState = 23;
                            stopMusic();
                            drawTitle();
                            updateInput();
                            canvas.centerOn(0, 0);
                            stopMusic();
                            screenState = 15;
                            setTitles(2);
                            break;
                        }
                        // Game over - show score update
                        clearTitles();
                        screenState = 23;
                        stopMusic();

                        drawTitle();
                        updateInput();
                        canvas.centerOn(0, 0);

                        // menuPage is the running score that checkPhaseEnd adds each stage bonus
                        // to.
                        insertScore(this.menuPage);

                        // Release the images of the level area
                        for (int spriteIndex = this.areaBounds[this.areaId][0]; spriteIndex < this.areaBounds[this.areaId][1]; ++spriteIndex) {
                            canvas.removeSprite(spriteIndex);
                        }
                        if (this.areaId == 0) {
                            for (int spriteIndex = 45; spriteIndex < this.areaBounds[this.areaId][0]; ++spriteIndex) {
                                canvas.removeSprite(spriteIndex);
                            }
                        }
                        this.isEnabled = true;

                        canvas.loadImage(4);

                        // A lastLevel of -1 returns to screen state 0 with coinCount cleared;
                        // otherwise it goes to state 11 with the cursor on column 0.
                        if (lastLevel == -1) {
                            screenState = 0;
                            coinCount = 0;
                            setTitles(1);
                        }
                        else {
                            cursorColumn = 0;
                            screenState = 11;
                            setTitles(3);
                        }
                        stopMusic();
                        break;
                    }
                    case 18:
                    case 24: {
                        posY2 += this.fallSpeed;
                        break;
                    }
                    case 25: {
                        posY2 += this.fallSpeed >> 1;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        if (stage == 0) {
            // Stage 0 follows levelData as a path. When a walker leaves ground, a row with column
            // 3 set hands over the action in column 5; a row without it makes the walker fall
            // unless it is both blocked and crouching.
            if (groundType == 0 && (action == 0 || action == 1)) {
                // A stepCount past the last levelData row throws here and is caught, leaving
                // action unchanged.
                try {
                    if (levelData[stepCount][3] == 1) {
                        action = levelData[stepCount][5];
                        dashing = 0;
                        stepCount++;
                        crouching = false;
                    } else if (!blocked || !crouching) {
                        action = 15;
                        dashing = 0;
                        stepCount++;
                    }
                } catch (Exception ex) {
                }
            } else if (groundType == 1
                    && stepCount > 0
                    && action != 0
                    && action != 1
                    && action != 16
                    && action != 15) {
                // On landing (type 1) from any move other than walking or falling, column 8 of the
                // previous row gives the next action; at step 0 there is no previous row. A row of
                // kind 6 switches for action 5 even without the column 3 flag.
                if (levelData[stepCount - 1][0] == 6 && action == 5) {
                    action = levelData[stepCount - 1][8];
                    dashing = 0;
                }
                else if (levelData[stepCount - 1][3] == 1) {
                    action = levelData[stepCount - 1][8];
                    dashing = 0;
                }
            }
        }
    }

    private void checkPhaseEnd() {
        boolean stageEnded = false;
        if (stage == 0) {
            // Stage 0 ends with a forced climb. Past x 470 with posY2 at 210 or more, action 13 is
            // set and posY2 drops by 1 per call, and the stage ends at 215 or less; from 220 that
            // takes 5 calls.
            if (posX >= 470 && posY2 >= 210) {
                action = 13;
                posY2--;
                if (posY2 <= 215) {
                    stageEnded = true;
                }
            }
        }
        else if (stage == 1) {
            if (posY2 + bodyHeight > 325 && posX < 100 && stage == 1) {
                stageEnded = true;
            }
        }
        else if (stage == 2) {
            if (posX > 490) {
                stageEnded = true;
            }
        }
        else if (stage == 3) {
            if (posX > 546) {
                stageEnded = true;
            }
        }
        else if (stage == 4) {
            if (posX < 80 && posY2 < 200 && this.spriteFrame == 1) {
                stageEnded = true;
                this.finished2 = true;
            }
        }
        else if (stage == 5) {
            if (posX > 540 && posY2 > 200) {
                stageEnded = true;
                this.finished2 = true;
            }
        }
        else if (stage == 6 && posX < 10) {
            stageEnded = true;
            this.finished2 = true;
        }
        if (stageEnded) {
            clearTitles();
            screenState = 23;
            if (gameMode == 2) {
                playMusic(5, 1);
            }
            else if (gameMode == 1) {
                stopMusic();
            }
            drawTitle();
            updateInput();
            System.gc();
            accessRecords((byte)1);
            for (int spriteIndex = this.areaBounds[this.areaId][0]; spriteIndex < this.areaBounds[this.areaId][1]; ++spriteIndex) {
                canvas.removeSprite(spriteIndex);
            }
            if (this.areaId == 0) {
                for (int spriteIndex = 45; spriteIndex < this.areaBounds[this.areaId][0]; ++spriteIndex) {
                    canvas.removeSprite(spriteIndex);
                }
            }
            this.isEnabled = true;
            canvas.loadImage(4);
            // The stage bonus is 1000 plus 100 per remaining coins2, so 3 gives 1300.
            this.bonusScore2 = 1000 + this.coins2 * 100;
            this.menuPage += this.bonusScore2;
            // Stages run in the order 0, 1, 2, 6, 5, 4, 3, and then 7, which ends the sequence.
            if (stage == 0) {
                stage = 1;
            }
            else if (stage == 1) {
                stage = 2;
            }
            else if (stage == 2) {
                stage = 6;
            }
            else if (stage == 3) {
                stage = 7;
            }
            else if (stage == 4) {
                stage = 3;
            }
            else if (stage == 5) {
                stage = 4;
            }
            else if (stage == 6) {
                stage = 5;
            }
            this.difficulty = (byte)stage;
            // Only stage 7 takes this branch. It loads images 290 to 293 and group 5 for screen
            // state 24.
            if (stage > 6) {
                canvas.loadSprites(290, 293);
                canvas.loadImage(5);
                screenState = 24;
                canvas.centerOn(0, 0);
                setTitles(2);
            }
            else {
                // levelFlags has 8 entries (see resetData), which covers stages 0..6 as marked
                // here.
                levelFlags[stage] = 1;
                screenState = 22;
                canvas.centerOn(0, 0);
                setTitles(2);
            }
            // accessRecords runs again after stage, difficulty and levelFlags have been updated.
            accessRecords((byte)1);
        }
    }

    public void render() {
        int playerFrame = 0;
        switch (action) {
            // playerFrame is the sprite frame for the action. Unlisted actions leave playerFrame
            // at 0 and keep the previous blendMode. blendMode 4 goes with the actions that move
            // posX right (1, 17, 5, 8, 9, 22, 23) and with 18.
            case 1:
            case 17: {
                playerFrame = 10 + this.dashing;
                this.blendMode = 4;
                break;
            }
            case 3:
            case 15:
            case 24: {
                playerFrame = 19;
                this.blendMode = 0;
                break;
            }
            case 2: {
                playerFrame = 19;
                this.blendMode = 0;
                break;
            }
            case 0:
            case 4:
            case 6:
            case 7: {
                playerFrame = 10 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 5:
            case 8:
            case 9: {
                playerFrame = 10 + this.dashing;
                this.blendMode = 4;
                break;
            }
            case 13: {
                playerFrame = 32 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 14:
            case 25: {
                playerFrame = 38 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 18: {
                playerFrame = 19;
                this.blendMode = 4;
                break;
            }
            case 19: {
                playerFrame = 31;
                this.blendMode = 0;
                break;
            }
            case 16: {
                playerFrame = 19 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 20:
            case 21: {
                playerFrame = 28 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 22:
            case 23: {
                playerFrame = 28 + this.dashing;
                this.blendMode = 4;
                break;
            }
        }
        if (!this.finished2 && !actionKey) {
            if (this.failed) {
                // Draws inside a 48 by 46 clip at (168, 248), then restores a 240 by 320 clip at
                // the camera position.
                canvas.queueClip(168, 248, 48, 46, 1);
                canvas.queueSprite(posX, posY2, playerFrame, 0, this.blendMode);
                canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
            }
            else {
                canvas.queueSprite(posX, posY2, playerFrame, 0, this.blendMode);
            }
        }
        if (stage == 1) {
            canvas.queueGraphicsOp(0, 17, 17, 68, 0);
            canvas.queueGraphicsOp(0, 299, 100, 40, 5);
            canvas.queueGraphicsOp(0, 173, 170, 141, 0);
            canvas.queueGraphicsOp(0, 296, 100, 8, 5);
            if (this.chaseStarted) {
                // Chase sprites move 5 px left per animTick and bob by 0, 2 or 4 px, so at
                // animTick 10 the first is at x 518. Frames 116..118 cycle with the bob.
                int bob = this.animTick % 3;
                int firstX = 568 - this.animTick * 5;
                canvas.queueSprite(firstX, 335 + bob * 2, 115, 1, 0);
                int secondX = 588 - this.animTick * 5;
                canvas.queueSprite(secondX, 323 + bob * 2, 116 + bob, 1, 0);
                int thirdX = 654 - this.animTick * 5;
                canvas.queueSprite(thirdX, 323 + bob * 2, 116 + bob, 1, 0);
            }
        }
        else if (stage == 4) {
            if (this.lastFrame > 0) {
                canvas.queueSprite(this.hitX, this.hitY, this.lastFrame, 1, 0);
            }
        }
        else if (stage == 2) {
            canvas.queueSprite(this.hitX, this.hitY, this.lastFrame, 1, 0);
            // Image 8 + energy is raised by its own height so its bottom edge meets hitY.
            canvas.queueImage(this.hitX - 2, this.hitY - canvas.images[8 + this.energy].getHeight(), 8 + this.energy, 17, 0);
            canvas.queueSprite(this.bonusScore, this.comboCount, this.hitCount, 1, 0);
        }
        else if (stage == 6) {
            canvas.queueSprite(this.deadX, this.deadY, 286, 1, 0);
        }
    }

    // Maps a delta to one of eight direction codes, 0 pointing up and counting clockwise
    byte directionCode(int dx, final int dy) {
        int code = -1;
        if (dx > 0 && dy > 0) {
            code = 3;
        }
        else if (dx > 0 && dy < 0) {
            code = 1;
        }
        else if (dx < 0 && dy > 0) {
            code = 5;
        }
        else if (dx < 0 && dy < 0) {
            code = 7;
        }
        // A zero delta falls through to code 6, so (0, 0) reads as pointing left.
        if (dx == 0 && dy < 0) {
            code = 0;
        }
        else {
            if (dx == 0 && dy > 0) {
                code = 4;
            }
            else if (dx <= 0 && dy == 0) {
                code = 6;
            }
            else if (dx > 0 && dy == 0) {
                code = 2;
            }
        }
        return (byte)code;
    }

    public void updateScrolling() {
        // Cutscene pan: each enemyTable row 0..3 gives x and y directions scaled to 4 px per call,
        // a call count in column 2 and a done flag in column 3. A row {1, 0, 10, 0} pans 40 px
        // right over 10 calls. After row 3 the cutscene ends.
        if (actionKey && this.isQueued) {
            ++this.hits;
            if (this.enemyTable[this.lastDirection][3] == 0) {
                scrollX += this.enemyTable[this.lastDirection][0] * 4;
                scrollY += this.enemyTable[this.lastDirection][1] * 4;
                this.offsetX += this.enemyTable[this.lastDirection][0] * 4;
                this.offsetY += this.enemyTable[this.lastDirection][1] * 4;
            }
            if (this.hits >= this.enemyTable[this.lastDirection][2]) {
                this.hits = 0;
                this.enemyTable[this.lastDirection][3] = 1;
                ++this.lastDirection;
                if (this.lastDirection > 3) {
                    actionKey = false;
                    this.isQueued = false;
                    setTitles(6);
                }
            }
        }
        else {
            // hudAlpha is cursor speed in 1/256 px and builds only once above 0. It adds
            // frameTick, which drops by 64 per call down to 64, so 256 with 512 gives 768 and then
            // 1216.
            if (this.hudAlpha > 0) {
                this.hudAlpha += this.frameTick;
                this.frameTick -= 64;
                if (this.frameTick < 64) {
                    this.frameTick = 64;
                }
            }
            // The cap of 2048 is 8 px per call after >> 8.
            if (this.hudAlpha > 2048) {
                this.hudAlpha = 2048;
            }
            int trackX = 0;
            int trackY = 0;
            // While falling or dying, the cursor moves toward the feet by a quarter of the gap, at
            // most 48 px per axis, so a 100 px gap moves it 25. clearKeys runs before the key
            // checks below.
            if (action == 15 || action == 16 || action == 19) {
                trackX = posX - this.offsetX >> 2;
                trackY = posY2 + bodyHeight - this.offsetY >> 2;
                if (trackX > 48) {
                    trackX = 48;
                }
                if (trackX < -48) {
                    trackX = -48;
                }
                if (trackY > 48) {
                    trackY = 48;
                }
                if (trackY < -48) {
                    trackY = -48;
                }
                this.clearKeys();
            }
            if (this.isRightPressed() && !this.blockedRight) {
                // The view scrolls only once the cursor is past 120 of the 240 width and the view
                // is short of the right edge. The cursor keeps a 12 px margin.
                scrollX = ((this.offsetX > 120 && scrollX < canvas.levelWidth - 240) ? (scrollX + (this.hudAlpha >> 8)) : scrollX);
                this.offsetX = ((this.offsetX < canvas.levelWidth - 12) ? (this.offsetX + (this.hudAlpha >> 8)) : this.offsetX);
            }
            if (this.isLeftPressed() && !this.airborne) {
                scrollX = ((this.offsetX < canvas.levelWidth - 120 && scrollX > 0) ? (scrollX - (this.hudAlpha >> 8)) : scrollX);
                this.offsetX = ((this.offsetX > 12) ? (this.offsetX - (this.hudAlpha >> 8)) : this.offsetX);
            }
            if (this.isUpPressed() && !this.blockedUp) {
                scrollY = ((this.offsetY < canvas.levelHeight - 160 && scrollY > 0) ? (scrollY - (this.hudAlpha >> 8)) : scrollY);
                this.offsetY = ((this.offsetY > 12) ? (this.offsetY - (this.hudAlpha >> 8)) : this.offsetY);
            }
            if (this.isDownPressed() && !this.blockedDown) {
                // The bottom margin grows from 12 to 60 px while blocked, and offsetY is clamped
                // so a large step cannot pass it.
                final int bottomMargin = this.blocked ? 60 : 12;
                scrollY = ((this.offsetY > 160 && scrollY < canvas.levelHeight - 320) ? (scrollY + (this.hudAlpha >> 8)) : scrollY);
                this.offsetY = ((this.offsetY < canvas.levelHeight - bottomMargin - 1) ? (this.offsetY + (this.hudAlpha >> 8)) : this.offsetY);
                if (this.offsetY > canvas.levelHeight - bottomMargin - 1) {
                    this.offsetY = canvas.levelHeight - bottomMargin - 1;
                }
            }
            // frozen stops only the tracking pull, not the key moves above.
            if (!this.frozen) {
                scrollX += trackX;
                this.offsetX += trackX;
                scrollY += trackY;
                this.offsetY += trackY;
            }
        }
    }

    public void renderSprites() {
        // The target row is stepCount, or the row before it once stepCount is past the last row.
        this.bulletCount = levelData[(this.stepCount > this.pending - 1) ? (this.stepCount - 1) : this.stepCount][1];
        this.bulletTimer = levelData[(this.stepCount > this.pending - 1) ? (this.stepCount - 1) : this.stepCount][2];
        this.lastX = this.offsetX;
        this.coins = this.offsetY;
        this.deltaX = this.bulletCount - this.lastX;
        this.deltaY = this.bulletTimer - this.coins;
        // Direction codes are grouped in pairs: 0-1 give 0, 2-3 give 1, 4-5 give 2 and 6-7 give 3.
        this.direction = this.directionCode(this.deltaX, this.deltaY);
        if (this.direction == 0 || this.direction == 1) {
            this.enemyCount = 0;
        }
        else if (this.direction != 2 && this.direction != 3) {
            if (this.direction != 4 && this.direction != 5) {
                if (this.direction != 6 && this.direction != 7) {
                    this.enemyCount = 4;
                }
                else {
                    this.enemyCount = 3;
                }
            }
            else {
                this.enemyCount = 2;
            }
        }
        else {
            this.enemyCount = 1;
        }
        // With boxDrawn set nothing is drawn, but direction and enemyCount are still refreshed.
        if (this.boxDrawn) {
            return;
        }
        if (this.alive && !this.crouching) {
            canvas.queueSprite(this.offsetX, this.offsetY, 4, 1, 0);
        }
        else if (this.blocked && stage == 0 && this.stepCount < 3 && this.crouching && !this.airborne) {
            int markerY;
            // The marker sits 25 px below the target on step 0 and 25 px above it on later steps.
            if (this.stepCount == 0) {
                markerY = levelData[this.stepCount][2] + 25;
            }
            else {
                markerY = levelData[this.stepCount][2] - 25;
            }
            // random.nextInt() % 3 keeps the sign of nextInt, so the jitter is -2..2 px.
            canvas.queueSprite(levelData[this.stepCount][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
            canvas.queueSprite(levelData[this.stepCount][1] + canvas.spriteData[this.frame][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            canvas.queueSprite(this.offsetX, this.offsetY, 4, 1, 0);
        }
        else {
            canvas.queueSprite(this.offsetX, this.offsetY, 5, 1, 0);
        }
        // Step 5 shows row 8, or row 6 when row 5 has 7 in column 3; past the last row, the row
        // before stepCount.
        int row = (this.stepCount == 5) ? 8 : ((this.stepCount > this.pending - 1) ? (this.stepCount - 1) : this.stepCount);
        if (row == 8 && levelData[5][3] == 7) {
            row = 6;
        }
        if (stage == 0 && !this.blocked && levelData[row][3] == 0) {
            int markerY = (row == 0) ? (levelData[row][2] + 25) : ((row == 4) ? (levelData[row][2] + 5) : (levelData[row][2] - 25));
            if (row == 8) {
                canvas.queueSprite(45 + levelData[row][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
            }
            else if (row == 6) {
                canvas.queueSprite(levelData[row][1] + random.nextInt() % 3, markerY, 1, 1, 0);
            }
            else if (row == 7) {
                canvas.queueSprite(levelData[row][1] - 45 + random.nextInt() % 3, markerY, 1, 1, 0);
            }
            else if (row == 4) {
                canvas.queueSprite(levelData[row][1] - 10 + random.nextInt() % 3, markerY, 1, 1, 0);
            }
            else {
                canvas.queueSprite(levelData[row][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
            }
            if (row == 4) {
                canvas.queueSprite(levelData[row][1] + 5 + canvas.spriteData[65][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            }
            else if (row == 8) {
                canvas.queueSprite(45 + levelData[row][1] + canvas.spriteData[80][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            }
            else if (row == 6) {
                canvas.queueSprite(levelData[row][1] + 25 + canvas.spriteData[this.frame][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            }
            else if (row == 7) {
                canvas.queueSprite(levelData[row][1] + 30 + canvas.spriteData[this.frame][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            }
            else {
                canvas.queueSprite(levelData[row][1] + canvas.spriteData[this.frame][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            }
        }
        // Here the counter wraps to 1, while updateState2 wraps it to 0.
        animCounter = ((animCounter > 20) ? 1 : (++animCounter));
    }

    // Returns the tile at a pixel position: 65534 above the map, 65535 outside it
    private int getTile(int x, int y) {
        // Coordinates are pixels on 8-pixel tiles, so (20, 17) reads column 2, row 2, index 2 + 2
        // * imgWidth. A point left of, right of or below the map gives 65535, and one above it
        // within the width gives 65534.
        if (x >= 0 && x < imgWidth << 3 && y < imgHeight << 3) {
            if (y < 0) {
                return 65534;
            }
            // The & 0xFF keeps tile numbers in 0..255 even when the stored map byte is negative.
            return canvas.mapData[(x >> 3) + (y >> 3) * imgWidth] & 0xFF;
        }
        return 65535;
    }

    private int getTileType(final int x, final int y) {
        final int tile = this.getTile(x, y);
        try {
            // The two out-of-map codes pass through unchanged so callers can tell them from real
            // types. A tile number with no entry in rawBuffer throws and reads as type 0.
            if (tile == 65535 || tile == 65534) {
                return tile;
            }
            return rawBuffer[tile & 0x7FFF];
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private void setTileType(final int x, final int y, final int type) {
        final int tile = this.getTile(x, y);
        try {
            // This changes the type of every tile with that number, not one cell. An index outside
            // rawBuffer throws and the write is dropped.
            rawBuffer[tile & 0x7FFF] = (byte)type;
        }
        catch (Exception ex) {}
    }

    private void resetData() {
        // Restores the default names and zero scores, with only levelFlags entry 0 set.
        playerNames = null;
        scores = null;
        playerNames = new String[] { "JACK", "KATE", "DAVE", "SEAN", "JOHN" };
        scores = new int[] { 0, 0, 0, 0, 0 };
        levelFlags = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 };
    }

    // Game screen: high-score table and name entry, save and load of records, level loading,
    // text drawing with accents, scrolling lists and background music playback.


    private void drawHighScores(int newScoreRank) {
        int scoreX = 100;
        int scoreY = 120;
        try {
            if (newScoreRank == -1) {
                drawText(menuText[9][48][0], 120, 45, 1, 17, 1);
                for (int i = 0; i < playerNames.length; i++) {
                    drawText("" + playerNames[i], scoreX, scoreY + (i * 12), 1, 17, 1);
                    drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                }
            }
            else {
                drawText(menuText[9][52][0], 120, 65, 1, 17, 1);
                if (blinkTick++ > 12) {
                    blinkTick = 0;
                }
                this.handleNameInput();
                for (int i = 0; i < playerNames.length; i++) {
                    if (i != newScoreRank || blinkTick % 4 != 0) {
                        drawText("" + playerNames[i], scoreX, scoreY + (i * 12), 1, 17, 1);
                        drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                    }
                    else {
                        // Blink the character under the cursor
                        final String text = playerNames[newScoreRank];
                        final StringBuffer shownName = new StringBuffer(text);
                        shownName.setCharAt(cursorColumn, ' ');
                        drawText(shownName.toString(), scoreX, scoreY + (i * 12), 1, 17, 1);
                        drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    void handleNameInput() {
        if (isUpPressed()) {
            final StringBuffer sb = new StringBuffer(playerNames[lastLevel]);
            if (sb.charAt(cursorColumn) != 'A') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) - '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'Z');
            }
            playerNames[lastLevel] = new String(sb);
            this.clearKeys();
        }
        else if (isDownPressed()) {
            final StringBuffer sb = new StringBuffer(playerNames[lastLevel]);
            if (sb.charAt(cursorColumn) != 'Z') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) + '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'A');
            }
            playerNames[lastLevel] = new String(sb);
            this.clearKeys();
        }
        else if (isRightPressed()) {
            if (cursorColumn < playerNames[lastLevel].length() - 1) {
                ++cursorColumn;
            }
            this.clearKeys();
        }
        else if (isLeftPressed()) {
            if (cursorColumn > 0) {
                --cursorColumn;
            }
            this.clearKeys();
        }
    }

    private void insertScore(final int newScore) {
        try {
            int[] scoreList = scores;
            final String[] nameList = playerNames;
            for (byte rank = 0; rank < scoreList.length; ++rank) {
                if (scoreList[rank] <= newScore) {
                    for (byte slot = (byte)(scoreList.length - 1); slot > rank; --slot) {
                        scoreList[slot] = scoreList[slot - 1];
                        nameList[slot] = nameList[slot - 1];
                    }
                    lastLevel = rank;
                    scoreList[rank] = newScore;
                    if (newScore <= 0) {
                        lastLevel = -1;
                    }
                    break;
                }
                lastLevel = -1;
            }
        }
        catch (Exception ex) {}
    }

    // 0 loads the saved record, 1 writes it
    public void accessRecords(final byte mode) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("SNOOZLEBERG", true);
            if (mode == 0) {
                if (store.getNumRecords() > 0) {
                    final byte[] record = store.getRecord(1);
                    if (record != null) {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        byte i;
                        for (i = 0; i < scores.length; ++i) {
                            playerNames[i] = dataInputStream.readUTF();
                            scores[i] = dataInputStream.readInt();
                        }
                        for (i = 0; i < levelFlags.length; ++i) {
                            levelFlags[i] = dataInputStream.readByte();
                        }
                        difficulty = dataInputStream.readByte();
                        fireHeld = dataInputStream.readBoolean();
                        menuType = dataInputStream.readInt();
                        dataInputStream.close();
                        byteArrayInputStream.close();
                    }
                }
                else {
                    fireHeld = false;
                }
            }
            else if (mode == 1) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                byte i;
                for (i = 0; i < scores.length; ++i) {
                    dataOutputStream.writeUTF(playerNames[i]);
                    dataOutputStream.writeInt(scores[i]);
                }
                for (i = 0; i < levelFlags.length; ++i) {
                    dataOutputStream.writeByte(levelFlags[i]);
                }
                dataOutputStream.writeByte(difficulty);
                dataOutputStream.writeBoolean(fireHeld);
                dataOutputStream.writeInt(menuType);
                final byte[] record = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                byteArrayOutputStream.close();
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                }
                else {
                    store.setRecord(1, record, 0, record.length);
                }
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    private void loadLevelData(final int levelNumber) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/dat" + levelNumber));
            scrollX = dataInputStream.readShort();
            scrollY = dataInputStream.readShort();
            baseX = dataInputStream.readShort();
            baseY = dataInputStream.readShort();
            dropCount = dataInputStream.readByte();
            final byte enemyTypeCount = dataInputStream.readByte();
            enemyTable = new short[enemyTypeCount][4];
            for (int i = 0; i < enemyTypeCount; ++i) {
                final byte valueCount = dataInputStream.readByte();
                for (int j = 0; j < valueCount; ++j) {
                    enemyTable[i][j] = dataInputStream.readShort();
                }
            }
            this.pending = dataInputStream.readByte();
            levelData = new short[this.pending][11];
            resetX = scrollX;
            resetY = scrollY;
            for (int k = 0; k < this.pending; ++k) {
                final short[] row = levelData[k];
                row[0] = (short)dataInputStream.readByte();
                row[1] = dataInputStream.readShort();
                row[2] = dataInputStream.readShort();
                row[3] = dataInputStream.readShort();
                row[4] = dataInputStream.readShort();
                row[5] = dataInputStream.readShort();
                row[6] = dataInputStream.readShort();
                row[7] = dataInputStream.readShort();
                row[8] = dataInputStream.readShort();
                // Some object types carry two extra values
                if (row[0] == 2 || row[0] == 14 || row[0] == 17 || row[0] == 19 || row[0] == 28) {
                    row[9] = dataInputStream.readShort();
                    row[10] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    public void clearKeys() {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < context.keyStates.length; ++i) {
            context.keyStates[i] = false;
        }
        dirty = false;
    }

    public static void printDebug(final String message) {
        System.out.println(message);
    }

    public char stripAccent(final char c) {
        switch (c) {
            case '\u00C0':
            case '\u00C1':
            case '\u00C4': {
                return 'A';
            }
            case '\u00C7': {
                return 'C';
            }
            case '\u00C8':
            case '\u00C9':
            case '\u00CA':
            case '\u00CB': {
                return 'E';
            }
            case '\u00CC':
            case '\u00CD':
            case '\u00CE':
            case '\u00CF': {
                return 'I';
            }
            case '\u00D1': {
                return 'N';
            }
            case '\u00D2':
            case '\u00D3':
            case '\u00D4':
            case '\u00D6': {
                return 'O';
            }
            case '\u00D9':
            case '\u00DA':
            case '\u00DB':
            case '\u00DC': {
                return 'U';
            }
            default: {
                return '$';
            }
        }
    }

    public int accentKind(final char c) {
        switch (c) {
            case '\u00C0':
            case '\u00C8':
            case '\u00CC':
            case '\u00D2':
            case '\u00D9': {
                return 2;
            }
            case '\u00C1':
            case '\u00C9':
            case '\u00CD':
            case '\u00D3':
            case '\u00DA': {
                return 1;
            }
            case '\u00C4':
            case '\u00CB':
            case '\u00CF':
            case '\u00D6':
            case '\u00DC': {
                return 4;
            }
            case '\u00C7': {
                return 6;
            }
            case '\u00CA':
            case '\u00CE':
            case '\u00D4':
            case '\u00DB': {
                return 3;
            }
            case '\u00D1': {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }

    public void drawText(String text, final int x, final int y, final int sheet, final int anchor, final int font) {
        int penX = x + canvas.camX;
        final int lineY = y + canvas.camY;
        int width = 0;
        int accent = 0;
        final int maxChar = (font == 0) ? 109 : 135;
        switch (anchor) {
            case 36: {
                break;
            }
            case 40: {
                width = this.measureText(text);
                penX -= width;
                break;
            }
            case 17: {
                width = this.measureText(text);
                penX -= width / 2;
                break;
            }
        }
        for (int j = 0; j < text.length(); ++j) {
            accent = 0;
            char c = text.charAt(j);
            if (c == '\u00A1') {
                c = '\u0085';
            }
            else if (c == '\u00BF') {
                c = '\u0086';
            }
            if (c < ' ' || c > maxChar) {
                accent = this.accentKind(c);
                c = this.stripAccent(c);
            }
            int glyphY = lineY;
            // A backslash escape draws a mark glyph, optionally over the following character
            if (c == '\\') {
                accent = 0;
                c = text.charAt(++j);
                if (c < ' ' || c > maxChar) {
                    accent = this.accentKind(c);
                    c = this.stripAccent(c);
                }
                final int mark = c;
                if (c <= 'l') {
                    if (c > 'j') {
                        glyphY += 2;
                    }
                    else if (c > 'i') {
                        glyphY += 5;
                    }
                    else {
                        glyphY -= 9;
                    }
                }
                if (c < 'k') {
                    c = text.charAt(++j);
                    if (c == '\u00A1') {
                        c = '\u0085';
                    }
                    else if (c == '\u00BF') {
                        c = '\u0086';
                    }
                    if (c >= 'a' && c <= 'z' && ((1 << c - 'a' & 0x3F7F055) != 0x0)) {
                        glyphY += 2;
                    }
                    if (c < ' ' || c > maxChar) {
                        accent = this.accentKind(c);
                        c = this.stripAccent(c);
                        if (c == '\u00A1') {
                            c = '\u0085';
                        }
                        else if (c == '\u00BF') {
                            c = '\u0086';
                        }
                    }
                    // The mark is centred on the width of the letter without its accent.
                    this.canvas.queueGlyph(penX + this.charWidths[c - ' '] / 2 - this.charWidths[mark - ' '] / 2, glyphY, mark + 58 - 32, sheet, font);
                    glyphY = lineY;
                }
            }
            int accentBase = 122;
            this.canvas.queueGlyph(penX, glyphY, c, sheet, font);
            if (accent != 0) {
                switch (accent) {
                    case 1: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(penX + 1, glyphY - 9, accentBase + 4, sheet, font);
                            break;
                        }
                        this.canvas.queueGlyph(penX + 2, glyphY - 9, accentBase + 4, sheet, font);
                        break;
                    }
                    case 2: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(penX, glyphY - 9, accentBase + 5, sheet, font);
                            break;
                        }
                        this.canvas.queueGlyph(penX + 1, glyphY - 9, accentBase + 5, sheet, font);
                        break;
                    }
                    case 3: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(penX - 1, glyphY - 9, accentBase + 2, sheet, font);
                            break;
                        }
                        this.canvas.queueGlyph(penX, glyphY - 9, accentBase + 2, sheet, font);
                        break;
                    }
                    case 4: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(penX - 1, glyphY - 10, accentBase + 6, sheet, font);
                            break;
                        }
                        this.canvas.queueGlyph(penX, glyphY - 10, accentBase + 6, sheet, font);
                        break;
                    }
                    case 5: {
                        this.canvas.queueGlyph(penX - 1, glyphY - 9, accentBase + 9, sheet, font);
                        break;
                    }
                    case 6: {
                        this.canvas.queueGlyph(penX + 1, glyphY + 3, accentBase + 4, sheet, font);
                        break;
                    }
                }
            }
            penX += this.charWidths[c - ' '];
        }
    }

    int measureText(final String text) {
        int width = 0;
        final int maxChar = 135;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c >= 'a' && c <= 'j') {
                    continue;
                }
            }
            else if (c == '\u00A1') {
                c = '\u0085';
            }
            else if (c == '\u00BF') {
                c = '\u0086';
            }
            if (c < ' ' || c > maxChar) {
                c = this.stripAccent(c);
            }
            width += this.charWidths[c - ' '];
        }
        return width;
    }

    private void drawScrollingList(String[] lines, int visibleCount, int x, int y, int anchor) {
        int length = lines.length;
        if (length < visibleCount) {
            visibleCount = length;
        }
        boolean upHeld = context.keyStates[1];
        boolean downHeld = context.keyStates[6];
        int visited = 0;
        for (int k = 0; k < menuText[0][coinCount].length; k++) {
            drawText(menuText[0][coinCount][k], 120, 65 + 10 * k, 1, 17, 1);
        }
        int shown = 0;
        for (int row = holdTime / 15; row < length; row++) {
            String line = lines[row];
            visited++;
            if (visited > visibleCount + 1) {
                break;
            }
            // Outside state 7 only "CONTROLS" is highlighted; in it a leading '_' or '*' picks the colour
            if (screenState != 7) {
                if (line.equals("CONTROLS")) {
                    highlight = 1;
                } else {
                    highlight = 0;
                }
            } else if (line.startsWith("_")) {
                highlight = 1;
                line = line.substring(1);
            } else if (line.startsWith("*")) {
                highlight = 0;
                line = line.substring(1);
            }
            drawText(line, 120, y + 12 + row * 15 - holdTime, highlight, 17, 1);
            shown++;
        }
        if (length > visibleCount - 1) {
            holdTime += lastMenu;
            if (holdTime < 0) {
                holdTime = 0;
                lastMenu = 0;
            } else if (holdTime >= (length - visibleCount) * 15) {
                holdTime = (length - visibleCount) * 15;
                lastMenu = 0;
            }
            if (downHeld) {
                lastMenu = 10;
            } else if (upHeld) {
                lastMenu = -10;
            } else if (lastMenu > 0) {
                lastMenu--;
            } else if (lastMenu < 0) {
                lastMenu++;
            }
        }
        // Jittering arrows show that more lines lie above or below
        if (holdTime / 15 > 0) {
            int upArrowX = 120 + (int) (System.currentTimeMillis() % 2L);
            canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 290 - 2, 0, 0, 20);
        }
        if (shown + holdTime / 15 < length) {
            int downArrowX = 135 - (int) (System.currentTimeMillis() % 2L);
            canvas.queueSprite(canvas.camX + downArrowX + 5 - 13, canvas.camY + 290 - 2, 2, 0, 20);
        }
    }

    private static byte[] readBytes(final DataInputStream dataInputStream, final int length) throws IOException {
        final byte[] bytes = new byte[length];
        dataInputStream.readFully(bytes);
        return bytes;
    }

    private byte[] loadResourceBytes(final String path, final int length) {
        byte[] bytes = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            bytes = readBytes(dataInputStream, length);
            dataInputStream.close();
        }
        catch (IOException ex) {}
        return bytes;
    }

    private void updateInput() {
        context.paintFrame();
    }

    void setTitles(final int titleId) {
        try {
            if (titleId == 0) {
                GameScreen.headerText = menuText[9][9][0];
                GameScreen.footerText = "";
            }
            else if (titleId == 1) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = "";
            }
            else if (titleId == 2) {
                GameScreen.headerText = menuText[9][12][0];
                GameScreen.footerText = "";
            }
            else if (titleId == 3) {
                GameScreen.headerText = menuText[9][15][0];
                GameScreen.footerText = "";
            }
            else if (titleId == 6) {
                GameScreen.headerText = "";
                GameScreen.footerText = menuText[9][14][0];
            }
            else if (titleId == 5) {
                GameScreen.headerText = "";
                GameScreen.footerText = menuText[9][10][0];
            }
            else if (titleId == 4) {
                GameScreen.headerText = menuText[9][13][0];
                GameScreen.footerText = "";
            }
            else if (titleId == 7) {
                GameScreen.headerText = menuText[9][0][0];
                GameScreen.footerText = menuText[9][1][0];
            }
            else if (titleId == 8) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = menuText[9][10][0];
            }
            else if (titleId == 10) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = menuText[9][13][0];
            }
        }
        catch (Exception ex) {}
    }

    void clearTitles() {
        GameScreen.headerText = "";
        GameScreen.footerText = "";
    }

    private boolean isUpPressed() {
        return context.keyStates[1];
    }

    private boolean isRightPressed() {
        return context.keyStates[5];
    }

    private boolean isLeftPressed() {
        return context.keyStates[2];
    }

    private boolean isDownPressed() {
        return context.keyStates[6];
    }

    private boolean isFirePressed() {
        return context.keyStates[8];
    }

    public void onHide() {
    }

    public void playMusic(final int musicId, final int loopCount) {
        if (gameMode == 0) {
            return;
        }
        this.stopMusic();
        try {
            (this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/" + musicId + ".mid"), "audio/midi")).realize();
            this.music.setLoopCount(loopCount);
            this.music.start();
            this.musicId = musicId;
        }
        catch (Exception ex) {}
    }

    public void stopMusic() {
        if (gameMode != 0 && this.music != null) {
            try {
                if (this.music.getState() == Player.STARTED) {
                    this.music.stop();
                }
                Thread.sleep(100L);
                this.music.deallocate();
                Thread.sleep(100L);
                this.music.close();
                Thread.sleep(100L);
                this.music = null;
                this.musicId = -1;
                System.gc();
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
    }
}
