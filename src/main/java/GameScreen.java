import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds the game and menu state; runLoop drives one frame per pass until either exit flag is set.
 */
public class GameScreen
{
    int languageIndex = 0;
    boolean languageFromOptions = false;
    int textScroll;
    int textScrollMax;
    boolean canScrollUp = false;
    boolean canScrollDown = false;
    static SceneRenderer canvas;
    private static GameScreen2 context;
    public static int screenState;
    public static int lastScreen;
    public static int dialogSource;
    public static String menuText[][][];
    public static Random random;
    public static int soundMode = 0;
    public static boolean hintsOn;
    boolean upPressed;
    boolean downPressed;
    boolean rightPressed;
    boolean leftPressed;
    boolean firePressed;
    boolean leftSoftPressed;
    boolean backPressed;
    private static int stage;
    private static int scrollX;
    private static int scrollY;
    public int cursorSpeed = 0;
    public final int bufferSize;
    public int cursorAccel;
    private static int walkerX = 0;
    private static int walkerY = 1;
    private static int walkerWidth = 2;
    private static int walkerHeight = 3;
    private static int action = 6;
    public byte moveSpeed;
    public byte fallSpeed;
    public int cursorX;
    public int cursorY;
    public int stepCount;
    public int tileBelow;
    public int groundType;
    boolean walkerStepped;
    byte levelFlags[];
    byte reachedStage;
    private static short mapCols;
    private static short mapRows;
    public byte exitFlag;
    short tick;//counter for animations
    byte lives;
    private static int frameCounter = 0;
    public static byte menuSelection = 0;
    private static int speedLimit = 90;
    private static int menuCenterX = 120;
    byte areaId;
    byte animFrame;
    public static int lineOffset;
    public byte blinkFrame;
    int starBrightness;
    int meteorMaxLength;
    int meteorLength;
    int meteorShade;
    int meteorStepX;
    int meteorStepY;
    int meteorX;
    int meteorY;
    int starX;
    int starY;
    private static byte tileTypes[];
    static boolean introRunning = false;
    short areaSpriteRanges[][];
    boolean levelLoaded;
    byte hintTimer;
    boolean hintShown;
    /**
     * Static, so every object that steps it in a tick advances the same shared counter.
     */
    static byte animCounter; //has to fill up to a certain value to toggle animation
    short objectRow[];
    short stateTimer;
    short state;
    int frame;
    short objectX;
    short objectY;
    short spriteTransform;
    boolean dying;
    boolean walkerHidden;
    boolean isMoving;
    boolean isAttacking;
    boolean hurt;
    byte dyingTicks;
    int animTick;
    boolean chaseStarted;
    boolean failed;
    boolean hit;
    boolean active2;
    int soundId;
    int frameOffset;
    int idleTimer;
    int effectX;
    int effectY;
    int effectFrame;
    int bodySlideY;
    int bounceOffset;
    private boolean goingUp;
    private static int swingClock = 0;
    private static int swingDirection = -1;
    private static int grabState = 0;
    boolean liftStepTaken;
    private static byte moverStop = 1;
    private static byte moverDirection = 1;
    boolean onMover;
    boolean riding;
    boolean moverCanStart;
    private static byte dropperDirection = 1;
    short overlayX;
    short overlayY;
    short dropperStep;
    short overlayFrame;
    boolean touchingDropper;
    boolean dropperNudgeDone;
    int jumperContactTicks;
    boolean climbing;
    boolean inJumperZone;
    int jumperX;
    int jumperY;
    int jumperFrame;
    boolean hasItem;
    boolean onFloater;
    boolean frozen;
    int slideOffsetY;
    boolean inSlideZone;
    int blinkTimer;
    boolean climbFinished;
    int sinkTimer;
    int chainCount;
    boolean effectRunning;
    boolean inSwimZone;
    int rollTicks;
    boolean chargerActive;
    boolean onCharger;
    boolean crashed;
    byte introPath[][];
    byte tickCounter;
    byte introSegment;
    byte introSegmentStep;
    int introDx;
    int introDy;
    boolean introPathDone;
    boolean introFired;
    boolean isExploding;
    boolean introPathStopped;
    boolean inTurretZone;
    byte turretZoneTicks;
    boolean touchingBoss2;
    boolean passingGate;
    byte bobOffset;
    boolean onSpinner;
    boolean isFlipped;
    byte spriteFrame;
    boolean doorTouched;
    int blinkCount;
    int hopCount;
    int sprite245Y;
    boolean isSinking;
    public int movingStep;
    public int movingX;
    public int movingY;
    int slideOffset;
    int explosionTimer;
    byte jumpSpriteTimer;
    int projectileX;
    int projectileY;
    boolean holdTileSwitch;
    int walkFrame;
    boolean walkerWaiting;
    boolean blockedLeft;
    boolean blockedRight;
    boolean blockedUp;
    boolean blockedDown;
    boolean tutorialActive;
    boolean skipFrame;
    byte panRowIndex;
    byte panRowCalls;
    boolean panActive;
    byte targetHovered;
    int targetX;
    int targetY;
    int cursorLastX;
    int cursorLastY;
    int deltaX;
    int deltaY;
    int direction;
    int directionGroup;
    boolean cursorIdle;
    short panRows[][];
    public static byte scoreEntryRank = -1;
    public static int scores[] = {
        0, 0, 0, 0, 0
    };
    public static String playerNames[] = {
        "JACK", "KATE", "DAVE", "SEAN", "JOHN"
    };
    int totalScore;
    int stageBonus;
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
    byte levelRowCount;
    int walkerStartX;
    int walkerStartY;
    int walkerStartAction;
    int startScrollX;
    int startScrollY;
    byte tileBuffer[];
    byte charWidths[];
    int listScrollY;
    int listScrollSpeed;
    int highlight;
    static String headerText = "";
    static String footerText = "";
    static byte fontSize = 1;
    static byte animStep = 1;
    boolean keysDirty;
    Player music;
    int musicId;

    /**
     * context and renderer are static, so building a second GameScreen replaces them for every
     * instance.
     */
    public GameScreen(GameScreen2 gameCanvas, SceneRenderer sceneRenderer)
    {
        bufferSize = 2048;
        cursorAccel = 0;
        moveSpeed = 10;
        fallSpeed = 8;
        stepCount = 0;
        walkerStepped = false;
        levelFlags = new byte[] {
            1, 0, 0, 0, 0, 0, 0, 0
        };
        reachedStage = 0;
        exitFlag = 0;
        lives = 10;
        areaId = 0;
        animFrame = 0;
        blinkFrame = 0;
        starBrightness = 0;
        meteorMaxLength = 8;
        meteorLength = 0;
        meteorShade = 100;
        meteorStepX = 1;
        meteorStepY = 0;
        meteorX = 0;
        meteorY = 0;
        starX = 0;
        starY = 0;
        // Each pair is a start and end, and each end is the next start, so the pairs cover 51 to
        // 290 without gaps.
        areaSpriteRanges = new short[][] {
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
        levelLoaded = false;
        hintTimer = 0;
        hintShown = false;
        objectRow = null;
        stateTimer = 0;
        state = 0;
        frame = 0;
        objectX = 0;
        objectY = 0;
        spriteTransform = 0;
        dying = false;
        walkerHidden = false;
        isMoving = false;
        isAttacking = false;
        hurt = false;
        dyingTicks = 0;
        animTick = 0;
        chaseStarted = false;
        failed = false;
        hit = false;
        active2 = false;
        soundId = 0;
        frameOffset = 0;
        idleTimer = 0;
        effectX = 0;
        effectY = 0;
        effectFrame = 0;
        bodySlideY = 0;
        bounceOffset = 0;
        goingUp = false;
        liftStepTaken = false;
        onMover = false;
        riding = false;
        moverCanStart = true;
        overlayX = 0;
        overlayY = 0;
        dropperStep = 0;
        overlayFrame = 0;
        touchingDropper = false;
        dropperNudgeDone = false;
        jumperContactTicks = 0;
        climbing = false;
        inJumperZone = false;
        jumperX = 0;
        jumperY = 0;
        jumperFrame = 0;
        hasItem = false;
        onFloater = false;
        frozen = false;
        slideOffsetY = 0;
        inSlideZone = false;
        blinkTimer = 0;
        climbFinished = false;
        sinkTimer = 0;
        chainCount = 0;
        effectRunning = false;
        inSwimZone = false;
        rollTicks = 0;
        chargerActive = false;
        onCharger = false;
        crashed = false;
        introPath = new byte[][] {
            {
                -2, 0, 42, 1
            }, {
                -1, -2, 8, 1
            }, {
                0, -1, 15, 1
            }, {
                0, 0, 0, 0
            }
        };
        tickCounter = 0;
        introSegment = 0;
        introSegmentStep = 0;
        introDx = 16;
        introDy = 0;
        introPathDone = false;
        introFired = false;
        isExploding = false;
        introPathStopped = false;
        inTurretZone = false;
        turretZoneTicks = 0;
        touchingBoss2 = false;
        passingGate = false;
        bobOffset = 0;
        onSpinner = false;
        isFlipped = false;
        spriteFrame = 0;
        doorTouched = false;
        blinkCount = 0;
        hopCount = 0;
        sprite245Y = 230;
        isSinking = false;
        movingStep = 0;
        movingX = 474;
        movingY = 115;
        slideOffset = 0;
        explosionTimer = 0;
        jumpSpriteTimer = 0;
        projectileX = -100;
        projectileY = -100;
        holdTileSwitch = false;
        walkFrame = 0;
        walkerWaiting = false;
        blockedLeft = false;
        blockedRight = false;
        blockedUp = false;
        blockedDown = false;
        tutorialActive = false;
        skipFrame = false;
        panRowIndex = 0;
        panRowCalls = 0;
        panActive = false;
        targetHovered = 0;
        cursorIdle = true;
        totalScore = 0;
        stageBonus = 0;
        blinkTick = 0;
        levelRowCount = 0;
        tileBuffer = new byte[] {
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
        };
        charWidths = new byte[] {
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
        };
        listScrollY = 0;
        listScrollSpeed = 0;
        highlight = 0;
        keysDirty = false;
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
            mapCols = datainputstream.readShort();
            mapRows = datainputstream.readShort();
            canvas.mapWidth = mapCols;
            canvas.mapHeight = mapRows;
            // The map size is read in tiles and each tile is 8 pixels, e.g. 40 x 30 tiles gives a
            // level of 320 x 240 pixels.
            canvas.levelWidth = mapCols << 3;
            canvas.levelHeight = mapRows << 3;
            int j = mapCols * mapRows;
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
            repaintNow();
            SceneRenderer.imageCount = 12;
            SceneRenderer.totalBlocks = 7;
            canvas.fontWidthB = 11;
            canvas.fontHeightB = 11;
            canvas.fontWidthA = 11;
            canvas.fontHeightA = 11;
            canvas.fontFrameA = 0;
            context.loadProgress++;
            repaintNow();
            canvas.spriteData = new byte[293][];
            context.loadProgress++;
            repaintNow();
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/pngAtt"));
            canvas.packCount = datainputstream.readShort();
            canvas.frameStarts = new short[canvas.packCount];
            int i = 0;
            for(; i < canvas.packCount; i++)
                canvas.frameStarts[i] = datainputstream.readShort();

            canvas.spriteCount = datainputstream.readShort();
            for(i = 0; i < canvas.spriteCount; i++)
            {
                // Only bytes 1 to 4 of each 5-byte entry are read from the file; byte 0 stays 0
                // here. More than 293 entries in the file throws, the catch swallows it, and every
                // later loading step is skipped.
                canvas.spriteData[i] = new byte[5];
                for(int j = 0; j < 4; j++)
                    canvas.spriteData[i][j + 1] = datainputstream.readByte();

                context.loadProgress++;
                repaintNow();
            }

            datainputstream.close();
            context.loadProgress++;
            repaintNow();
            canvas.allocateArrays();
            context.loadProgress++;
            repaintNow();
            for(i = 0; i < 6; i++)
            {
                canvas.loadImage(i);
                context.loadProgress++;
                repaintNow();
            }
            canvas.loadSprites(0, 28);
            onHide();
            canvas.createBuffer(30, 40);
            loadMenuText();

            random = new Random();
            context.loadProgress++;
            repaintNow();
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
            // Only languageIndex values 0 to 4 add a language letter; any other value keeps the name
            // without one.
            if(languageIndex == 0)
                path = (new StringBuffer()).append(path).append("E").toString();
            else
            if(languageIndex == 4)
                path = (new StringBuffer()).append(path).append("F").toString();
            else
            if(languageIndex == 3)
                path = (new StringBuffer()).append(path).append("I").toString();
            else
            if(languageIndex == 2)
                path = (new StringBuffer()).append(path).append("G").toString();
            else
            if(languageIndex == 1)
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
            repaintNow();
        }
        catch(Exception exception) { }
    }

    public void runLoop()
    {
        // Play begins in screen state 4 with menuSelection taken from languageIndex.
        screenState = 4;
        menuSelection = (byte)languageIndex;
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
                // In soundMode 1 the music is restarted whenever the player exists but is not in
                // the STARTED state, e.g. after the midlet was interrupted.
                if(soundMode == 1 && music != null && music.getState() != Player.STARTED)
                    playMusic(1, -1);
                GameScreen2.frameMillis = 40;
                // key 14 or an interruption leaves for screen state 1, unless key 14 comes while introRunning is set
                if((introRunning || !context.keyStates[14]) && !GameScreen2.midlet.interrupted)
                {
                    if(introRunning && context.keyStates[14])
                    {
                        // Restart at the saved reset point: the scroll returns to startScrollX/startScrollY
                        // and the offsets are placed relative to it, e.g. startScrollX 0, startScrollY 0 gives
                        // cursorX 120 and cursorY 135 (160 - 25).
                        clearKeys();
                        setTitles(6);
                        introRunning = false;
                        panActive = false;
                        scrollX = startScrollX;
                        scrollY = startScrollY;
                        cursorX = scrollX + 120;
                        cursorY = scrollY + 160 - 25;
                        // Only stage 0 with tutorialActive set restarts with all four of these flags
                        // raised; every other restart clears all four.
                        if(stage == 0 && tutorialActive)
                        {
                            blockedLeft = true;
                            blockedRight = true;
                            blockedUp = true;
                            blockedDown = true;
                        } else
                        {
                            blockedLeft = false;
                            blockedRight = false;
                            blockedUp = false;
                            blockedDown = false;
                        }
                        walkerWaiting = false;
                        targetHovered = 0;
                        hintShown = false;
                        panActive = false;
                        hintTimer = 0;
                    }
                } else
                {
                    clearKeys();
                    screenState = 1;
                    menuSelection = 0;
                    setTitles(1);
                    // introRunning survives the return to state 1 only when the exit came from an
                    // interruption; the interruption flag is then cleared so it is acted on once.
                    if(introRunning)
                    {
                        if(GameScreen2.midlet.interrupted)
                            introRunning = true;
                        else
                            introRunning = false;
                    } else
                    {
                        introRunning = false;
                    }
                    GameScreen2.midlet.interrupted = false;
                    listScrollSpeed = 0;
                    stopMusic();
                }
                // update() runs only in screen state 13 and only while levelLoaded is set.
                if(levelLoaded)
                    update();
            } else
            {
                GameScreen2.frameMillis = 50;
                runMenuFrame();
                // exitFlag on this object is checked only outside state 13; context.exitFlag is
                // checked at the top of every frame.
                if(exitFlag == 1)
                    break;
            }
            // The frame counter advances once per loop pass, in every screen state.
            tick = (short)(tick < 65535 ? tick + 1 : 0);
            // startState holds screenState from the start of the frame, so a frame that switches
            // screens skips repaintNow; input is read again only once a frame ends in the same
            // state it began in.
            if(startState == screenState)
                repaintNow();
            // Frame pacing: this spins, yielding, until the frame has taken at least
            // GameScreen2.mode milliseconds from the time taken at the top of the loop. That is 40
            // ms in screen state 13 and 50 ms in every other state. A frame that already ran
            // longer is not shortened.
            while(System.currentTimeMillis() - frameStart < GameScreen2.frameMillis)
                Thread.yield();
        } while(true);
    }

    /**
     * Menu, intro and result screen flow, driven by screenState. menuSelection serves as the menu cursor,
     * and menuText[9] holds shared strings picked by index.
     * Any exception, such as an index past the end of a menuText row, ends this update silently.
     */
    private void updateMenuState()
    {
        try
        {
            upPressed = isUpPressed();
            downPressed = isDownPressed();
            rightPressed = isRightPressed();
            leftPressed = isLeftPressed();
            // Screen 4 counts as a menu here for Up and Down, though runMenuFrame draws it in its own
            // branch.
            boolean isMenuScreen = screenState == 1 || screenState == 2 ||
                screenState == 3 || screenState == 8 || screenState == 0 || screenState == 4;
            firePressed = context.keyStates[Canvas.FIRE];
            leftSoftPressed = context.keyStates[13];
            backPressed = context.keyStates[14];
            if(screenState == 17 || screenState == 18)
            {
                // canScrollUp and canScrollDown are set while the text is drawn in runMenuFrame. Scrolling works only
                // when there is text above or below. textScroll stays within 0..textScrollMax.
                if(upPressed && canScrollUp)
                {
                    if(textScroll > 0)
                        textScroll--;
                    clearKeys();
                } if(downPressed && canScrollDown)
                {
                    if(textScroll < textScrollMax)
                        textScroll++;
                    clearKeys();
                }
            } if(upPressed && isMenuScreen)
            {
                // On every menu screen menuSelection is the highlighted entry, and it wraps: Up on
                // entry 0 jumps to the last row of menuText[screenState]. For a 7-row main menu
                // that is entry 6.
                menuSelection = (byte)(menuSelection > 0 ? menuSelection - 1 : menuText[screenState].length - 1);
                clearKeys();
            } else
            if(downPressed && isMenuScreen)
            {
                // Down on the last row wraps to entry 0. The row count comes from the current
                // screen's menuText, so each screen needs at least one row.
                menuSelection = (byte)(menuSelection < menuText[screenState].length - 1 ? menuSelection + 1 : 0);
                clearKeys();
            }
            if(firePressed  || leftSoftPressed)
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
                    switch(menuSelection)
                    {
                    case 0:
                        screenState = 2;
                        menuSelection = 0;
                        clearTitles();
                        setTitles(8);
                        break;
                    case 1:
                        listScrollY = 0;
                        screenState = 6;
                        setTitles(5);
                        break;
                    case 2:
                        screenState = 11;
                        setTitles(5);
                        break;
                    case 3:
                        menuSelection = 0;
                        screenState = 3;
                        setTitles(8);
                        break;
                    case 4:
                        listScrollY = 0;
                        screenState = 5;
                        setTitles(5);
                        break;
                    case 5:
                        listScrollY = 0;
                        screenState = 7;
                        setTitles(5);
                        break;
                    case 6:
                        menuSelection = 1;
                        screenState = 8;
                        dialogSource = 0;
                        setTitles(1);
                        break;
                    }
                } else
                if(screenState == 1)
                {
                    switch(menuSelection)
                    {
                    case 0:
                        screenState = 13;
                        if(introRunning)
                            setTitles(4);
                        else
                            setTitles(6);
                        GameScreen2.midlet.paused = false;
                        if(soundMode == 1)
                            playMusic(1, -1);
                        break;

                    case 1:
                        soundId = 0;
                        // soundMode cycles 0, 1, 2, 0.
                        soundMode++;
                        if(soundMode > 2)
                            soundMode = 0;
                        break;

                    case 2:
                        hintsOn = !hintsOn;
                        break;

                    case 3:
                        menuSelection = 1;
                        screenState = 8;
                        dialogSource = 1;
                        setTitles(1);
                        break;
                    }
                } else
                if(screenState == 2)
                {
                    // menu entries 3..6 are listed in a different order than the stages
                    if(menuSelection == 3)
                        stage = 6;
                    else
                    if(menuSelection == 6)
                        stage = 3;
                    else
                    if(menuSelection == 4)
                        stage = 5;
                    else
                    if(menuSelection == 5)
                        stage = 4;
                    else
                        stage = menuSelection;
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
                        // screenState is set to 16 before drawTitle and repaintNow, so those
                        // calls run in that state while sprites load. It then becomes 17 for the
                        // intro pages.
                        screenState = 16;
                        drawTitle();
                        repaintNow();
                        canvas.loadSprites(45, 51);
                        textScroll = 0;
                        textScrollMax = 13;
                        canScrollUp = false;
                        canScrollDown = false;
                        refreshView();
                        screenState = 17;
                        setTitles(10);
                    } else
                    {
                        clearTitles();
                        screenState = 16;
                        drawTitle();
                        repaintNow();
                        loadLevel();
                    }
                } else
                if(screenState == 11)
                {
                    screenState = 11;
                    setTitles(5);
                    totalScore = 0;
                    stageBonus = 0;
                    scoreEntryRank = -1;
                } else
                if(screenState == 17)
                {
                    clearTitles();
                    setTitles(10);
                    tick = 0;
                    textScroll = 0;
                    textScrollMax = 14;
                    canScrollUp = false;
                    canScrollDown = false;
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
                    repaintNow();
                    loadLevel();
                } else
                if(screenState == 8)
                {
                    // Screen 8 is a two-entry dialog. menuSelection 0 runs the action for the screen
                    // that opened it, and menuSelection 1 goes back there. dialogSource records the
                    // opener: 0 main menu, 1 screen 1, 2 options, 3 screen 4.
                    if(menuSelection == 0)
                        switch(dialogSource)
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
                            repaintNow();
                            // Frees the current area's sprites, from areaSpriteRanges[areaId][0] up to
                            // but not including [1].
                            for(int i = areaSpriteRanges[areaId][0]; i < areaSpriteRanges[areaId][1]; i++)
                                canvas.removeSprite(i);

                            // Area 0 also frees everything from 45 up to the start of its own
                            // range. This covers the intro sprites loaded by loadSprites(45, 51)
                            // at the stage 0 start.
                            if(areaId == 0)
                            {
                                for(int i = 45; i < areaSpriteRanges[areaId][0]; i++)
                                    canvas.removeSprite(i);

                            }
                            canvas.loadImage(4);
                            insertScore(totalScore);
                            // scoreEntryRank -1 means there is no pending high-score entry, so the flow
                            // goes straight to the main menu. Otherwise the high-score screen
                            // opens with its column cursor reset.
                            if(scoreEntryRank == -1)
                            {
                                screenState = 0;
                                menuSelection = 0;
                                setTitles(1);
                                break;
                            }
                            cursorColumn = 0;
                            screenState = 11;
                            setTitles(3);
                            break;

                        case 2:
                            screenState = 11;
                            menuSelection = 0;
                            resetData();
                            accessRecords((byte)1);
                            clearTitles();
                            setTitles(5);
                            break;

                        case 3:
                            screenState = 14;
                            clearTitles();
                            setTitles(2);
                            soundMode = 1;
                            playMusic(0, 1);
                            break;
                        }
                    else
                    if(menuSelection == 1)
                        switch(dialogSource)
                        {
                        case 0:
                            screenState = 0;
                            menuSelection = 0;
                            setTitles(1);
                            break;

                        case 1:
                            screenState = 1;
                            menuSelection = 0;
                            setTitles(1);
                            break;

                        case 2:
                            screenState = 3;
                            menuSelection = 1;
                            setTitles(8);
                            break;

                        case 3:
                            screenState = 14;
                            menuSelection = 0;
                            clearTitles();
                            setTitles(2);
                            soundMode = 0;
                            break;
                        }
                } else
                if(screenState == 15)
                {
                    clearTitles();
                    screenState = 23;
                    stopMusic();
                    drawTitle();
                    repaintNow();
                    resetState();
                    canvas.centerOn(scrollX, scrollY);
                    // Title set 4 is loaded only when tutorialActive or introRunning is set. The state
                    // becomes 13 either way.
                    if(tutorialActive || introRunning)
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
                    if(menuSelection == 0)
                    {
                        soundMode++;
                        if(soundMode > 2)
                            soundMode = 0;
                    } else
                    if(menuSelection == 1)
                        hintsOn = !hintsOn;
                    else
                    if(menuSelection == 2)
                    {
                        languageFromOptions = true;
                        screenState = 4;
                        // The list opens with the current languageIndex highlighted.
                        menuSelection = (byte)languageIndex;
                    } else
                    {
                        screenState = 8;
                        dialogSource = 2;
                        setTitles(1);
                        menuSelection = 1;
                    }
                } else
                if(screenState == 4)
                {
                    // Text is reloaded only when the selection actually changed.
                    if(languageIndex != menuSelection)
                    {
                        languageIndex = menuSelection;
                        loadMenuText();
                    }
                    accessRecords((byte)1);
                    // languageFromOptions is set only on the path from the options screen (screen 3,
                    // entry 2), which returns to the main menu. The screen 8 path goes to screen
                    // 14 instead.
                    if(languageFromOptions)
                    {
                        screenState = 0;
                        menuSelection = 0;
                        setTitles(1);
                    } else
                    {
                        screenState = 8;
                        dialogSource = 3;
                        menuSelection = 0;
                        clearTitles();
                        setTitles(1);
                    }
                } else
                if(screenState == 22)
                {
                    clearTitles();
                    screenState = 16;
                    drawTitle();
                    repaintNow();
                    loadLevel();
                } else
                if(screenState == 24)
                {
                    insertScore(totalScore);
                    if(scoreEntryRank == -1)
                    {
                        clearTitles();
                        screenState = 23;
                        drawTitle();
                        repaintNow();
                        // Sprites 290 to 292 and image 5 are the ones drawn on screen 24. They are
                        // freed whichever way that screen is left.
                        for(int i = 290; i < 293; i++)
                            canvas.removeSprite(i);

                        canvas.unloadImage(5);
                        screenState = 0;
                        menuSelection = 0;
                        setTitles(1);
                    } else
                    {
                        clearTitles();
                        screenState = 23;
                        drawTitle();
                        repaintNow();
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
                repaintNow();
                loadLevel();
            }
            // Back returns to the main menu except on the listed states. Screen 4 qualifies only
            // when it was opened from the options screen, and screen 11 only when scoreEntryRank is -1.
            if(backPressed && screenState != 24 && screenState != 14 && screenState != 8 && screenState != 1 && screenState != 15 && screenState != 22 && (screenState != 4 || languageFromOptions) && (screenState != 11 || scoreEntryRank == -1) && screenState != 16 && screenState != 20 && screenState != 23 && screenState != 0)
            {
                screenState = 0;
                menuSelection = 0;
                setTitles(1);
                listScrollY = 0;
                listScrollSpeed = 0;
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

    public void runMenuFrame()
    {
        try
        {
            firePressed = context.keyStates[Canvas.FIRE];
            leftSoftPressed = context.keyStates[13];
            backPressed = context.keyStates[14];
            updateMenuState();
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
                drawHighScores(scoreEntryRank);
            else
            if(screenState == 1 || screenState == 2 || screenState == 3 || screenState == 8 || screenState == 0)
                drawMenu(menuText[screenState]);
            else
            if(screenState == 15)
            {
                drawText(menuText[9][32][0], 120, 150, 1, 17, 1);
                drawText((new StringBuffer()).append("").append(lives).toString(), 120, 180, 1, 17, 1);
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
                drawText((new StringBuffer()).append("").append(lives * 100).toString(), 215, 220, 0, 40, 1);
                drawText("-------------------------------------", 25, 230, 0, 36, 1);
                drawText(menuText[9][30][0], 25, 240, 0, 36, 1);
                drawText((new StringBuffer()).append("").append(totalScore).toString(), 215, 240, 0, 40, 1);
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
                // Skips textScroll lines, running through block 33 and then continuing in block 34.
                int k = 33;
                int j = 0;
                for(int i = 0; i < textScroll; i++)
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
                    walkFrame = walkFrame >= 8 ? 0 : walkFrame + 1;

                canvas.queueSprite(185, 150, 10 + walkFrame, 0, 0);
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
                canScrollUp = textScroll != 0;
                // This is true only when the loop stopped for lack of space. Running out of text
                // leaves j equal to the block length.
                canScrollDown = j < menuText[9][k].length;
                if(canScrollUp)
                {
                    // currentTimeMillis() % 2 is 0 or 1, so the arrow shifts by one pixel with the
                    // clock's parity.
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(canScrollDown)
                {
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + (y + 5) - 13, canvas.camY + 310 - 2, 2, 0, 20);
                }
                walkFrame = walkFrame >= 8 ? 0 : walkFrame + 1;
                canvas.queueSprite(185 + walkFrame, 140 - walkFrame - 40, 45, 0, 0);
            } else
            if(screenState == 18)
            {
                // Same scrolling as screen 17, with blocks 35 then 36 and four lines from y = 45.
                int k = 35;
                int j = 0;
                for(int i = 0; i < textScroll; i++)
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
                    walkFrame = walkFrame >= 10 ? 0 : walkFrame + 1;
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
                canScrollUp = textScroll != 0;
                canScrollDown = j < menuText[9][k].length;
                if(canScrollUp)
                {
                    int upArrowX = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(canScrollDown)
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
                // stays changed. soundMode 0 uses entry 2, mode 1 uses entry 5, and mode 2 uses
                // entry 4.
                if(soundMode != 1)
                    word[0][0] = menuText[9][2 + soundMode][0];
                else
                    word[0][0] = menuText[9][5][0];
                word[1][0] = menuText[9][6 + (hintsOn ? 1 : 0)][0];
                for(i = 0; i < menuText[0][3].length; i++)
                    drawText(menuText[0][3][i], 120, 45 + 10 * i, 1, 17, 1);

            } else
            if(screenState == 1)
            {
                y = 107;
                if(soundMode != 1)
                    word[1][0] = menuText[9][2 + soundMode][0];
                else
                    word[1][0] = menuText[9][5][0];
                word[2][0] = menuText[9][6 + (hintsOn ? 1 : 0)][0];
            } if(screenState == 2)
                y = 80;
            else
            if(screenState == 4)
                y = 80;
            if(screenState == 8)
            {
                if(dialogSource == 3)
                {
                    y = 150;
                    canvas.queueImage(canvas.camX + x - 5, canvas.camY + 55, 2, 17, 0);
                } else
                {
                    int textEntry = 0;
                    y = 70;
                    if(dialogSource == 0)
                    {
                        x = menuCenterX;
                        y = 120;
                        textEntry = 22;
                    } else
                    if(dialogSource == 1)
                    {
                        textEntry = 22;
                    } else
                    if(dialogSource == 2)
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
                x = (menuCenterX);
            if(screenState == 2)
            {
                if(blinkFrame++ > 10)
                    blinkFrame = 0;
                byte cursorStage = 0;
                if(menuSelection == 3)
                    cursorStage = 6;
                else
                if(menuSelection == 6)
                    cursorStage = 3;
                else
                if(menuSelection == 4)
                    cursorStage = 5;
                else
                if(menuSelection == 5)
                    cursorStage = 4;
                else
                    cursorStage = menuSelection;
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
                if(menuSelection >= columns - 1)
                    start = columns - 1;
                else
                    end = columns;
            }
            for(i = start; i < end; i++)
            {
                // This local shadows the field of the same name and holds only for the row being
                // drawn.
                boolean selected = i == menuSelection;
                for(int k = 0; k < word[i].length; k++)
                {
                    if(i == menuSelection && k == 0)
                    {
                        // Java's % keeps the sign, so wiggle is -1, 0 or 1. The two arrows jitter
                        // by up to one pixel in opposite directions.
                        int wiggle = (byte)(random.nextInt() % 2);
                        drawText(word[i][k], 120, y + lineOffset, selected ? 1 : 0, 17, 1);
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
                        drawText(word[i][k], 120, y + lineOffset, selected ? 1 : 0, 17, 1);
                    }
                    lineOffset += lineHeight;
                }

                lineOffset += 3;
            }

        }
        catch(Exception e) { }
    }


	public void drawTitle() {
		if (screenState != 23 && screenState != 16 && screenState != 1 && screenState != 15 && (screenState != 8 || dialogSource != 1)) {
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
		if (screenState == 14) {
			canvas.queueImage(canvas.camX, canvas.camY, 3, 20, 0);
			// A new meteor starts only once meteorLength has passed meteorMaxLength and tick is a multiple
			// of 200.
			if (meteorLength++ > meteorMaxLength && tick % 200 == 0) {
				meteorLength = 0;
				// % binds before >>, so nextInt() % 240 >> 1 lies in -119..119 and meteorX in
				// 20..139.
				meteorX = 20 + Math.abs(random.nextInt() % 240 >> 1);
				meteorY = 40 + Math.abs(random.nextInt() % 80);
				meteorStepX = 1;
				meteorStepY = Math.abs(random.nextInt() % 2) == 0 ? 1 : -1;
			}
			if (meteorLength <= meteorMaxLength) {
				for (int i = 0; i < meteorLength; ++i) {
					// The loop runs only when meteorLength is at least 1, so the division is safe;
					// with meteorShade 55 and meteorLength 4, segment 2 gets shade 55 + 2*200/4 =
					// 155.
					int shade = meteorShade + i * (255 - meteorShade) / meteorLength;
					canvas.queueGraphicsOp(255, shade, shade, shade, 0);
					canvas.queueGraphicsOp(meteorX + i * 3 * meteorStepX, meteorY + i * 3 * meteorStepY, 2, 2, 5);
				}
			}
			if ((tick & 8) != 0) {
				starX = Math.abs(random.nextInt() % 240);
				starY = Math.abs(random.nextInt() % 160);
				starBrightness = 0;
			} else {
				// Over the eight ticks with bit 8 clear, the steps are 0, 20, 40, 60, 0, -20, -40,
				// -60, so brightness runs 0, 20, 60, 120, 120, 100, 60, 0 and the colour peaks at
				// 246.
				starBrightness += tick % 8 < 4 ? tick % 8 * 20 : (4 - tick % 8) * 20;
				canvas.queueGraphicsOp(255, 126 + starBrightness, 126 + starBrightness, 126 + starBrightness, 0);
				canvas.queueGraphicsOp(canvas.camX + starX, canvas.camY + starY, 2 + Math.abs(random.nextInt() % 2), 2 + Math.abs(random.nextInt() % 2), 5);
			}
			if (tick % 5 == 0) {
				// walkFrame cycles 0 to 8, moving on every 5 ticks, which selects sprites 10 to
				// 18.
				walkFrame = walkFrame < 8 ? walkFrame + 1 : 0;
			}
			canvas.queueSprite(140, 280, 10 + walkFrame, 0, 4);
		}
	}

	private void loadLevel() {
		try {
			// Each increment moves the loading dots, which cycle on loadProgress % 3.
			++GameScreen2.loadProgress;
			repaintNow();
			levelLoaded = true;
			if (reachedStage < stage) {
				reachedStage = (byte) stage;
			}
			stageBonus = 0;
			++GameScreen2.loadProgress;
			repaintNow();
			// All level data is dropped and collected before any new sprites load, so old and new
			// level data are not held at once.
			panRows = null;
			objectRow = null;
			levelData = null;
			canvas.tileSheet = null;
			canvas.mapData = null;
			tileTypes = null;
			System.gc();
			canvas.unloadImage(4);
			// Sprites of the previously loaded level are removed using areaId, and the new
			// level's range is loaded further down; areaId changes only after that load.
			for (int i = areaSpriteRanges[areaId][0]; i < areaSpriteRanges[areaId][1]; ++i) {
				canvas.removeSprite(i);
				++GameScreen2.loadProgress;
				repaintNow();
			}
			// Shared sprites 28 to 44 are always removed, and only levels 0, 1 and 6 load them
			// again below.
			for (int i = 28; i < 45; ++i) {
				canvas.removeSprite(i);
				++GameScreen2.loadProgress;
				repaintNow();
			}
			if (stage == 2) {
				for (int i = 6; i < 12; ++i) {
					canvas.loadImage(i);
					++GameScreen2.loadProgress;
					repaintNow();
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
			canvas.loadSprites(areaSpriteRanges[stage][0], areaSpriteRanges[stage][1]);
			areaId = (byte) stage;
		} catch (Exception ex) {
		}
		canvas.mapNumber = stage;
		++GameScreen2.loadProgress;
		repaintNow();
		loadTileSheet(canvas.mapNumber);
		// resetState turns on the tutorial only for level 0 with lives 10, so this must be set
		// before resetState is called.
		lives = 10;
		introRunning = true;
		// wait until the display shows the canvas again
		while (!context.isShown()) {
		}
		resetState();
		// resetState leaves the camera centred on 0,0, so this re-centres it on the level's start
		// view.
		canvas.centerOn(scrollX, scrollY);
		screenState = 13;
		if (tutorialActive || introRunning) {
			setTitles(4);
		}
		levelLoaded = true;
	}

	private void resetState() {
		try {
			soundId = 0;
			walkerX = 0;
			walkerY = 0;
			turretZoneTicks = 0;
			sinkTimer = 0;
			effectRunning = false;
			inSwimZone = false;
			introPathStopped = false;
			chargerActive = false;
			doorTouched = false;
			hasItem = false;
			passingGate = false;
			bobOffset = 0;
			onSpinner = false;
			isFlipped = false;
			isExploding = false;
			spriteFrame = 0;
			blinkCount = 0;
			movingStep = 0;
			sprite245Y = 230;
			hopCount = 0;
			isSinking = false;
			++GameScreen2.loadProgress;
			repaintNow();
			// The byte index limits this to 127 collectibles.
			for (byte i = 0; i < introPath.length; ++i) {
				introPath[i][3] = 1;
			}
			tickCounter = 0;
			introSegment = 0;
			introSegmentStep = 0;
			introDx = 0;
			introDy = 0;
			introPathDone = false;
			introFired = false;
			climbFinished = false;
			blinkTimer = 0;
			slideOffsetY = 0;
			inSlideZone = false;
			projectileX = -100;
			projectileY = -100;
			hintShown = false;
			hintTimer = 0;
			++GameScreen2.loadProgress;
			repaintNow();
			panRowIndex = 0;
			panRowCalls = 0;
			panActive = false;
			slideOffset = 0;
			targetHovered = 0;
			touchingDropper = false;
			moverCanStart = true;
			failed = false;
			chaseStarted = false;
			animTick = 0;
			int dataSize = 0;
			jumperContactTicks = 0;
			climbing = false;
			dropperDirection = 1;
			onMover = false;
			riding = false;
			swingDirection = -1;
			swingClock = 0;
			grabState = 0;
			walkerHidden = false;
			dying = false;
			isMoving = false;
			dyingTicks = 0;
			moverStop = 1;
			moverDirection = 1;
			onMover = false;
			riding = false;
			stepCount = 0;
			++GameScreen2.loadProgress;
			repaintNow();
			if (stage == 0 && lives == 10) {
				tutorialActive = true;
				blockedLeft = true;
				blockedRight = true;
				blockedUp = true;
				blockedDown = true;
				walkerWaiting = false;
				hintShown = true;
			} else {
				blockedLeft = false;
				blockedRight = false;
				blockedUp = false;
				blockedDown = false;
				tutorialActive = false;
				hintShown = true;
				walkerWaiting = false;
			}
			// Input stays locked during the data load, so update skips movement and isCursorInside
			// reports no hit.
			introRunning = true;
			loadLevelData(canvas.mapNumber);
			scrollX = startScrollX;
			scrollY = startScrollY;
			walkerX = walkerStartX;
			walkerY = walkerStartY;
			action = walkerStartAction;
			walkerWidth = 24;
			walkerHeight = 24;
			// The target sits at the horizontal centre of the 240 wide view and 25 pixels above
			// its vertical middle; scrollX 100 gives cursorX 220.
			cursorX = scrollX + 120;
			cursorY = scrollY + 160 - 25;
			++GameScreen2.loadProgress;
			repaintNow();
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
				tileTypes = loadResourceBytes("/alt" + canvas.mapNumber, dataSize);
			} catch (Exception ex) {
			}
			++GameScreen2.loadProgress;
			repaintNow();
			if (tutorialActive || introRunning) {
				setTitles(4);
			}
			canvas.camX = 0;
			canvas.camY = 0;
			canvas.centerOn(0, 0);
			if (soundMode == 1) {
				playMusic(1, -1);
			}
			// The loader is marked idle only when no exception was thrown above.
			GameScreen2.midlet.paused = false;
		} catch (Exception ex) {
		}
	}

	public final void update() {
		// checkPhaseEnd runs even on skipped frames, and skipFrame is cleared afterwards, so a
		// skip lasts a single frame.
		checkPhaseEnd();
		if (!skipFrame) {
			updateScrolling();
			if (!introRunning) {
				updateMovement();
			}
			canvas.scrollTo(scrollX, scrollY);
			drawObjects();
			drawWalker();
			renderSprites();
		}
		skipFrame = false;
		cursorIdle = true;
		walkerStepped = false;
		// These labels are compared by reference, so they match only when they hold the very
		// String object taken from texts.
		if (footerText == menuText[9][14][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 7, 1, 0);
		} else if (headerText == menuText[9][13][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 8, 1, 0);
		}
		if (tutorialActive && tick % 20 > 10) {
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
			objectRow = levelData[i];
			stateTimer = objectRow[4];
			state = objectRow[3];
			objectX = objectRow[1];
			objectY = objectRow[2];
			switch (objectRow[0]) {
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
				updateTileSwitch();
				break;
			default:
				break;
			}
		}
		// A queued sound plays once, and only in sound mode 2.
		if (soundId != 0 && soundMode == 2) {
			playMusic(soundId, 1);
			soundId = 0;
		}
		if (walkerWaiting && targetHovered == 1 && tick % 20 < 10) {
			canvas.queueSprite(cursorX, cursorY - 30, 46, 1, 0);
		}
		if (hintShown) {
			panActive = false;
			// Outside level 0 the hint is dropped at once when hints are off; on level 0 it always
			// stays for about 50 frames.
			if (!hintsOn && stage != 0) {
				panActive = true;
				hintTimer = 0;
				hintShown = false;
			} else {
				if (hintTimer++ > 50) {
					panActive = true;
					hintTimer = 0;
					hintShown = false;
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

	public boolean isWalkerNear(int x, int y, int width, int height) {
		int px = walkerX;
		// Hits are tested at the player's feet (walkerY + walkerHeight), with a 20 pixel margin
		// around the rectangle.
		int py = walkerY + walkerHeight;
		return px > x - 20 && x + width + 20 > px && py > y - 20 && y + height + 20 > py;
	}

	public boolean isCursorInside(int x, int y, int width, int height) {
		if (introRunning) {
			return false;
		}
		// There are 4 pixels of slack horizontally but none vertically, and no hit at all while
		// input is locked.
		return cursorX > x - 4 && cursorX < x + width + 4 && cursorY > y && cursorY < y + height;
	}

	private boolean collides(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight, int unused) {
		if (!isWalkerNear(x, y, width, height)) {
			return false;
		}
		return x + width > otherX && otherX + otherWidth > x && y + height > otherY && otherY + otherHeight > y;
	}

	int activationSound(int type) {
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
    if ((objectRow[0] >= levelOffsets[stage]) && (objectRow[0] < levelOffsets[stage+1])) { 
        boolean isOnScreen = isNearScreen(cursorX, cursorY);
        if (walkerStepped) {
                    tileBelow = getTile(walkerX, walkerY + walkerHeight);
                    groundType = getTileType(walkerX, walkerY + walkerHeight);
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
                            if (stepCount == (objectRow[0] - levelOffsets[stage]))  {
                                if ((objectRow[0] == 9) && (action != 15)) {
                                    action = 24;// start climb
                                }else if ((!onSpinner) && (objectRow[0] != 13) && (objectRow[0] != 17) && (!touchingDropper)) {
                                    action = 15;
                                }
                            }
                        }
                        else if ((groundType == 1) && (action != 0) && (action != 1) && (action != 16) && (stepCount == (objectRow[0] - levelOffsets[stage]) - 1) && (stepCount != (13 - levelOffsets[stage])) && (action != 15)) {
                                if (!isMoving) {
                                    action = levelData[stepCount - 1][8];
                        }
                    }
                }
        }
        switch (objectRow[0]) {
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
            canvas.queueSprite(objectX - 38, objectY + 21, frame, 1, 0);
            canvas.queueSprite(objectX - 38, objectY + 32, frame, 1, 0);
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
            // While tutorialActive is set, only the object whose id equals stepCount reacts to fire.
            if ((((tutorialActive) && (stepCount == objectRow[0])) || (!tutorialActive)) 
                && (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2] ))) {
                if ((stage == 0)
                    && ((stepCount == 2 ) || (objectX != levelData[2][1]))
                    && ((stepCount != 2 ) || (targetHovered == 1))) {
                        state = 1;
                        stateTimer = 0;
                        animCounter = 0;
                        idleTimer = 0;
                        soundId = activationSound( objectRow[3]);
                } else {
                    state = 1;
                        soundId = activationSound(objectRow[3]);
                        stateTimer = 0;
                }
                if ((stage == 0) && ((stepCount == 0)|| (stepCount == 2))) {
                    blockedLeft = false;
                    blockedRight = false;
                    blockedUp = false;
                    blockedDown = false;
                    walkerWaiting = false;
                    targetHovered = 0;
                    if (stepCount == 2) {
                        tutorialActive = false;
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
            if (((objectRow[0] != 2) && (objectRow[0] != 25) && (objectRow[0] != 28) && (objectRow[0] != 17) && (objectRow[0] != 19) && (objectRow[0] != 14) && ((action != 21) || (objectRow[0] != 0)))
                && (++stateTimer == 80)) {
                state = 0; //inactive
                
                if ((stage == 1) && (objectRow[0] == 14)) {
                    for (int y = 8*35; y < 8*36; y+= 8) {
                         for (int x = 8*21; x < 8*25; x+= 8) {
                            setTileType(x, y, 1);
                         }
                    }
                }  
            }
        }
        if (state == 0) {
            if ((isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2] ))) {//inside the objects area
                if (((stepCount == 0) && (objectX == levelData[0][1])) ||
                    ((stepCount == 2) && (objectX == levelData[2][1]))){
                    if (tutorialActive) {
                        blockedLeft = true;
                        blockedRight = true;
                        blockedUp = true;
                        blockedDown = true;
                    }
                    if (!introRunning) {
                        targetHovered = 1;
                    }
                }
                
                cursorIdle = false;
                //step to the next frame once the counter passes 10, wrapping after 20
                frame += (animCounter > 10)? 1 : 0;
                animCounter = (animCounter > 20)? 1 : ++animCounter;
                if (stepCount == objectRow[0]) {
                    clearKeys();
                }
            }
                      
            if (isOnScreen) {
                canvas.queueSprite(objectX, objectY, frame, 1, 0);
            }
            

            if (!walkerWaiting) {
                if (introRunning && ((stage == 0) || (hintsOn))) {
                    frame += (animCounter > 10)? 1 : 0;
                    animCounter = (animCounter > 20)? 1 : ++animCounter;
                    canvas.queueSprite(objectX, objectY, frame, 1, 0);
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
            if ((objectRow[0] != 2) && (objectRow[0] != 17) && (objectRow[0] != 19) && (objectRow[0] != 28)) {
                // Active frames sit two after the idle ones. Id 0 adds one more, so 47 becomes 50.
                frame +=2;
            }
            if (objectRow[0] == 0){
                frame ++;
            }

            // In state 1 the object moves each tick by the velocity in objectRow[9] and [10].
            objectX += objectRow[9];
            objectY += objectRow[10];
        }      
        if (isOnScreen) {
            if (objectX != levelData[2][1]) {
            canvas.queueSprite(objectX, objectY, frame, 1, 0);
            }
            if (objectRow[0] == 28) {
                canvas.queueSprite(objectX + 20, objectY + 0, 182, 1, 0);
            }
        }

        if (objectRow[0] == 34){
            // The object's box loses its top 10 px. The player box is 5 by 5, just left of walkerX at
            // walkerY.
            if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
                walkerX - 5, walkerY, 5, 5, 34)) {
                hurt = true;
                if (state == 0) {
                    action = 16;
                    if (soundMode == 2) {
                        playMusic(5, 1);
                    }
                }
            }
        }

        if (objectRow[0] == 28){
            if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
                walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 28)) {
                hit = true;
            } else {
                hit = false;
            }
        }

        if (objectRow[0] == 19){
            // This is a fixed box at x 224, y 38, 8 px high. Only step 4 with the object active
            // advances the step.
            if (collides(28 * 8, 152/4, canvas.spriteData[frame][1], 8, 
                 walkerX-10, walkerY + walkerHeight-10, 10, 10, 19)){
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

        if (objectRow[0] == 17){
            //narrow hit box: a quarter of the sprite width
            if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4]  ,
                canvas.spriteData[frame][1]>>2, canvas.spriteData[frame][2] , walkerX - 5, walkerY + walkerHeight-10, 5,10, 17)) {
                if ((action != 8) && (stepCount == (17 - levelOffsets[stage]))) {
                    action = levelData[stepCount][5];
                    stepCount++;
                    isMoving = true;
                }
            }
            // At the step for id 17, ground type 0 past x 315 sets action 15.
            if ((groundType == 0) && (stepCount == 17 - levelOffsets[stage]) && (walkerX > 315)){
                action = 15;
            }
        }
        if ((tileBelow == 21) && (stepCount == (18 - levelOffsets[stage])) && (action == 8) && (isMoving)) {
            isMoving = false;
        }
        if ((objectRow[0] == 9) && (action != 3)) {

            if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
                walkerX-walkerWidth, walkerY + walkerHeight-10, 32, 10, 9)) {
                if (state == 1) {
                    action = levelData[stepCount][5];
                    stepCount++;  //progress next in flow
                    soundId = 4;
                } else if ((walkerY > 190) && (action == 24)) {
                    action = 15;
                }
            }
        }
        else if ((objectRow[0] == 12)  && (action != 6)) {
        if (collides(198, 128, 6, 8, 
            walkerX, walkerY + walkerHeight-8, 6, 8, 12) && (state == 1) && (stepCount == 3)) {
                    action = levelData[stepCount][5];
                    stepCount++;
                    hurt = true;
                }
        } else if (objectRow[0] == 13) {
            if (dying) {
                dyingTicks++;
            }
            if ((dyingTicks == 30) && (dying)) {
                walkerHidden = true;
            }
            // dyingTicks is a byte; it only counts while dying and is reset at 121, so it stays
            // below the byte limit of 127.
            if (dyingTicks > 120) {
                dyingTicks = 0;
                walkerHidden = false;
                dying = false;
                action = levelData[stepCount][5];
                stepCount++;
            }
            // The camera pans only while dyingTicks is 100 to 109, ten steps, and scroll and
            // offset move together. Example: 100 px away gives 25 per step, while 400 px gives 100
            // and is clamped to 48.
            if ((dyingTicks > 99) && (dyingTicks < 110)){
                //scroll towards the player, at most 48 per step
                int dx = (walkerX - cursorX) >> 2;
                int dy = (walkerY+walkerHeight - cursorY) >> 2;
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
                cursorX += dx;
                scrollY += dy;
                cursorY += dy;
            
                clearKeys();
            }
            // At count 99 the player is moved to one of two fixed spots, chosen by the state saved
            // in objectRow[3] on the previous update.
            if ((objectRow[3] == 1) && (dyingTicks == 99)) {
                walkerX = 190;
                walkerY = 218;
            } else if ((objectRow[3] == 0) && (dyingTicks == 99)) {
                walkerX = 440;
                walkerY = 218;
            }
        } else if (objectRow[0] == 14) {
            if ((walkerStepped) && (tileBelow == 106) && (action == 14) && (walkerX < 250)){
                if (objectRow[3] == 1) {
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
                    if (walkerY > 260) {
                        action = levelData[stepCount][5];
                        stepCount++;
                    }
                } else {
                    action = 15;
                    failed = true;
                }
            }
            if ((collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
            walkerX, walkerY + walkerHeight-10, 8, 10, 14)) && (state == 1)) {
                hurt = true;
            } else if (stepCount > 4){
                hurt = false;
            }
            if ((walkerY + walkerHeight > 290) && (!chaseStarted) && (action != 7)) {
                chaseStarted = true;
            }
            if (chaseStarted) {
                // The box starts at x 648 (8*71 + 80) and reaches 148 after 100 ticks.
                animTick++;
                //hit box moving left by 5 per tick
                if (collides(8 * 71 - animTick*5 + 80, 8* 33 + 6, 20, 40, 
                    walkerX- (walkerWidth>>1), walkerY, 32, 20, 14) && (action != 19)) {
                        // Once action is 19 the test above can no longer fire. The player is
                        // pushed 20 down and 10 left.
                        action = 19;
                        walkerY += 20;
                        walkerX -= 10;
                        walkFrame = 1;
                    }
                }
            }
            if (((hurt) && (stage == 1)) && (collides(176, 118, 24, 4, 
                walkerX, walkerY + walkerHeight-4, 4, 4, 12)) &&(!dying)) {
                    hurt = false;
                    // Requires stepCount of at least 1; the step before the current one supplies
                    // the action.
                    action = levelData[stepCount-1][8];
                    dying = true;
            }
            if ((stage == 1) && 
                ((tileBelow == 13) || (tileBelow == 14) || (tileBelow == 116) || (tileBelow == 40) || (tileBelow == 115))) {
                action = 7; //stop
                objectRow[6] = 6;
                objectRow[7] = 3;
            }
            // Timer and state are saved back into the object's buffer on every update; later reads
            // of objectRow[3] see this value.
            objectRow[4] = stateTimer;
            objectRow[3] = state;
 
            if (((stage == 0)
            && (((levelData[0][3] == 0) && (stepCount == 0))
            || ((levelData[1][3] == 0) && (stepCount == 1))
            || ((levelData[2][3] == 0) && (stepCount == 2))))
                && ((tutorialActive) && (!walkerWaiting) && (action == 0))) {
                // Three fixed crouch spots for steps 0 to 2: 15x15 at (340, 45), 15x15 at (280,
                // 80) and 12x12 at (185, 70).
                if ((collides(340, 45, 15, 15, walkerX - 5, walkerY + walkerHeight-5, 5, 5, 0))
                    ||  (collides(8*35, 8*10, 15, 15, walkerX - 5, walkerY + walkerHeight-5, 5, 5, 1))
                    ||  (collides(23*8+1, 8*8+6, 12, 12, walkerX - 5, walkerY + walkerHeight-5, 5, 5, 2))) {
                        walkerWaiting = true;
                        blockedLeft = false;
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
        spriteTransform = 0;


        if (state == 0){//inactive
            if ((isFirePressed()) &&
                ((((stepCount == 1) && (walkerWaiting) && (tutorialActive)) || (!tutorialActive))) &&
                (isCursorInside(objectRow[1] - canvas.spriteData[51][3], objectRow[2] - canvas.spriteData[51][4], canvas.spriteData[51][1], canvas.spriteData[51][2]))) {
                state = 2;
                stateTimer = 5;
                animCounter = 0;
                idleTimer = 0;
                soundId = 2;

                if (stepCount == 1) {
                    blockedLeft = false;
                    blockedRight = false;
                    blockedUp = false;
                    blockedDown = false;
                    walkerWaiting = false;
                    targetHovered = 0;
                }
                effectX = objectRow[1];
                effectY = objectRow[2] - canvas.spriteData[51][4];
                effectFrame = 55;
            }
        }
        else if (state == 2){
            stateTimer--; 
            effectFrame = 56;
            effectY--;
            if (stateTimer == 0) {
                state = 3;
                stateTimer = 5;
            }
        }
        else if (state == 3){
            stateTimer--; 
            effectFrame = 57;
            effectY-=3;
            if (stateTimer == 0) {
                state = 1; //active
                stateTimer = 100;
                // Across states 2 and 3 the effect rises 5 + 15 px, plus 8 here, so it ends 28
                // above its start.
                effectY -= 8;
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
            if (isCursorInside(objectRow[1] - canvas.spriteData[51][3], objectRow[2] - canvas.spriteData[51][4], canvas.spriteData[51][1], canvas.spriteData[51][2] )) {//inside the objects area
                
                if (stepCount == 1){
                    if (tutorialActive) {
                        blockedLeft = true;
                        blockedRight = true;
                        blockedUp = true;
                        blockedDown = true;
                    }
                    if (!introRunning) {
                        targetHovered = 1;
                    }

                    clearKeys();
                }

                cursorIdle = false;
                // tick % 8 above 4 means 5, 6 or 7, so the alternate frame shows three ticks in
                // eight.
                if ((tick % 8) > 4) {
                    if (!tutorialActive) {
                        frame = 52;
                    } else {
                        frame = 51;
                    }
                } else {
                    frame = 51;
                }

            }
            if (introRunning) {
                if (((!cursorIdle) && (animCounter> 8) && (idleTimer == 0) && (stepCount <= 1)) || ((idleTimer> 8) && (stepCount == 1) )){
                    frame = 52;
                }
                else if (tutorialActive) frame = 51;
            }
            if ((stepCount == 1) && (walkerWaiting) && (tutorialActive)) {
                if (idleTimer > 4) {
                    frame = 52;
                }
                else{
                    frame = 51;
                }
            }
            if ((stepCount == 1) && (walkerWaiting)) {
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
        canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);
        if (state != 0) {
            canvas.queueSprite(effectX, effectY, effectFrame, 1, 0);
            // This fires once walkerY exceeds the effect's y while at step 2.
            if ((walkerY > effectY) && (stepCount == 2) && (action == 0)){
                action = 16;
                if (soundMode == 2) {
                    playMusic(5, 1);
                }
                printDebug("setting snoozleAction to die in riund chimney !!");
            }
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }//updateDiving


    private void updateFlyer() {
        frame = 62;
        spriteTransform = 0;
        // Actions 1 and 9 slide the object left 15 px a tick until x is -200 or less, keeping it
        // 15 below walkerY. While this runs, the state branches are skipped.
        if ((((action == 1) || (action == 9)) && (objectRow[1] > -200))) {
            objectRow[1] -= 15;
            objectRow[2] = (short) (walkerY + 15);
        } else if (state == 0) {
            if ((isFirePressed()) &&
                (isCursorInside(objectRow[1] - canvas.spriteData[62][3], objectRow[2] - canvas.spriteData[62][4], canvas.spriteData[62][1], canvas.spriteData[62][2]))
                && (walkerX >= 71)) {
                animCounter = 0;
                state = 1;
                soundId = 2;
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
            if ((isCursorInside(objectRow[1] - canvas.spriteData[62][3], objectRow[2] - canvas.spriteData[62][4], canvas.spriteData[62][1], canvas.spriteData[62][2]))) {
                cursorIdle = false;
                
                if (stepCount == 3){
                    clearKeys();
                }

                // The ternary binds loosest and cursorIdle was just set false, so the first operand is
                // always false and this adds 1 exactly when animCounter is above 8.
                frame += ((!introRunning) && (cursorIdle)) || (animCounter <= 8)? 0 : 1;
            }
            if (introRunning) {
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
            canvas.queueSprite(walkerX + 5, walkerY + 15, frame, 1, 0);
        } else if (action == 1) {
            canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 3);
        } else {
            canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    /**
     * State 0 is idle, state 2 lasts two ticks, and state 1 is active for 80 ticks unless action
     * 23 holds it.
     */
    private void updateSpitter() {
        frame = 0;
        int bodyFrame = 69;
        spriteTransform = 0;
         if (state == 0) {//"inactive"
            bodySlideY = 0;
            // Fires only when the player is at x 64 or more and y 140 or less away from step 4, or
            // at step 4 with x below 64.
            if ((isFirePressed()) && (tileBelow != 110)
                && (isCursorInside(objectRow[1] - canvas.spriteData[65][3], objectRow[2] - canvas.spriteData[65][4], canvas.spriteData[65][1], canvas.spriteData[65][2]))
                && (((walkerX >= 64) && (walkerY <= 140) && (stepCount != 4)) 
                || ((stepCount == 4) && (walkerX < 64)))) {
                soundId = 3;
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
            bodySlideY+=10;
        }
        else if (state == 1){
            // The body slides down 10 px a tick, capped at 300 below its start.
            bodySlideY = (bodySlideY < 300)? bodySlideY+10 : bodySlideY;
            if (--stateTimer == 0) {
                if (action != 23) {
                    state = 0;//inactive
                        setTileType(66, 168, 1);
                        bodySlideY = 0;//reset
                    }
                }
            }

        if (state == 0){//"inactive"
            if ((introRunning) && (animCounter > 8) && (tileBelow != 110) && ((tileBelow != 41) || (action != 1))){
                frame = 65 + 1;
                bodyFrame = 65 + 5;
            }else {
                frame = 65;
                bodyFrame = 65 + 4;
            }
            if ((isCursorInside(objectRow[1] - canvas.spriteData[65][3], objectRow[2] - canvas.spriteData[65][4], canvas.spriteData[65][1], canvas.spriteData[65][2]))) {
                cursorIdle = false;
                if (stepCount == 4){
                    clearKeys();
                }
                if (animCounter > 8){
                    frame = 65 + 1; 
                    bodyFrame = 65 + 5;
                }
            }
            if (!walkerWaiting) {
                // animCounter cycles 1 to 16 unless walkerWaiting.
                if (animCounter >= 16) {
                    animCounter = 1;
                } else {animCounter++;}
            }
        } else if (state == 2){
            frame = 67;
        } else if (state == 1){//active
            frame = 68;
        }

        canvas.queueSprite(objectRow[1] + 50, objectRow[2]+8 + bodySlideY, bodyFrame, 1, 0);
        canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);

        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    private void updateBoss() {
        frame  = 0;
        spriteTransform = 0;
        // The height of frame 71 is used to lift the overlay sprite.
        byte deltaY = canvas.spriteData[71][2];
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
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
            if (((tileBelow == 30) || (tileBelow == 31) || (tileBelow == 140) || (tileBelow == 139)|| (tileBelow == 141)) && (walkerX > 159) && (walkerX < 190)) {
                state = 0;
                stateTimer = 0;
                //move back slightly
                walkerX-=10;
                action = 16;
                if (soundMode == 2) {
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
            canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);
            // The overlay frame is 72 to 75 for states 0 to 3, raised by the sprite height less 7.
            canvas.queueSprite(objectRow[1] - 10, objectRow[2] - deltaY + 7, frameOffset + state + 1, 1, 0);
        }else{
            // From state 4 on a single sprite is drawn, frames 76 to 79.
            canvas.queueSprite(objectRow[1], objectRow[2], frame + state + 1, 1, 0); 
        }
        levelData[5][4] = stateTimer;
        objectRow[3] = state;
    }

    /**
     * Each update method drives one level object. objectRow[1] and [2] hold the object's anchor
     * position. Each method ends by writing its state to objectRow[3] and its timer to
     * objectRow[4], so both survive to the next tick. To advance the level script, a method reads
     * column 5 of levelData's current row and then increments stepCount; to step back, it reads column
     * 8 of the previous row.
     */


private void updateBounce() {
        frame = 80;
        spriteTransform = 0;
        // The timer lives in objectRow[4] and is written back at the end. Only the fire branch
        // changes it, setting it to 15.
        short savedTimer = objectRow[4];
        if (state == 0) {
            if (isCursorInside(objectRow[1] + 38 - canvas.spriteData[80][3], objectRow[2] - canvas.spriteData[80][4], canvas.spriteData[80][1], canvas.spriteData[80][2])) {
                if (isFirePressed()) {
                    soundId = 2;
                    animCounter = 0;
                    state = 2;
                    savedTimer = 15;
                    levelData[5][4] = 15;
                } else {
                    cursorIdle = false;
                    if (stepCount == 8) {
                        clearKeys();
                    }
                }
                // animCounter cycles 1..16, and frame 81 shows while it is 10 or less. If the
                // player is inside and introRunning is also set, both blocks advance the counter on
                // the same tick.
                if ((!walkerWaiting && !tutorialActive)) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                    frame += animCounter > 10 ? 0 : 1;
                }
            }
            if (introRunning) {
                frame += animCounter > 10 ? 0 : 1;
               if (!walkerWaiting) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
            bounceOffset = 0;
        } else if (state == 2) {
            // Moves down 2 px a tick until objectRow[2] plus this offset reaches levelData[5][2]
            // less twice the height of sprite 71. State 1 then hides the moving sprite.
            bounceOffset += 2;
            if (objectRow[2] + bounceOffset >= levelData[5][2] - (canvas.spriteData[71][2] * 2)) {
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
            canvas.queueSprite(objectRow[1] + 31, objectRow[2] + bounceOffset, frame, 1, 0);
        }
        objectRow[4] = savedTimer;
        objectRow[3] = state;
}

private void updateSlider() {
        frame = 82;
        spriteTransform = 0;
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        // Standing on tile 141 while the slider is in state 1 raises stepCount to at least 6 and
        // never lowers it.
        if (tileBelow == 141) {
            if (state == 1 && stepCount < 6) {
                stepCount = 6;
            }
        }
        // This check runs before the state-0 block. On the tick fire is pressed the state is
        // already 1, so the cursorIdle = false branch below is skipped for that tick.
        if (state == 0 && isFirePressed() && isCursorInside(objectRow[1] - canvas.spriteData[82][3], objectRow[2] - canvas.spriteData[82][4], canvas.spriteData[82][1], canvas.spriteData[82][2])) {
            soundId = 2;
            animCounter = 0;
            state = 1;
            // This value is only stored into objectRow[4]; this method never counts it down.
            stateTimer = 80;
        }
        if (state == 0) {
            if (isCursorInside(objectRow[1] - canvas.spriteData[82][3], objectRow[2] - canvas.spriteData[82][4], canvas.spriteData[82][1], canvas.spriteData[82][2])) {
                cursorIdle = false;
                frame += animCounter > 8 ? 1 : 0;
                if (!walkerWaiting) {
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
            if (introRunning) {
                frame += animCounter > 8 ? 1 : 0;
                if (!walkerWaiting) {
                    if (animCounter++ >= 16) {
                        animCounter = 1;
                    }
                }
            }
        } else if (state == 1) {
            frame += 2;
        }
        canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);
        objectRow[4] = stateTimer;
        objectRow[3] = state;
}

private void updateCycler() {
        frame = 85;
        spriteTransform = 0;
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        if (state == 0) {
            if (tileBelow == 41 && walkerX > 275 && walkerY > 200) {
                // The action != 16 guard starts the music only once per entry, and only in
                // soundMode 2.
                if (action != 16) {
                    action = 16;
                    if (soundMode == 2) {
                        playMusic(5, 1);
                    }
                }
            }
            if (isCursorInside(objectRow[1] - canvas.spriteData[85][3], objectRow[2] - canvas.spriteData[85][4], canvas.spriteData[85][1], canvas.spriteData[85][2])) {
                if (isFirePressed()) {
                    soundId = 6;
                    animCounter = 0;
                    state = 2;
                    stateTimer = 5;
                    goingUp = false;
                } else {
                    cursorIdle = false;
                    if (stepCount == 7) {
                        clearKeys();
                    }
                }
                frame += animCounter > 8 ? 1 : 0;
                if (!walkerWaiting) {
                    if (animCounter >= 16) {
                        animCounter = 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
            if (introRunning) {
                frame += animCounter > 8 ? 1 : 0;
                if (!walkerWaiting) {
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
        canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);
        objectRow[4] = stateTimer;
        objectRow[3] = state;
}

private void updateGrabber() {
    boolean onScreen = isNearScreen(cursorX, cursorY);
    spriteTransform = 0;
    frameOffset = 93;

    if (walkerStepped) {
        groundType = getTileType(walkerX, walkerY + walkerHeight);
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
        if (isCursorInside(objectRow[1] - canvas.spriteData[93][3],
                           objectRow[2] - canvas.spriteData[93][4],
                           canvas.spriteData[93][1],
                           canvas.spriteData[93][2])) {
            // While grabState is 1, fire cannot start state 1.
            if (isFirePressed() && grabState == 0) {
                soundId = 2;
                state = 1;
                stateTimer = 0;
                animCounter = 0;
            } else {
                cursorIdle = false;
            }
            frameOffset += (animCounter > 8 ? 0 : 1);
            // This counter resets to 0, so it cycles 0..16. Frame 94 shows while it is 8 or less.
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
        if (introRunning && hintsOn) {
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
                     walkerX, walkerY + walkerHeight - 10,
                     10, 10, 10)) {
            if (state == 0 && action != 16) {
                if (grabState != 1) {
                    // Resetting swingClock restarts the clock, which gives 8 ticks of pull below and
                    // the dash at tick 15.
                    grabState = 1;
                    swingClock = 0;
                }
            }
            if (state == 1) {
                if (stepCount == 1) {
                    action = levelData[stepCount][5];
                    stepCount += 1;
                }
            }
            stateTimer--;
            if (swingClock == 15 && grabState == 1) {
                action = 16;
                if (soundMode == 2) {
                    playMusic(5, 1);
                }
                walkFrame = 1;
            }
        } else {
            grabState = 0;
        }
    }

    if (onScreen) {
        if (state == 0) {
            // Here swingClock is the swing clock. An old value of 199 wraps to 0, giving a 200-tick
            // period, and swingDirection flips the swing direction on each wrap. swingClock >> 2 runs 0..49,
            // so swingX spans +0..+49 from the anchor one way and +22..-27 the other; the frames
            // used are 95..99.
            if (swingClock++ > 198) {
                swingClock = 0;
                swingDirection = (swingDirection == 1 ? -1 : 1);
            }
            int swingY = objectRow[2] + 32, swingX;
            if (grabState == 0) {
                frame = 95 + ((swingClock >> 2) % 5);
                if (swingDirection == 1) {
                    swingX = objectRow[1] + (swingClock >> 2);
                    spriteTransform = 4;
                } else {
                    swingX = objectRow[1] + (22 - (swingClock >> 2));
                }
            } else {
                frame = 100 + ((swingClock >> 2) % 2);
                swingX = objectRow[1];
            }

            if (grabState == 1 && swingClock < 8) {
                // shift toward the player's position, clamped to 48 per step
                int dxStep = (walkerX - cursorX) >> 2, dyStep = (walkerY + walkerHeight - cursorY) >> 2;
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
                cursorX += dxStep;
                scrollY += dyStep;
                cursorY += dyStep;
                clearKeys();
            }

            // Limits the swinging sprite to the 22x32 box at the anchor. The second clip restores
            // the 240x320 camera rectangle so later sprites are not cut.
            canvas.queueClip(objectRow[1], objectRow[2], 22, 32, 1);
            canvas.queueSprite(swingX, swingY, frame, 1, spriteTransform);
            canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);

            canvas.queueSprite(objectRow[1], objectRow[2], frameOffset, 1, 0);
        }
    }

    objectRow[4] = stateTimer;
    objectRow[3] = state;
}


private void updateLift() {
    boolean onScreen = isNearScreen(cursorX, cursorY);
    spriteTransform = 0;
    frame = 102;

    if (walkerStepped) {
        groundType = getTileType(walkerX, walkerY + walkerHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if ((stepCount == 11 - levelOffsets[stage]) && state == 0 && !liftStepTaken) {
                action = 15;
            }
        } else if (groundType == 1 && action != 0 && action != 1 && action != 16) {
            if (stepCount == 11 - levelOffsets[stage] - 1) {
                action = levelData[stepCount - 1][8];
            }
        }
    }

    if (state == 0) {
        if (isCursorInside(objectRow[1] - canvas.spriteData[102][3],
                           objectRow[2] - canvas.spriteData[102][4],
                           canvas.spriteData[102][1],
                           canvas.spriteData[102][2])) {
            if (isFirePressed()) {
                soundId = 2;
                state = 1;
                stateTimer = 0;
                animCounter = 0;
            } else {
                cursorIdle = false;
            }
            frame += (animCounter > 8 ? 0 : 1);
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
        if (introRunning && hintsOn) {
            frame += (animCounter > 8 ? 0 : 1);
            if (animCounter++ >= 16) {
                animCounter = 0;
            }
        }
    } else if (state == 1) {
        // While liftStepTaken holds, the timer is pulled back to 5 each time it passes 30. The lift
        // therefore stays in state 1 until the player leaves the top box and liftStepTaken clears.
        if (liftStepTaken && stateTimer > 30) {
            stateTimer = 5;
        }
        stateTimer++;
        if (stateTimer >= 90) {
            state = 0;
            liftStepTaken = false;
        }
    }

    // The box is 15 px tall and sits 108 px above the anchor, at the top of the chain drawn below.
    if (collides(objectRow[1] - canvas.spriteData[105][3] + 12,
                 objectRow[2] - canvas.spriteData[105][4] - 108,
        canvas.spriteData[105][1], 15,
                 walkerX - 10, walkerY + walkerHeight - 10, 10, 10, 11)) {
        // liftStepTaken makes this step advance happen only once per ride.
        if (state == 1 && stepCount == 11 - levelOffsets[stage] && groundType == 0 && !liftStepTaken) {
            if (action != 15) {
                action = levelData[stepCount][5];
                stepCount += 1;
                liftStepTaken = true;
            }
        }
    } else {
        liftStepTaken = false;
    }

    if (groundType == 0 && state == 0 && stepCount == 12 - levelOffsets[stage]) {
        action = 15;
    }
    // State is stored before the off-screen return, so the lift keeps running while it is not
    // drawn.
    objectRow[4] = stateTimer;
    objectRow[3] = state;

    if (!onScreen) {
        return;
    }

    if (state == 1) {
        canvas.queueGraphicsOp(255, 159, 197, 240, 0);
        canvas.queueGraphicsOp(objectRow[1] - 3, objectRow[2] - 108, 6, 108, 5);
        int chainFrame;
        // alternate the chain's transform every tick
        if (stateTimer % 2 == 0) {
            chainFrame = 0;
        } else {
            chainFrame = 4;
        }
        canvas.queueSprite(objectRow[1] - 3, objectRow[2] - 108, 105, 1, chainFrame);
    }

    canvas.queueSprite(objectRow[1], objectRow[2], frame, 1, 0);

    canvas.queueSprite(83, 192, 120, 1, 0);
    canvas.queueSprite(60, 150, 119, 1, 0);
}

private void updateSinker() {
    frame = 121;
    byte bobH = 0;
    // bobH stays 0 off screen. Only the drawing code reads it.
    boolean onScreen = isNearScreen(cursorX, cursorY);
    if (onScreen) {
        bobH = canvas.spriteData[125][2];
    }
    if (walkerStepped) {
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);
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
        if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
            if (isFirePressed()) {
                soundId = 6;
                state = 2;
                stateTimer = 1;
            } else {
                cursorIdle = false;
            }
            frame += animCounter > 10 ? 1 : 0;
            // The counter cycles 0..21. Frame 122 shows while it is above 10.
            animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
        }
        if (introRunning && hintsOn) {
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
            canvas.queueImage(objectX - 56, objectY - 12, 7, 20, 0);
            // As stateTimer runs from 1 to 50, the clip's top rises from objectY + 96 + bobH toward
            // objectY + 96. With bobH 20 it sits 10 rows down at tick 25 and reaches objectY + 96 at
            // tick 50. The later clip restores the 240x320 camera rectangle.
            int bubbleY = (objectY + 96) + bobH - ((bobH * (stateTimer << 1)) / 100);
            canvas.queueClip(objectX - 68, bubbleY, canvas.spriteData[125][1], bobH, 1);
            canvas.queueSprite(objectX - 68, objectY + 96, 125, 1, 0);
            canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
        }
    } else {
        frame += 2;
        if (onScreen) {
            canvas.queueSprite(objectX - 68, objectY + 96, 125, 1, 0);
        }
    }
    if (onScreen) {
        canvas.queueSprite(objectX, objectY, frame, 1, 0);
        canvas.queueSprite(objectX, objectY, 124, 1, 0);
    }
    if (collides(120, 272, 32, 8, walkerX - 10, walkerY + walkerHeight - 10, 10, 10, 15)
        && stepCount == 15 - levelOffsets[stage] && state == 1 && action != 15) {
        action = levelData[stepCount][5];
        stepCount++;
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
}

private void updateVerticalMover() {
    // An exception anywhere skips the objectRow writes at the end, so that tick's changes to
    // state and objectY are not stored.
    try {
        boolean onScreen = isNearScreen(cursorX, cursorY);
        frame = 126;
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == objectRow[0] - levelOffsets[stage] || stepCount == 21 - levelOffsets[stage]) {
                if (!onMover) {
                    action = 15;
                }
            }
        } else if (groundType == 1 && action != 0 && action != 1
                   && action != 16 && stepCount == objectRow[0] - levelOffsets[stage] - 1) {
            if (action != 15) {
                action = levelData[stepCount - 1][8];
            }
        }
        if (state == 0) {
            if (onScreen) {
                if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                    if (isFirePressed()) {
                        soundId = 4;
                        moverCanStart = true;
                        // no start while the player stands at one of the stops
                        if (onMover && (moverStop == 1 && walkerY > 155 && walkerY < 165
                            || moverStop == 0 && walkerY > 90 && walkerY < 100 || moverStop == 2 && walkerX > 230
                                    && walkerX < 244 && walkerY > 250 && walkerY < 266 || climbing)) {
                            moverCanStart = false;
                        }
                        if (moverCanStart) {
                            state = 1;
                        }
                    } else {
                        cursorIdle = false;
                    }
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
                if (introRunning && hintsOn) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
            }
        } else {
            // moverDirection is the direction here: +1 moves down 5 px a tick, -1 moves up.
            // moverStop names the stop: 0 at objectY 120, 1 at 184, 2 at 276.
            objectY += moverDirection * 5;
            if (riding && onMover && !inJumperZone && !touchingDropper) {
                // A rider moves with the platform by the same 5 px.
                walkerY += moverDirection * 5;
            }
            if (objectY < 120) {
                objectY = 120;
                moverDirection = 1;
                moverStop = 0;
                state = 0;
                riding = false;
            }
            if (objectY > 272) {
                objectY = 276;
                moverDirection = -1;
                moverStop = 2;
                state = 0;
                riding = false;
            }
            if (moverStop == 1 && moverDirection == 1 && objectY >= 272) {
                objectY = 276;
                moverDirection = -1;
                moverStop = 2;
                state = 0;
                riding = false;
            }
            if (moverStop == 1 && moverDirection == -1 && objectY <= 120) {
                objectY = 120;
                moverDirection = 1;
                moverStop = 0;
                state = 0;
                riding = false;
            }
            // Crossing 188 from either end parks the mover at 184 and keeps the direction, so
            // rides go 120, 184, 276, 184, 120. Example: going down from 120, the 14th tick
            // reaches 190 and snaps to 184.
            if (moverStop == 2 && moverDirection == -1 && objectY <= 188) {
                objectY = 184;
                moverDirection = -1;
                moverStop = 1;
                state = 0;
                riding = false;
            }
            if (moverStop == 0 && moverDirection == 1 && objectY >= 188) {
                objectY = 184;
                moverDirection = 1;
                moverStop = 1;
                state = 0;
                riding = false;
            }
        }
        if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4],
                     canvas.spriteData[frame][1] - 20, canvas.spriteData[frame][2], walkerX - 5, walkerY + walkerHeight - 5, 10, 5, 16)
            && action != 15) {
            onMover = true;
            if (state == 1 && stepCount == 16 - levelOffsets[stage] && moverStop == 2) {
                riding = true;
                action = levelData[stepCount][5];
                stepCount++;
                walkerY += moverDirection * 5;
            } else if (state == 0 && stepCount == 17 - levelOffsets[stage] && moverStop == 1) {
                if (action != 1) {
                    action = levelData[stepCount - 1][8];
                }
            } else if (state == 0 && stepCount == 21 - levelOffsets[stage] && action == 1 && moverStop == 0 ) {
                action = levelData[stepCount][5];
                stepCount++;
            }
        } else {
            onMover = false;
            if (state == 1 && action != 15 && tileBelow == 84) {
                action = 15;
            }
        }
        if (onScreen) {
            canvas.queueSprite(objectX, objectY, frame, 1, 0);
        }
        // Touching the pad at 168,272 resets the tiles that updateSinker set to type 1.
        if (collides(168, 272, 8, 8, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 16)) {
            if (walkerStepped) {
                for (int tx = 120; tx < 152; tx += 8) {
                    setTileType(tx, 280, 0);
                }
            }
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
        // objectY is kept in objectRow[2], so the stop the mover reached persists.
        objectRow[2] = objectY;
    } catch (Exception e) {
    }
}

private void updateDropper() {
    try {
        frame = 130;
        boolean onScreen = isNearScreen(cursorX, cursorY);
        int step = 0;
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);
        if (groundType == 0 && (action == 0 || action == 1)) {
            if (stepCount == objectRow[0] - levelOffsets[stage] || stepCount == 21 - levelOffsets[stage]) {
                if (!touchingDropper && state != 1) {
                    action = 15;
                }
            }
        } else if (groundType == 1 && action != 0
                   && action != 1 && action != 16 && stepCount == objectRow[0] - levelOffsets[stage] - 1) {
            if (action != 15) {
                action = levelData[stepCount - 1][8];
            }
        }
        if (state == 0) {
            if (onScreen) {
                if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                    if (isFirePressed()) {
                        // Fire does not start the lift while the player is in one of these
                        // position bands, or stands on tile 6 or 156.
                        boolean allow = true;
                        if (touchingDropper && (walkerY > 20 && walkerY < 30 && action == 0
                            || walkerY > 78 && walkerY < 100 && action == 1 || walkerY > 125 && walkerY < 135 && walkerX > 429)) {
                            allow = false;
                        }
                        if (tileBelow == 6 || tileBelow == 156) {
                            allow = false;
                        }
                        if (allow) {
                            state = 1;
                            soundId = 4;
                            stateTimer = (short) (dropperDirection == -1 ? 103 : 0);
                        }
                    } else {
                        cursorIdle = false;
                    }
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
                if (introRunning && hintsOn) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? 0 : (byte) (animCounter + 1);
                }
            }
        } else {
            if (state == 1) {
                // dropperDirection is the direction. Going up, the timer starts at 0 and gains 8 a tick;
                // travel ends once step passes 2, which happens when the timer reaches 104 after
                // 13 ticks. Going down, the timer starts at 103 and travel ends when it turns
                // negative: 103 - 13 * 8 = -1.
                stateTimer += dropperDirection * 8;
                step = (stateTimer * 3) / 104;
                // end of travel: settle at the new height and reverse direction
                if (step > 2 && dropperDirection == 1
                    || (step < 0 || stateTimer < 0) && dropperDirection == -1) {
                    step = 0;
                    state = 0;
                    // The compound assignment moves the stored base height in objectRow[2] by
                    // 104 and copies the result to objectY in one step.
                    objectY = objectRow[2] -= 104 * dropperDirection;
                    if (riding && !inJumperZone && !onMover) {
                        walkerY -= 106;
                    }
                    dropperDirection *= -1;
                    riding = false;
                    walkerHidden = false;
                }
                // step is 0..2 during travel, so frames 132..134 are used.
                frame += 2 + step;
                if (dropperDirection == 1) {
                    objectY -= stateTimer;
                } else {
                    objectY += 104 - stateTimer;
                }
                step++;
            }
        }
        overlayX = objectX;
        overlayY = objectY;
        dropperStep = (short) step;
        overlayFrame = (short) frame;
        if (collides(objectX - canvas.spriteData[frame][3] - 10, objectY - canvas.spriteData[frame][4],
                     canvas.spriteData[frame][1] + 10, canvas.spriteData[frame][2], walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 18)
            && action != 15) {
            if (action != 15) {
                touchingDropper = true;
            }
            if (state == 1) {
                if (stepCount == 18 - levelOffsets[stage] && dropperDirection == 1) {
                    walkerHidden = true;
                    riding = true;
                    action = levelData[stepCount][5];
                    stepCount++;
                }
            } else {
                if (stepCount == 22 - levelOffsets[stage] && !dropperNudgeDone) {
                    action = levelData[stepCount - 1][8];
                    // dropperNudgeDone limits this nudge of the player to once.
                    walkerY -= 14;
                    walkerX += 5;
                    dropperNudgeDone = true;
                }
                if (stepCount == 19 - levelOffsets[stage] && dropperDirection != 1 && action != 0) {
                    action = levelData[stepCount - 1][8];
                }
            }
        } else {
            touchingDropper = false;
            if (stepCount == 22 - levelOffsets[stage] && groundType == 0 && !onMover ) {
                if (action != 15) {
                    action = 15;
                }
            }
        }
        objectRow[3] = state;
        objectRow[4] = stateTimer;
    } catch (Exception e) {
    }
}

    /**
     * Static fields are shared by every instance, including position, action, stage, animCounter and
     * levelData, so one object's update changes what the others read in the same frame.
     */


    private void updateJumping() {

        int frameIndex = 0;

        boolean onScreen = isNearScreen(cursorX,cursorY);


        if (walkerStepped) {

            tileBelow = getTile(walkerX,walkerY+walkerHeight);

            groundType = getTileType(walkerX, walkerY+walkerHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] &&
                        stepCount !=(20 - GameScreen.levelOffsets[stage])

                ) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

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

                if (onScreen) {
                    if (isCursorInside(
                            objectX - GameScreen.canvas.spriteData[frame][3],
                            objectY - GameScreen.canvas.spriteData[frame][4],
                            GameScreen.canvas.spriteData[frame][1],
                            GameScreen.canvas.spriteData[frame][2])) {

                        if (isFirePressed()) {

                            if (!walkerHidden && !climbing) {

                                state = 1;

                                soundId = 6;

                                stateTimer = 0;

                            }
                        }
                        else {

                            cursorIdle = false;

                        }

                        frameIndex = (GameScreen.animCounter > 10 ? 1 : 0);

                        // animCounter runs 0–21 and wraps, so frameIndex is 1 for 11 of every 22
                        // advances. When the player is inside and the action key is also held,
                        // both blocks advance it, so it cycles twice as fast.
                        GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

                    }

                    if (introRunning && hintsOn) {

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


                // While walkerHidden holds, this decrement and the increment below cancel once
                // stateTimer passes 10. The timer sits at 11, so state never returns to 0 until
                // walkerHidden clears.
                if (walkerHidden && stateTimer >10) {stateTimer--;}


                if (++stateTimer == 100) { state = 0; }

            }


        frame = 137 + frameIndex;


        // The final if/else always assigns frameIndex, so the sprite queued below uses 1 only for
        // jumperContactTicks -47 to -44 and 2 for every other value. The two checks above it never reach
        // the draw.
        if (jumperContactTicks <= -32 && jumperContactTicks >= -36) {

            frameIndex = 1;

        }

        if (jumperContactTicks <= -36 && jumperContactTicks >= -44) {

            frameIndex = 0;

        }

        if (jumperContactTicks <= -44 && jumperContactTicks >= -47){

            frameIndex = 1;

        } else {

            frameIndex = 2;

        }
        if (onScreen){

            GameScreen.canvas.queueSprite(objectX-48,objectY+96, 141+frameIndex,1,0);

            jumperX = objectX;

            jumperY = objectY;

            jumperFrame = frame;

        }




        // This is reached only after climbing has kept the count rising. It moves the player 45
        // right and 72 down and advances to the next step.
        if (jumperContactTicks > 50) {

            action = levelData[stepCount][5];

            walkerY +=72;

            walkerX +=45;

            walkerHidden = false;

            walkerHidden = false;

            riding = false;

            jumperContactTicks=0;

            stepCount++;

        }



        // The test is exact equality, so this jump fires once as jumperContactTicks counts down through
        // -30.
        if (jumperContactTicks ==-30 && action!=15 && action!=16){

            action = 15;

            walkerY+=68;

            walkerX-=15;

        }




        if (jumperContactTicks < -40 &&(action==15 || action==16)){

            walkerX--;

            // This parses as (-jumperContactTicks) % 2, so walkerY grows on every other tick.
            if (-1*jumperContactTicks%2 ==0) {

                walkerY++;

            }

            if (jumperContactTicks < -44) {
                if (action != 16) {

                    walkerX -= 8;
                    walkerY -= 1;

                    action = 16;
                    if(soundMode==2){playMusic(5,1);}



                }
                walkerX--;
            }

            walkerHidden = false;

        }

        // Resetting to 0 ends the sequence, so the countdown starts over on the next contact.
        if (jumperContactTicks <-50) {

            walkerHidden = false;

            riding = false;

            jumperContactTicks=0;

            frameIndex = 2;

        }



        if (collides(
                35,40,69,88,
                walkerX-5,walkerY+walkerHeight-5,5,5, 20)){

            inJumperZone=true;

            if (climbing) {

                jumperContactTicks++;

            } else {

                // jumperContactTicks counts down each tick of contact unless climbing. Reaching -30, then
                // below -40, -44 and -50, triggers the staged moves above, and going above 50
                // advances the step.
                jumperContactTicks--;

            }

            if (stepCount == (20 - GameScreen.levelOffsets[stage])) {

                if (state==1){


                    climbing = true;

                    walkerHidden = true;

                    riding = true;

                } else if (jumperContactTicks > -40){

                    walkerHidden = true;

                    riding = true;

                }

            }

        } else {

            inJumperZone=false;

        }

        // objectRow keeps state and timer between calls. The values are stored as shorts, so
        // they must stay in short range.
        objectRow[4] = stateTimer;

        objectRow[3] = state;
    }

    private void updateFloating() {

        frame = 145;

        boolean onScreen = isNearScreen(cursorX,cursorY);


        if (walkerStepped) {

            tileBelow = getTile(walkerX,walkerY+walkerHeight);

            groundType = getTileType(walkerX, walkerY+walkerHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] &&
                        !onFloater) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

                    action = levelData[stepCount - 1][8];

                }

            }

        }


        if (state == 0) {

            if (isCursorInside(objectX-GameScreen.canvas.spriteData[frame][3],
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    state = 1;

                    soundId = 2;

                    stateTimer = 0;

                }
                else {

                    cursorIdle = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


            if (introRunning && hintsOn) {
                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {

            if (stateTimer >3 && stateTimer <73){frame +=2;}

            // Ticks 0–9 move +5,-2 and ticks 70–79 move -5,+2, so a full run shifts the sprite 50
            // right and 20 up and then back. Changing one range without the other leaves it
            // displaced, and objectRow[1] and [2] keep that offset.
            if (stateTimer < 10) {

                objectX+=5;

                objectY-=2;

            }else if (stateTimer > 69){

                objectX-=5;

                objectY+=2;

            }



            // At 11 this decrement and the increment below cancel, which holds the raised position
            // for as long as onFloater or action 15 lasts.
            if (onFloater || action==15) {if (stateTimer <69 && stateTimer >10){stateTimer--;}}



            if (++stateTimer == 80) { state = 0; }

        }







            // Only the top half of the sprite's height (height >> 1) counts for contact, and never
            // during the descent from 69 on.
            if (collides(
                    objectX -(GameScreen.canvas.spriteData[frame][3]),
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1],
                    GameScreen.canvas.spriteData[frame][2] >> 1,


                    walkerX-5,walkerY+walkerHeight-5,5,5 , 23)

                    && stateTimer < 69              ) {

                onFloater = true;



                if ((action==15||action==24) && state==1 && (stepCount == (23 - GameScreen.levelOffsets[stage]))){

                    action = levelData[stepCount][8];

                    stepCount++;

                }


            } else {

                onFloater = false;



                if (stepCount == (24 - GameScreen.levelOffsets[stage]) ) {

                    if (groundType == 0 && !inSlideZone && walkerX > 20) {

                        action = 15; // fall

                    } else if(tileBelow == 172 || tileBelow == 173) {

                        action = 0;

                    }

                }

            }

        if (onScreen) {
            if (collides(
                    136, 95,50,120,
                    walkerX-5,walkerY+walkerHeight-5,5,5, 23)

                    && stepCount < (25 - GameScreen.levelOffsets[stage])) {

                frozen = true;

            } else {

                frozen = false;

            }}

        if (onScreen){

            GameScreen.canvas.queueSprite(96,174,148,1,0);


            GameScreen.canvas.queueSprite(objectX,objectY, frame,1,0);

        }



        objectRow[4] = stateTimer;

        objectRow[3] = state;

        objectRow[1] = objectX;

        objectRow[2] = objectY;

    }

    private void updateSliding() {


        boolean onScreen = isNearScreen(cursorX,cursorY);

        frame = 149;


        if (walkerStepped) {

            tileBelow = getTile(walkerX,walkerY+walkerHeight);

            groundType = getTileType(walkerX, walkerY+walkerHeight);


            if (groundType == 0 && (action==0 || action==1)) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] && !inSlideZone) {

                    action = 15;

                }

            } else if (groundType == 1 && action!=0 && action!=1 && action!=16) {

                if (stepCount == objectRow[0] - GameScreen.levelOffsets[stage] -1 && action!=15) {

                    action = levelData[stepCount - 1][8];

                }

            }

        }


        if (state == 0) {

            if (isCursorInside(objectX-GameScreen.canvas.spriteData[frame][3],
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    if (inSlideZone) {
                        riding = true;
                        action = levelData[stepCount][5];
                        walkFrame = 0;
                        walkerY = walkerY+6;
                    }


                    slideOffsetY=0;

                    state = 1;

                    soundId = 5;

                    stateTimer = 0;

                }
                else {

                    cursorIdle = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (introRunning && hintsOn) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {



            // slideOffsetY climbs 4 per tick to 40 over ticks 0–9 and falls 4 per tick back to 0 over
            // ticks 50–59. It is zeroed again only when state 1 starts.
            if (stateTimer < 10) {slideOffsetY+=4;} else if(stateTimer>=50){slideOffsetY-=4;}




            if (riding) {

                if (groundType == 0) {

                    walkerY = walkerY + 4;

                } else {

                    riding = false;

                    action = levelData[stepCount][8];

                    stepCount++;

                }



            }


            // This holds stateTimer at 10 while inSlideZone, because the decrement and the increment
            // below cancel. slideOffsetY therefore stops at its peak of 40 and state stays 1.
            if (inSlideZone && stateTimer >= 10  && stateTimer <=49) { stateTimer--;}




            if (++stateTimer == 60) { state = 0; }

        }

        if (collides(34, 196,
                40, 8,
                walkerX-5,walkerY+walkerHeight-5,5,5, 24)) {

            inSlideZone = true;

        } else {

            inSlideZone = false;

        }

        if (inSlideZone && groundType == 0 && stateTimer > 10 && state == 1 && action!=15 && action!=16){

            walkFrame = 0;

            action = 15;

        }

        if (collides(80, 236,
                15, 10,
                walkerX-5,walkerY+walkerHeight-5,5,5, 24)) {

            inSlideZone = false;

            action = levelData[stepCount][5];

            // levelData is static, so these writes change the previous step's row for every
            // instance and every later reader.
            levelData[stepCount-1][6] = 6;

            levelData[stepCount-1][7] = 12;

        }

        if (collides(120, 310,
                30, 20,
                walkerX-5,walkerY+walkerHeight-5,5,5, 24)) {

            action =1;

        }

        if (collides(182, 308,
                30, 30,
                walkerX-5,walkerY+walkerHeight-5,5,5, 24)) {

            if (walkerY>=306){

                action =1;

                levelData[stepCount-1][6] = 0;

                levelData[stepCount-1][7] = 0;

            } else {

                action =9;

                levelData[stepCount-1][6] = 5;

                levelData[stepCount-1][7] = 8;

            }

        }



        if (onScreen){

            GameScreen.canvas.queueSprite(objectX,objectY+slideOffsetY, frame,1,0);

            GameScreen.canvas.queueSprite(37,242, 151,1,0);

        }





        objectRow[4] = stateTimer;

        objectRow[3] = state;

    }

    private void updateClimbing() {

        boolean onScreen = isNearScreen(cursorX,cursorY);

        frame = 152;

        frameOffset = 158;

        int blinkBaseFrame = 156;


        // blinkTimer cycles 0 to 101 and then wraps.
        if (blinkTimer++ >100){ blinkTimer = 0; }




        if (state == 0) {

            if (isCursorInside(objectX-GameScreen.canvas.spriteData[frame][3],
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed()) {

                    state = 1;

                    soundId = 6;

                    stateTimer = 0;

                }
                else {

                    cursorIdle = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (introRunning && hintsOn) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

        } else {

            frame +=2;

            // The compare uses the value before the increment, so state resets on the tick
            // stateTimer reads 80, after 81 ticks in state 1. climbFinished is not cleared in this
            // method, so both overlay sprites below stop after that.
            if (stateTimer++ == 80) { state = 0; climbFinished = true; }

        }





        objectRow[4] = stateTimer;

        objectRow[3] = state;


        // Returning here when off screen also skips the step checks below, so in this method
        // stepCount and action only advance while the object is near the screen.
        if (!onScreen){ return; }

        GameScreen.canvas.queueSprite(objectX,objectY, frame,1,0);


        if (!climbFinished && (state == 0 || state ==1 && stateTimer <48)) {

            // (blinkTimer >> 2) % 3 steps through three frames every 4 ticks: blinkTimer 0–3 gives
            // 158, 4–7 gives 159 and 8–11 gives 160.
            GameScreen.canvas.queueSprite(232,328, frameOffset + (blinkTimer >> 2) % 3,1,0);

        }



        if (state == 1 && !climbFinished && stateTimer >=48 && stateTimer <71) {

            // The frame changes every 8 ticks: stateTimer 48 gives 161, 56 gives 162 and 64 gives
            // 163.
            GameScreen.canvas.queueSprite(232,328, frameOffset + 3 + (stateTimer >> 3) % 3,1,0);

        }




        if ((tileBelow == 115 || tileBelow == 120) && !climbFinished && stepCount == (25 - GameScreen.levelOffsets[stage]) && action !=16){

            action =16;

            if(soundMode==2){playMusic( 5,1);}

        }

        if (collides(270, 322,
                10, 10,
                walkerX-5,walkerY+walkerHeight-5,5,5, 25) && stepCount == (25 - GameScreen.levelOffsets[stage])) {

            action = levelData[stepCount][8];

            stepCount++;

            walkerY-=6;

        }



        if (onScreen && (state == 1) ) {

            GameScreen.canvas.queueSprite(230,308, blinkBaseFrame + (blinkTimer >> 1) % 2,1,0);

        }


    }

    private void updateSwimming() {

        boolean onScreen = isNearScreen(cursorX,cursorY);

        frame = 164;

        frameOffset = 169;


        if (sinkTimer++ >100){ sinkTimer = 0; }




        if (state == 0) {

            if (isCursorInside(objectX-GameScreen.canvas.spriteData[frame][3],
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                if (isFirePressed() && !effectRunning) {

                    state = 1;

                    soundId = 6;

                    stateTimer = 0;

                }
                else if (!effectRunning){

                    cursorIdle = false;

                }

                if (!effectRunning){
                    frame += (GameScreen.animCounter > 10 ? 1 : 0);
                }

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }

            if (introRunning && hintsOn) {
                if (!effectRunning) {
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

                    effectRunning = true;

                    sinkTimer = 0;

                    stateTimer = 0;

                }

                state = 0;

            }

        }

        byte rippleStep = 0;


        if (!effectRunning){

            rippleStep = (byte) ((sinkTimer /10) % 4);

        } else {

            // sinkTimer was already incremented this tick, so above 40 this pulls it back to 40
            // each tick while inSwimZone. That freezes frameOffset at +4.
            if (inSwimZone && sinkTimer > 40) { sinkTimer--; }



            // sinkTimer 0–39 gives frameOffset 170–173 (169 + 1 + sinkTimer/10), 40–98 holds 173,
            // and 99 or more ends the blink.
            if(sinkTimer <40){

                frameOffset+=1+sinkTimer/10;

            } else if (sinkTimer >= 40 && sinkTimer < 99){

                frameOffset+=4;

            } else {

                effectRunning = false;

                frameOffset+=4;


            }

        }

        if (collides(285, 308,
                40, 20,
                walkerX-5,walkerY+walkerHeight-5,5,5, 26)) {

            if (!effectRunning && action!=16){
                action = 16;
                if(soundMode==2){playMusic( 5,1);}

            }


            if (stepCount == (26 - GameScreen.levelOffsets[stage])){
                action = levelData[stepCount][8];
                stepCount++;
            }

            inSwimZone = true;

        } else {

            inSwimZone = false;

        }

        objectRow[4] = stateTimer;

        objectRow[3] = state;


        if (!onScreen){ return; }


            // The ripple frame is drawn under the body for rippleStep 1–3 and over it for rippleStep
            // 0, so these two calls must stay on either side of the frameOffset sprite.
            if (rippleStep > 0 && !effectRunning && sinkTimer <40){

                GameScreen.canvas.queueSprite(objectX,objectY+69, 174+rippleStep,1,0);

            }
            GameScreen.canvas.queueSprite(objectX,objectY+69, frameOffset ,1,0);
            if (rippleStep == 0 && !effectRunning && sinkTimer <40){

                GameScreen.canvas.queueSprite(objectX,objectY+69, 174+rippleStep,1,0);

            }
        GameScreen.canvas.queueSprite(objectX,objectY, frame ,1,0);


    }

    private void updateCharging() {

        frame = 180;

        boolean onScreen = isNearScreen(cursorX,cursorY);

        boolean ice= false;

        // ice is only true in state 0. It blocks activation while the player box overlaps the
        // 10x10 area just left of and above the sprite's hit box.
        ice =  collides(objectX-GameScreen.canvas.spriteData[frame][3]-10,objectY-GameScreen.canvas.spriteData[frame][4]-5,
                10,10,
                walkerX-5,walkerY+walkerHeight-5,5,5, 27) && state == 0;


        if (state == 0) {

            if (isCursorInside(objectX-GameScreen.canvas.spriteData[frame][3],
                    objectY-GameScreen.canvas.spriteData[frame][4],
                    GameScreen.canvas.spriteData[frame][1], GameScreen.canvas.spriteData[frame][2]
            )) {

                // Both sides of the || reduce to fire pressed, !chargerActive and walkerX < 380,
                // whatever onCharger is. When fire is pressed but chargerActive is set or walkerX is 380
                // or more, the else branch still clears cursorIdle.
                if ((isFirePressed() && !chargerActive && !onCharger && walkerX < 380) || (isFirePressed() && !chargerActive && onCharger && walkerX < 380)) {

                    if (!ice) {

                        state = 1;

                        soundId = 6;

                        chargerActive = true;

                        stateTimer = 0;

                    }

                }
                else {

                    cursorIdle = false;

                }

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


            if (introRunning && hintsOn) {

                frame += (GameScreen.animCounter > 10 ? 1 : 0);

                GameScreen.animCounter = (byte) (GameScreen.animCounter > 20 ? 0 : GameScreen.animCounter+1);

            }


        } else {

            if (riding) {
                walkerX+=3;
                walkerY-=6;
            }

            // stateTimer reads 0–60 here. Ticks 0–9 move +1,-6 and ticks 51–60 move -1,+6, so the
            // sprite rises 60 and returns exactly before state resets.
            if (stateTimer < 10) {
                objectX+=1;
                objectY-=6;
            }

            else if (stateTimer > 50) {
                objectX -=1;
                objectY+=6;

            }

            // The compare uses the value before the increment, so state 1 lasts 61 ticks. This is
            // the only place crashed is cleared.
            if (stateTimer++ == 60) { state = 0; chargerActive = false; stateTimer = 0; crashed = false;}

        }

        if (collides(345, 312,
                15, 56,
                walkerX-5,walkerY+walkerHeight-5,5,5, 27) && stateTimer >10 && stepCount == (27 - GameScreen.levelOffsets[stage])) {

            crashed = true;


        }

        // As with the platform, only the top half of the sprite's height counts for contact.
        if (collides(objectX-GameScreen.canvas.spriteData[frame][3],
                objectY-GameScreen.canvas.spriteData[frame][4],
                GameScreen.canvas.spriteData[frame][1],
                GameScreen.canvas.spriteData[frame][2] >> 1,
                 walkerX-5,walkerY+walkerHeight-5,5,5, 27) && action != 15) {

            onCharger = true;

            if (chargerActive && stepCount == (27 - GameScreen.levelOffsets[stage]) && action!=3){

                walkFrame = 0;


                action = levelData[stepCount][8];


                stepCount++;


                riding = true;

            }

        } else {

            onCharger = false;

                // Past walkerY 250 and walkerX 420 without touching the sprite, tile 222 or 223 beneath
                // sets action 16, and any other tile sets 15.
                if (walkerY > 250  && walkerX > 420 && action !=16) {

                if (tileBelow == 222 || tileBelow == 223) {

                    action = 16;

                    if(soundMode==2){playMusic( 5,1);}

                } else {

                    action = 15;

                }

            }

        }



        if (stepCount == (28 - GameScreen.levelOffsets[stage]) ) {

            if (action == 3 && groundType == 1) {

                action = levelData[stepCount][5];

                riding = false;

            } else if(action == 1 && groundType == 0) {

                action = 15;

            }

            if (hit) {

                soundId = 4;

                action = levelData[stepCount][8];

                levelData[stepCount-1][6] = -2;

                levelData[stepCount-1][7] = 5;

            }


        }

        if (crashed) {

            if (tileBelow == 0) {

                action = 16;

                if(soundMode==2){playMusic( 5,1);}

            } else {

                if (action!=16) {

                    action = 15;

                }
            }
        }


        if (onScreen){

            GameScreen.canvas.queueSprite(objectX,objectY, frame,1,0);


            GameScreen.canvas.queueGraphicsOp(255,67,65,99,0);



            GameScreen.canvas.queueGraphicsOp(objectX,objectY-4+0,480,340,1);

            GameScreen.canvas.queueGraphicsOp(objectX,objectY+5,480,345,1);

            GameScreen.canvas.queueGraphicsOp(255,149,165,199,0);

            // i % 3 cycles the last argument through 342, 343 and 341 for rows objectY-3 to objectY+4.
            for (int i = 1; i < 9 ; i++){

                GameScreen.canvas.queueGraphicsOp(objectX,objectY-4+i,480,341+i%3,1);

            }

        }

        objectRow[4] = stateTimer;

        objectRow[3] = state;

        objectRow[1] = objectX;

        objectRow[2] = objectY;

    }

    /**
     * Per-object update routines. The static fields (position, height, action, animCounter) are shared
     * by every instance, so all objects blink in step and act on the same player state. Each routine
     * writes its state and stateTimer back to objectRow[3] and objectRow[4] at the end.
     */


    public void updateIntro() {
        frame = 183;
        boolean inView = isNearScreen(cursorX, cursorY);
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);
        // Post-increment lets 127 overflow the byte to -128, and the reset replaces it with 0. The
        // counter therefore cycles 0..127 and never stays negative.
        if (tickCounter++ > 126) tickCounter = 0;
        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2]) && !introFired) {
                if (isFirePressed()) {
                    state = 1;
                    soundId = 8;
                    stateTimer = 0;
                    introFired = true;
                } else {
                    cursorIdle = false;
                }
                frame += animCounter > 10 ? 1 : 0;
                // Counts 0..21 and wraps. The frame check above reads the old value, so frame is
                // +1 on 11 of every 22 ticks.
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else if (stateTimer++ == 60) state = 0;
        // Step through the scripted movement, one segment at a time, every second tick
        if (!introPathStopped && !introRunning && introPath[introSegment][3] == 1 && tickCounter % 2 == 0 && introSegment < 3) {
            introDx += introPath[introSegment][0];
            introDy += introPath[introSegment][1];
            introSegmentStep++;
            if (introSegmentStep > introPath[introSegment][2]) {
                introPath[introSegment][3] = 0;
                introSegmentStep = 0;
                introSegment++;
                if (introSegment > 2) {
                    introPathDone = true;
                    // Restarting tickCounter lets the collection sequence below time itself from
                    // zero.
                    tickCounter = 0;
                }
            }
        }
        // Only an introDx strictly between -95 and -75, with introDy 0, sets
        // introPathStopped.
        if (introDx < -75 && introDx > -95 && introDy == 0 && introFired) introPathStopped = true;
        if (inView) {
            canvas.queueSprite(150, 312, 192, 1, 0);
            if (introFired) {
                canvas.queueSprite(144, 312, 193, 1, 0);
            } else
                canvas.queueSprite(objectX, objectY, frame, 1, 0);
            if (!introPathDone)
                canvas.queueSprite(67, 315, 187, 1, 0);
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            for (int i = 0; i < 6; i++) {
                canvas.queueGraphicsOp(190 + i, 353 - i, 210 - i, 353 - i, 1);
            }
            if (!introPathDone) {
                canvas.queueClip(88, 303, 20, 45 + introDy, 1);
                canvas.queueSprite(88, 303, 188, 1, 0);
                // Widens the clip back to the 240x320 view at the camera origin so later sprites
                // are not cut off.
                canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
                if (introDy == 0 && introDx > -86) {
                    canvas.queueClip(108, 344, 84 + introDx, 6, 1);
                    canvas.queueSprite(108, 345, 189, 1, 0);
                    canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
                }
            }
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            // One line per 7 units of upward scroll. A introDy of -21 gives 3 lines, and zero or
            // positive gives none.
            for (int i = 0; i < ((introDy * -1) / 7); i++) {
                canvas.queueGraphicsOp(98 + i, 353 - i, 118 - i, 353 - i, 1);
            }
            if (!introPathDone && !introRunning && !introPathStopped) {
                canvas.queueSprite(194 + introDx, 345 + introDy, 185 + tickCounter % 2, 1, 0);
            }
            if (introPathDone) {
                // tickCounter 0..6 gives tickCounter/4 of 0 or 1, so only frames 190 and 191
                // appear before action changes at tick 7.
                if (tickCounter < 7) {
                    canvas.queueSprite(objectX + 20, objectY + 26, 190 + tickCounter / 4, 1, 0);
                    canvas.queueSprite(objectX + 20, objectY + 26, 190 + tickCounter / 4, 1, 4);
                } else {
                    action = 16;
                    if (soundMode == 2) {
                        playMusic(5, 1);
                    }
                }
                if (tickCounter > 4) {
                    walkerHidden = true;
                }
            }
            canvas.queueGraphicsOp(255, 0, 0, 0, 0);
            canvas.queueGraphicsOp(1, 0, 0, 0, 9);
            canvas.queueGraphicsOp(194, 352, 194 + introDx, 352, 1);
            canvas.queueGraphicsOp(194, 352, 195 + introDx, 352, 1);
            canvas.queueGraphicsOp(196, 353, 196 + introDx, 353, 1);
            canvas.queueGraphicsOp(196, 353, 197 + introDx, 353, 1);
            canvas.queueGraphicsOp(0, 0, 0, 0, 9);
            if (state == 1) {
                canvas.queueSprite(130, 331, 194, 1, 0);
                canvas.queueSprite(119, 352, 195 + stateTimer % 2, 1, 0);
            }
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    public void updateTurret() {
        frame = 197;
        frameOffset = 201;

        boolean inView = isNearScreen(cursorX, cursorY);
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && turretZoneTicks <= 0) {
                    state = 1;
                    soundId = 2;
                    stateTimer = 0;
                } else
                    cursorIdle = false;

                if (!inTurretZone) {
                    frame += animCounter > 10 ? 1 : 0;
                    frameOffset = 201;
                } else {
                    frame += 0;
                    frameOffset = animCounter > 10 ? 199 : 201;
                }

                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (inTurretZone) {
                frame += 0;
                frameOffset = animCounter > 10 ? 199 : 201;
            }
            if (introRunning && hintsOn) {
                if (!inTurretZone) {
                    frame += animCounter > 10 ? 1 : 0;
                    frameOffset = 201;
                } else {
                    frame += 0;
                    frameOffset = turretZoneTicks % 3 == 0 ? 199 : 201;
                }
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (inTurretZone) {
                frame += 0;
                frameOffset = animCounter > 10 ? 199 : 201;
            }
        } else {
            frame += 3;
            frameOffset = 201;
            if (inTurretZone) {
                // While inTurretZone holds, the timer is pulled back to 40 each time it passes 50.
                // It never reaches 80, so state 1 persists.
                if (stateTimer > 50) {
                    stateTimer = 40;
                }
            }
            if (stateTimer++ == 80) state = 0;
        }

        // The last four box values appear to be a 5x5 box ending at (walkerX, walkerY + walkerHeight).
        if (collides(145, 292, 20, 15, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 30) && action == 8) {
            action = 1;
            walkerY += 3;
        }
        // The step checks across these routines form a chain (29, 30, 31, 32, 33, 34). Each object
        // advances stepCount only at its own value, which forces the order.
        if (collides(125, 308, 10, 10, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 30) && stepCount == 29 - levelOffsets[stage]) {
            walkFrame = 0;
            action = 8;
            stepCount++;
            // stepCount was just incremented, so this row index is the step that was current
            // before this block.
            levelData[stepCount - 1][6] = 10;
            levelData[stepCount - 1][7] = 8;
        }

        if (collides(210, 290, 30, 10, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 30)) {
            turretZoneTicks++;
            inTurretZone = true;
        } else {
            inTurretZone = false;
        }

        if (inTurretZone) {
            if (state == 1 && stepCount == 30 - levelOffsets[stage]) {
                stepCount++;
            } else if (state == 0 && turretZoneTicks > 30 && action != 16) {
                action = 16;
                if (soundMode == 2)
                    playMusic(5, 1);
            }
        }

        if (inView) {
            if (state == 0)
                canvas.queueSprite(objectX, objectY, frame, 1, 0);
            canvas.queueSprite(160, 283, frameOffset, 1, 0);
            if (state == 1)
                canvas.queueSprite(objectX, objectY + 12, frame, 1, 0);
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    public void updateBoss2() {
        frame = 203;

        boolean inView = isNearScreen(cursorX, cursorY);
        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !touchingBoss2) {
                    state = 1;
                    soundId = 2;
                    stateTimer = 0;
                } else
                    cursorIdle = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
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
            // touchingBoss2 holds.
            if (touchingBoss2 && stateTimer > 5) {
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


        if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1] - 10, canvas.spriteData[frame][2], walkerX - 5, walkerY + walkerHeight - 5, 5, 8, 31)) {
            touchingBoss2 = true;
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
            touchingBoss2 = false;
        }

        if (inView) {
            canvas.queueSprite(objectX - 17, objectY + 62, 202, 1, 0);
            canvas.queueSprite(objectX, objectY, frame, 1, 0);
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;

    }

    public void updateGate() {
        frame = 211;

        boolean inView = isNearScreen(cursorX, cursorY);

        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        // objectRow[0] holds an absolute step number. Landing on ground type 0 at that step
        // while action is 0 or 1 sets action 15.
        if (groundType == 0 && (action == 0 || action == 1) && stepCount == objectRow[0] - levelOffsets[stage]) {
            action = 15;
        }

        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !passingGate) {
                    state = 1;
                    soundId = 7;
                    stateTimer = 0;
                } else
                    cursorIdle = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
        } else {
            frame += 2;
        }

        if (collides(425, 308, 20, 10, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 32) && stepCount == 32 - levelOffsets[stage] && !passingGate) {
            stepCount++;
            passingGate = true;
        }
        int lean = 0;
        if (collides(432, 178, 60, 8, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 32) && passingGate) {
            action = 0;
        }
        if (collides(380, 180, 10, 10, walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 32) && passingGate) {
            passingGate = false;
        }
        if (passingGate) {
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
                    if (soundMode == 2) playMusic(5, 1);
                }
                if (stateTimer > 7) {
                    walkerHidden = true;
                } else {
                    // Pull the view towards the player, at most 48 per step
                    // The shift divides by 4 and rounds toward negative infinity. A distance of
                    // 100 moves 25; 300 gives 75, which is clamped to 48; -3 gives -1.
                    int stepX = ((walkerX - cursorX) >> 2);
                    int stepY = ((walkerY + walkerHeight - cursorY) >> 2);
                    stepX = stepX > 48 ? 48 : stepX;
                    stepX = stepX < -48 ? -48 : stepX;
                    stepY = stepY > 48 ? 48 : stepY;
                    stepY = stepY < -48 ? -48 : stepY;
                    // scrollX and cursorX move by the same amount so the view and the object's
                    // reference stay aligned.
                    scrollX += stepX;
                    cursorX += stepX;
                    scrollY += stepY;
                    cursorY += stepY;
                }
            }
        }

        if (inView) {
            canvas.queueSprite(objectX, objectY, frame, 1, 0);
            canvas.queueSprite(objectX - 14, objectY + 31 - 8, 208 + lean, 1, 0);
            canvas.queueSprite(objectX + 26, objectY + 54 - 8, 207, 1, 0);
            if (state == 0) {
                canvas.queueSprite(objectX + 12, objectY - 13 - 8, 216, 1, 0);
                canvas.queueSprite(objectX + 14, objectY - 35 - 8, 214, 1, 0);
                canvas.queueSprite(objectX + 20, objectY - 35 - 8 - 30, 214, 1, 0);
            } else {
                canvas.queueSprite(objectX + 20, objectY - 90, 214, 1, 0);
                canvas.queueSprite(objectX + 12 - 17, objectY + 14, 217, 1, 0);
                canvas.queueSprite(objectX + 14 - 13, objectY - 11, 215, 1, 0);
                canvas.queueSprite(objectX + 35 - 13, objectY - 11 - 38, 215, 1, 0);
            }
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    public void updateSpinner() {
        frame = 218;

        boolean inView = isNearScreen(cursorX, cursorY);

        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        if (groundType == 0 && (action == 0 || action == 1) && stepCount == objectRow[0] - levelOffsets[stage] && !passingGate && !onSpinner) {
            action = 15;
        }
        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed()) {
                    state = 1;
                    soundId = 2;
                    stateTimer = 0;
                } else
                    cursorIdle = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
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
            if (onSpinner && stateTimer > 10 && stateTimer < 70) stateTimer--;
            if (stateTimer++ == 80) state = 0;
        }

        // The hit box follows the bobbing sprite through bobOffset.
        if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4] + bobOffset, canvas.spriteData[frame][1], canvas.spriteData[frame][2], walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 32)) {
            if (stepCount == 33 - levelOffsets[stage]) {
                onSpinner = true;
                stepCount++;
            }
        } else if (onSpinner && stepCount == 34 - levelOffsets[stage]) {
            onSpinner = false;
        }

        if (inView) {
            canvas.queueGraphicsOp(255, 198, 100, 109, 0);
            // Two vertical lines, at 1 and 9 past objectX - 10, stretch down to the bobbing sprite's
            // offset.
            canvas.queueGraphicsOp(objectX - 10 + 1, objectY - 26, objectX - 10 + 1, objectY - 8 + bobOffset, 1);
            canvas.queueGraphicsOp(objectX - 10 + 9, objectY - 26, objectX - 10 + 9, objectY - 8 + bobOffset, 1);

            canvas.queueSprite(objectX - 10, objectY - 30, 220, 1, 0);
            canvas.queueSprite(objectX, objectY + bobOffset, frame, 1, 0);
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    public void updateDoor() {
        frame = 224;
        boolean inView = isNearScreen(cursorX, cursorY);

        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        if (groundType == 0 && (action == 0 || action == 1) && stepCount == objectRow[0] - levelOffsets[stage] && !onSpinner) {
            action = 15;
        }

        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed() && !doorTouched) {
                    state = 1;
                    soundId = 2;
                    stateTimer = 0;
                } else
                    cursorIdle = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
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

        if (collides(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], walkerX - 5, walkerY + walkerHeight - 5, 5, 5, 32)) {
            doorTouched = true;
            if (state == 0) {
                spriteFrame = 0;
            } else {
                spriteFrame = 1;
            }
        }

        if (inView) {
            // While open, the sprite is remembered for drawing elsewhere instead of being queued here
            if (state == 1) {
                overlayX = objectX;
                overlayY = objectY;
                overlayFrame = (short) frame;
            } else {
                // Clearing these while closed means no stale open sprite is kept.
                overlayX = 0;
                overlayY = 0;
                overlayFrame = 0;
                canvas.queueSprite(objectX, objectY, frame, 1, 0);
            }
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
    }

    public void updateWalk() {
        frame = 230;

        boolean inView = isNearScreen(cursorX, cursorY);

        tileBelow = getTile(walkerX, walkerY + walkerHeight);
        groundType = getTileType(walkerX, walkerY + walkerHeight);

        if (state == 0) {
            if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
                if (isFirePressed()) {
                    // Starting is refused while tile 88 is below, and that tile also ends a
                    // running sequence further down.
                    if (tileBelow != 88) {
                        state = 2;
                        soundId = 9;
                        stateTimer = 0;
                    }
                } else
                    cursorIdle = false;

                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (introRunning && hintsOn) {
                frame += animCounter > 10 ? 1 : 0;
                animCounter = animCounter > 20 ? 0 : ++animCounter;
            }
            if (groundType == 0 && action == 1) {
                if (walkerY > 190) {
                    action = 15;
                    walkFrame = 0;
                }
            }
        } else {
            if (groundType == 0 && action == 1) {
                // Each tick this lifts by 8 and moves right by 2. At exactly walkerY 200, neither
                // condition holds and no lift occurs.
                if (walkerX >= 70 &&
                        stepCount == objectRow[0] - levelOffsets[stage] &&
                        (walkerY > 200 && (state == 2 || state == 3)
                                || walkerY < 200 && state > 3)) {
                    walkerX += 2;
                    walkerY -= 8;
                }
            } else if (tileBelow == 88) {
                state = 0;
                action = 9;
                stepCount = 1;
                walkFrame = 0;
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
                    if (state == 0 && walkerX < 120 && walkerY < 160 && action == 1) {
                        walkerX = 110;
                        walkerY = 80;
                        action = 9;
                        stepCount = 1;
                        walkFrame = 0;
                    }
                }
            }
            canvas.queueSprite(objectX, objectY, frame, 1, 0);
        }
        objectRow[4] = stateTimer;
        objectRow[3] = state;
        updateTimersAndDraw();

    }

  
  public void updateTimersAndDraw()
  {
    if (action == 15 && walkerY > 220 && walkerX < 280) {
      // blinkCount stops at 3.
      blinkCount =  blinkCount < 3 ? blinkCount + 1 : blinkCount;
    }
    if (hopCount > 0 && action == 15) {
      if (tick % 4 == 0) {
        hopCount =  hopCount > 0 ? hopCount - 1 : 0;
      }
    }
    if (action == 9 && walkerX > 285 && !isSinking) {
      if (tick % 4 == 0) {
        // Past x 285 in action 9, hopCount counts 0, 1, 2 every fourth tick. At 2 it switches to
        // action 15, and from the next tick the count runs down every fourth tick.
        hopCount =  hopCount < 2 ? hopCount + 1 : 0;
      }
      if (hopCount == 2) {
        action = 15;
        walkFrame = 0;
      }
    }
    canvas.queueSprite(296, 112, 228, 1, 0);
    canvas.queueSprite(373, 114, 229, 1, 0);
    canvas.queueSprite(377, sprite245Y, 245, 1, 0);
    
  }
  
  public void updateSprite234()
  {
    frame = 234;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    if (state == 0) {
      // The box is read from the base frame's row before the highlight bump changes frame. Columns
      // 3 and 4 are subtracted from the position, and columns 1 and 2 give the size.
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (walkerX < objectX)) {
          state = 1;
          soundId = 6;
          stateTimer = 0;
        }
        else {
          // Standing inside without fire, or with the player not left of the object, clears cursorIdle
          // on every tick.
          cursorIdle = false;
        }
        // Show the highlight frame during the upper half of the counter cycle
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      // animCounter is a static byte shared by every object and cycles through 0..21. If both
      // branches run in one tick, it steps twice and frame can rise by 2.
      if (introRunning && hintsOn) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
    } else if (state == 1) {
      if ((tileBelow == 163) || (tileBelow == 163)) {
        if (action == 9) {
          // The switch happens once the player has climbed to the object's y.
          if (walkerY <= objectY)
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
    if ((action == 9) && (walkerY > 170) && (stepCount == 1)) {
      action = 15;
      walkFrame = 0;
    }
    if (nearScreen) {
      if (state == 0) {
        canvas.queueSprite(objectX, objectY, frame, 1, 0);
      } else {
        canvas.queueGraphicsOp(255, 87, 104, 160, 0);
        canvas.queueGraphicsOp(objectX, objectY, 39, 4, 5);
        canvas.queueGraphicsOp(255, 210, 225, 236, 0);
        canvas.queueGraphicsOp(objectX, objectY + 1, 39, 2, 5);
      }
    }
    // State and timer are written last, so they include this tick's transitions. objectRow needs
    // at least 5 entries.
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateSprite236()
  {
    frame = 236;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    if (state == 0) {
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (walkerX < objectX)) {
          state = 1;
          soundId = 3;
          stateTimer = 0;
        }
        else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((action == 9) && (walkerX > 270)) {
        action = 15;
        walkFrame = 0;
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
      canvas.queueSprite(objectX - (frame == 238 ? 15 : 0), objectY + (frame == 238 ? 35 : 0), frame, 1, 0);
      canvas.queueSprite(objectX - 70, objectY - 55, 236, 1, 0);
    }
    if ((hopCount > 0) && (!isSinking)) {
      // hopCount 1 and 2 pick sprites 246 and 247.
      canvas.queueSprite(270, 196, 246 + hopCount - 1, 1, 0);
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateBubbleSprite()
  {
    frame = 243;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    if (state == 0) {
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if (isFirePressed()) {
          state = 2;
          soundId = 3;
          stateTimer = 0;
        } else {
          cursorIdle = false;
        }
        sprite245Y = 230;
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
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
        sprite245Y -= 40;  objectRow[2] -= 20;
        state = 0;
      }
    }
    // States 2 and 3 step every 5 ticks, then settle in state 1
    if (state >= 2) {
      stateTimer++;
      if (stateTimer == 5) {
        // The first step goes from state 2 to 3 and the second from 3 to 4, which maps to 1. So
        // one activation adds 20 to objectRow[2], and state 1 takes those 20 back when it ends
        // at 160.
        objectRow[2] += 10;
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
      sprite245Y += 40;
    }
    if (nearScreen) {
      canvas.queueSprite(objectX, objectY, frame, 1, 0);
      canvas.queueSprite(objectX + 13, objectY - 13, 242, 1, 0);
      canvas.queueSprite(objectX + 13, objectY - 23, 242, 1, 0);
      canvas.queueSprite(objectX + 13, objectY - 33, 242, 1, 0);
      canvas.queueSprite(objectX + 13, 167, 242, 1, 0);
      canvas.queueSprite(objectX + 13, 177, 242, 1, 0);
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateBobSprite()
  {
    frame = 239;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    int bobY = 0;
    switch (state) {
    case 0: 
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 2;
          soundId = 2;
          stateTimer = 0;
        } else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((walkerX >= 340)  && (action == 9)) {
        walkFrame = 0;
        action = 15;
      }
      break;
    default:
      if ((tileBelow == 78) && (action == 9)) {
        action = 8;
        // The player is lifted 8 when action switches to 8.
        walkerY -= 8;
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
        bobY = objectY - (stateTimer << 2);
        frame = 239;
        stateTimer++;
        if (stateTimer == 5) {
          state = 1;
          stateTimer = 0;
        }
      }
      if (state == 1) {
        frame = 239;
        bobY = objectY - 22;
      }
      if (state != 0) {
        canvas.queueGraphicsOp(255, 57, 74, 106, 0);
        canvas.queueGraphicsOp(objectX + 4 - 8, bobY - 52, 3, 50, 5);
        canvas.queueSprite(objectX, bobY - 50, frame + 2, 1, 0);
      }
      canvas.queueSprite(objectX, objectY, frame, 1, 0);
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateMovingSprite()
  {
    frame = 248;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    switch (state) {
    case 0: 
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 2;
          soundId = 2;
          stateTimer = 0;
        } else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      movingStep = 0;
      movingY = 115;
      movingX = 474;
      if ((walkerX > 448) && (action != 24) && (action != 16)) {
        action = 15;
      }
      break;
    case 1: 
      stateTimer++;
      // movingStep steps every second tick, up to 2, so movingY goes 115, 171, 227. State 0 resets all
      // three values every tick.
      if ((stateTimer % 2 == 0) && (movingStep < 2)) {
        movingStep++;
        movingY += 56;
      }
      if ((walkerX > 448) && (action != 3) && (action != 1) && (action != 15) && (action != 16)) {
        action = 24;
      }
      if ((action == 24) && (walkerY > 232) && (movingStep == 2)) {
        action = 3;
        movingX -= 2;
        movingY += 5;
        stepCount = 6;
      }
      if ((groundType == 1) && (walkerX > 460) && (movingStep >= 2) && (action == 3)) {
        action = 1;
      }
      break;
    default: 
      if (walkerX > 448) {
        action = 15;
      }
      break;
    }
    // objectX moves only while near the screen. That is five ticks of +40, then five of +80 (600 px
    // in all), then +75 per tick in state 1.
    if (nearScreen) {
      if (state == 2) {
        frame = 250;
        objectX += 40;
        stateTimer++;
        if (stateTimer == 5) {
          state = 3;
          stateTimer = 0;
        }
      } else if (state == 3) {
        frame = 251;
        objectX += 80;
        stateTimer++;
        if (stateTimer == 5) {
          state = 1;
          stateTimer = 0;
        }
      } else if (state == 1) {
        frame = 251;
        objectX += 75;
      }
      canvas.queueSprite(objectX, objectY, frame, 1, 0);
      canvas.queueGraphicsOp(255, 102, 65, 129, 0);
      canvas.queueGraphicsOp(objectX - 1, objectY, 440, 0, 1);
      canvas.queueGraphicsOp(objectX + 1, objectY, 443, 0, 1);
      canvas.queueGraphicsOp(255, 123, 118, 137, 0);
      for (int k = 1; k < 5; k++) {
        canvas.queueGraphicsOp(objectX + k % 2, objectY, 440 + k, 0, 1);
      }
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
    // Drawn even when not near the screen. movingStep picks sprite 252 to 254.
    canvas.queueSprite(movingX, movingY, 252 + movingStep % 3, 1, 0);
  }
  
  public void updateSlideSprite()
  {
    frame = 255;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    switch (state) {
    case 0: 
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed()) && (action != 0)) {
          state = 1;
          soundId = 2;
          stateTimer = 0;
        } else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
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
        // slideOffset moves 4 per tick: from 0 to 32 within 8 ticks, and back down after tick 72.
        if (stateTimer < 8) {
          slideOffset = slideOffset < 32 ? slideOffset + 4 : slideOffset;
        } else if (stateTimer > 72) {
          slideOffset = slideOffset >= 4 ? slideOffset - 4 : slideOffset;
        }
      }
      if ((groundType == 1) && (action != 15)) {
        // The post-increment compares the old value. The timer counts only while on ground type 1
        // outside action 15, and it resets on the 81st counted tick.
        if (stateTimer++ == 80) {
          state = 0;
          slideOffset = 0;
          stateTimer = 0;
        }
      }
      // On ground type 0 before slideOffset reaches 32, the player falls.
      if ((groundType == 0) && (slideOffset < 32)) {
        action = 15;
      }
    }
    if (nearScreen) {
      // The halves are drawn at 60 + slideOffset and 175 - slideOffset. At 32 they sit at 92 and 143.
      canvas.queueSprite(60 + slideOffset, 354, 282, 1, 0);
      canvas.queueSprite(175 - slideOffset, 354, 283, 1, 0);
      canvas.queueSprite(objectX, objectY, frame, 1, 0);
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateExplosion()
  {
    frame = 264;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    short x = 0;
    short y = 0;
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    switch (state) {
    case 0: 
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        if ((isFirePressed())) {
          state = 1;
          soundId = 3;
          stateTimer = 0;
          explosionTimer = 0;
        } else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      x = objectX;
      y = objectY;
      // The post-increment compares the old value, so the counter runs 1..101 and then 0. Ticks 31
      // to 40 queue the ops, 41 to 49 alternate sprites 278 and 279 every two ticks, and over 60 a
      // clipped sprite scrolls left.
      if (explosionTimer++ > 100) {
        explosionTimer = 0;
      }
      if ((explosionTimer > 30) && (explosionTimer <= 40)) {
        canvas.queueGraphicsOp(255, 221, 127, 50, 0);
        canvas.queueGraphicsOp(x - 100 + 17, y - 140 + 43, 19, 42, 5);
        canvas.queueGraphicsOp(297, 200, 3, 8, 5);
      }
      if ((explosionTimer > 40) && (explosionTimer < 50)) {
        canvas.queueSprite(320, 208, 278 + (explosionTimer >> 1) % 2, 1, 0);
      }
      if (explosionTimer > 60) {
        canvas.queueClip(216, 248, 48, 40, 1);
        canvas.queueSprite(315 - explosionTimer, 288, 284 + (explosionTimer >> 1) % 2, 1, 0);
        // The clip is reset to the canvas camera at 240 by 320 before anything else is queued, so
        // later sprites are not limited to the small window.
        canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
        if ((walkerX > 216) && (walkerX < 264) && 
          (action == 0)) {
          action = 16;
          if (soundMode == 2) {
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
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateJumpSprite()
  {
    frame = 259;
    int bodySprite = 280;
    int flip = 0;
    short x = 0;
    short y = 0;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    switch (state) {
    case 0: 
      // The box comes from body sprite 280, not frame, because frame changes with jumpSpriteTimer
      // below.
      if (isCursorInside(objectX - canvas.spriteData[280][3], objectY - canvas.spriteData[280][4], canvas.spriteData[280][1], canvas.spriteData[280][2])) {
        if ((isFirePressed()) && (projectileY < 0)) {
          state = 1;
          soundId = 4;
          stateTimer = 0;
        } else {
          cursorIdle = false;
        }
        stepCount = 2;
        bodySprite +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if (introRunning && hintsOn) {
        bodySprite +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      // jumpSpriteTimer is read before it steps. 0 to 2 give frame 259, 3 to 5 and 9 to 11 give 260,
      // and 6 to 8 give 259 with flip 4.
      if (jumpSpriteTimer <= 2) {
        frame = 259;
        flip = 0;
      } else if (((jumpSpriteTimer > 2) && (jumpSpriteTimer <= 5)) || (jumpSpriteTimer > 8)) {
        frame = 260;
        flip = 0;
      } else if ((jumpSpriteTimer > 5) && (jumpSpriteTimer <= 8)) {
        frame = 259;
        flip = 4;
      }
      // Idle animation counter cycles through 0..11
     jumpSpriteTimer = jumpSpriteTimer > 10 ? 0 : ++jumpSpriteTimer;
      x = objectX;
      y = objectY;
      if (walkerX > objectX - 20) {
        // -100, -100 marks projectileX and projectileY as unset. The first approach seeds them at 235, 165.
        // They then move +2, +10 per tick until projectileY is within 10 of walkerY, which sets action 19
        // and pushes the player back 20. Activation needs projectileY < 0, so it works only before this
        // seeding.
        if ((projectileX == -100) && (projectileY == -100)) {
          projectileX = 235;
          projectileY = 165;
        }
        if ((projectileY > walkerY - 10) && (projectileY < walkerY + 10)) {
          action = 19;
          walkerX -= 20;
        } else {
          projectileX += 2;
          projectileY += 10;
        }
      }
      break;
    default: 
      if (stateTimer < 3) {
        // Shift binds looser than minus, so this is (objectY - 184) >> 2, not objectY - 46. With objectY
        // 264 the sprite is drawn at y 20 for three ticks, then at y 40, then at the fixed 184.
        y = (short) (objectY - 184 >> 2);
        x = (short) (objectX - 252 >> 2);
        frame = 261;
        flip = 0;
      } else if (stateTimer < 6) {
        y = (short) (objectY - 184 >> 1);
        x = (short) (objectX - 252 >> 1);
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
      if ((walkerX > 344) && (action == 1)) {
        action = 8;
      }
      if ((walkerY < 264) && (action == 8)) {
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
      canvas.queueSprite(objectX, objectY, bodySprite, 1, 0);
      if (stateTimer < 3) {
        canvas.queueSprite(objectX, objectY - 20, 287 + jumpSpriteTimer % 3, 1, flip);
      }
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }
  
  public void updateFallSprite()
  {
    frame = 273;
    boolean nearScreen = isNearScreen(cursorX, cursorY);
    tileBelow = getTile(walkerX, walkerY + walkerHeight);
    groundType = getTileType(walkerX, walkerY + walkerHeight);
    if (state == 0) {
      if (isCursorInside(objectX - canvas.spriteData[frame][3], objectY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2])) {
        // Fire activates unless the player is at walkerX < 125 and walkerY > 240 with action 0, 15 or
        // 6.
        if ((isFirePressed()) && ((walkerX >= 125) || (walkerY <= 240) || ((action != 0) && (action != 15) && (action != 6)))) {
          // Fire on tiles 32, 33, 40 or 101 neither activates nor clears cursorIdle.
          if ((tileBelow != 32) && (tileBelow != 33) && (tileBelow != 40) && (tileBelow != 101))
          {
            state = 1;
            soundId = 2;
            stateTimer = 0;
          }
        } else {
          cursorIdle = false;
        }
        frame +=  animCounter > 10 ? 1 : 0;
        animCounter =  animCounter > 20 ? 0 : ++animCounter;
      }
      if ((walkerX < 80) && (action == 0) && (walkerY > 180))
      {
        printDebug("setting snoozleAction to FALL_DOWN in inactive JACK !!");
        action = 15;
        walkFrame = 0;
      }
      if (introRunning && hintsOn) {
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
        if (walkerY <= 247) {
          action =  groundType == 1 ? 0 : 2;
        }
      }
      if (walkerY <= 247) {
       // Right of x 113 the player rises 7 per tick while below y 190. Between 64 and 113 the
       // player rises 4 per tick while at 152 or lower.
       walkerY =  walkerY > 190 ? walkerX > 113 ? walkerY - 7 : walkerY : walkerY;
       walkerY =  (walkerX > 64) && (walkerX <= 113) ? walkerY >= 152 ? walkerY - 4 : walkerY : walkerY;
        action =  groundType == 1 ? 0 : 2;
      }
    }
    if ((tileBelow == 40) && (action == 0)) {
      action = 6;
    }
    if ((tileBelow == 34) && (action == 6)) {
      // Leaving action 6 on tile 34 lifts the player 12.
      walkerY -= 12;
      action = 0;
    }
    if (nearScreen) {
      canvas.queueSprite(objectX, objectY, frame, 1, 0);
     // This uses the height of frame after the bump.
     canvas.queueSprite(objectX - 10, objectY - canvas.spriteData[frame][2], 270, 1, 0);
    }
    objectRow[4] = stateTimer;
    objectRow[3] = state;
  }


    public void updateTileSwitch() {
        // Frame 266 is the base: +1 blinks in state 0, and +2 or +3 shows during state 1.
        this.frame = 266;
        boolean nearScreen = this.isNearScreen(this.cursorX, this.cursorY);
        this.tileBelow = this.getTile(walkerX, walkerY + walkerHeight);
        this.groundType = this.getTileType(walkerX, walkerY + walkerHeight);
        if (this.state == 0) {
            // The box is placed using canvas.spriteData, with columns 3 and 4 as anchor offsets and
            // columns 1 and 2 as width and height.
            if (this.isCursorInside(this.objectX - canvas.spriteData[this.frame][3], this.objectY - canvas.spriteData[this.frame][4], canvas.spriteData[this.frame][1], canvas.spriteData[this.frame][2])) {
                if (this.isFirePressed()) {
                    this.state = 1;
                    this.soundId = 2;
                    this.stateTimer = 0;
                }
                else {
                    // Being inside without fire clears cursorIdle; being outside leaves cursorIdle as it
                    // was.
                    this.cursorIdle = false;
                }
                // animCounter runs 0..21 and is shared static state, and +1 shows while it is
                // above 10, so half of each 22-step cycle. renderSprites also advances it, so
                // calling both speeds the blink.
                this.frame += ((animCounter > 10) ? 1 : 0);
                animCounter = ((animCounter > 20) ? 0 : ++animCounter);
            }
            if (introRunning && hintsOn) {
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
                    // With holdTileSwitch set this offsets the increment below, holding the timer
                    // inside 8..72.
                    if (this.holdTileSwitch) {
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
            // The timer advances only while walkerX is past 25 or action is not 0.
            if (walkerX > 25 || action != 0) {
                ++this.stateTimer;
            }
            // At 80 the machine returns to state 0 with the tile type reset to 0.
            if (this.stateTimer == 80) {
                this.state = 0;
                this.setTileType(11, 172, 0);
            }
        }
        if (nearScreen) {
            canvas.queueSprite(this.objectX, this.objectY, this.frame, 1, 0);
        }
        // objectRow slots 3 and 4 keep state and timer between calls.
        this.objectRow[4] = this.stateTimer;
        this.objectRow[3] = this.state;
    }

    public void updateMovement() {
        this.groundType = this.getTileType(walkerX, walkerY + walkerHeight);
        this.tileBelow = this.getTile(walkerX, walkerY + walkerHeight);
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
        if (this.tick % tickDivisor == 0 && !this.walkerWaiting) {
            if (action == 14 || action == 25) {
                this.walkFrame = ((this.walkFrame < 6) ? (this.walkFrame + 1) : 0);
            }
            else if (action == 13) {
                this.walkFrame = ((this.walkFrame < 5) ? (this.walkFrame + 1) : 0);
            }
            else if (action == 20 || action == 21 || action == 22 || action == 23) {
                this.walkFrame = ((this.walkFrame < 2) ? (this.walkFrame + 1) : 0);
            }
            else if (action != 15 && action != 24 && action != 3 && action != 2) {
                this.walkFrame = ((this.walkFrame < 8) ? (this.walkFrame + 1) : 0);
            }
            // For 6, 7, 8, 9 and 3 the cycle is cut to 0..4. For example, action 1 wraps 0..8
            // every 2nd tick, so walkerX moves by moveSpeed once per 18 ticks.
            this.walkFrame = ((this.walkFrame > 4 && (action == 7 || action == 6 || action == 9 || action == 8 || action == 3)) ? 0 : this.walkFrame);
            // Position changes only on the step where walkFrame wraps to 0, so there is one move per
            // animation cycle.
            if (this.walkFrame == 0) {
                this.walkerStepped = true;
                switch (action) {
                    case 1:
                    case 17: {
                        walkerX += this.moveSpeed;
                        break;
                    }
                    case 0: {
                        walkerX -= this.moveSpeed;
                        break;
                    }
                    case 2: {
                        if (this.groundType != 1) {
                            walkerY += 2;
                        }
                        break;
                    }
                    case 4: {
                        // Sloped moves take their x and y step from columns 6 and 7 of levelData
                        // row stepCount - 1, so stepCount must be at least 1 here; index -1 is not
                        // caught.
                        walkerX -= levelData[this.stepCount - 1][6];
                        walkerY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 8:
                    case 22: {
                        walkerX += levelData[this.stepCount - 1][6];
                        walkerY -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 3:
                    case 6:
                    case 20: {
                        walkerX -= levelData[this.stepCount - 1][6];
                        walkerY -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 5:
                    case 9:
                    case 23: {
                        walkerX += levelData[this.stepCount - 1][6];
                        walkerY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 7:
                    case 21: {
                        walkerX -= levelData[this.stepCount - 1][6];
                        walkerY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 13: {
                        walkerY += 2;
                        break;
                    }
                    case 14: {
                        walkerX -= levelData[this.stepCount - 1][6];
                        walkerY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 15: {
                        // Falls by fallSpeed each step while the type under the feet is 0, then
                        // switches to landing action 16.
                        if (this.groundType == 0) {
                            walkerY += this.fallSpeed;
                            break;
                        }
                        action = 16;
                        if (soundMode == 2) {
                            playMusic(5, 1);
                        }
                        break;
                    }
                    case 16:
                    case 19: {
                        // This runs whenever walkFrame wraps to 0 while action is 16 or 19, and each
                        // run takes one from lives and 100 from stageBonus.
                        --this.lives;
                        this.stageBonus -= 100;
                        // Handle based on remaining lives
                        if (this.lives > 0) {
                            // Still has lives, restart level
                            clearTitles();
                            screenState = 23;
                            stopMusic();
                            drawTitle();
                            repaintNow();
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
                        repaintNow();
                        canvas.centerOn(0, 0);

                        // totalScore is the running score that checkPhaseEnd adds each stage bonus
                        // to.
                        insertScore(this.totalScore);

                        // Release the images of the level area
                        for (int spriteIndex = this.areaSpriteRanges[this.areaId][0]; spriteIndex < this.areaSpriteRanges[this.areaId][1]; ++spriteIndex) {
                            canvas.removeSprite(spriteIndex);
                        }
                        if (this.areaId == 0) {
                            for (int spriteIndex = 45; spriteIndex < this.areaSpriteRanges[this.areaId][0]; ++spriteIndex) {
                                canvas.removeSprite(spriteIndex);
                            }
                        }
                        this.skipFrame = true;

                        canvas.loadImage(4);

                        // A scoreEntryRank of -1 returns to screen state 0 with menuSelection cleared;
                        // otherwise it goes to state 11 with the cursor on column 0.
                        if (scoreEntryRank == -1) {
                            screenState = 0;
                            menuSelection = 0;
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
                        walkerY += this.fallSpeed;
                        break;
                    }
                    case 25: {
                        walkerY += this.fallSpeed >> 1;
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
            // unless it is both tutorialActive and walkerWaiting.
            if (groundType == 0 && (action == 0 || action == 1)) {
                // A stepCount past the last levelData row throws here and is caught, leaving
                // action unchanged.
                try {
                    if (levelData[stepCount][3] == 1) {
                        action = levelData[stepCount][5];
                        walkFrame = 0;
                        stepCount++;
                        walkerWaiting = false;
                    } else if (!tutorialActive || !walkerWaiting) {
                        action = 15;
                        walkFrame = 0;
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
                    walkFrame = 0;
                }
                else if (levelData[stepCount - 1][3] == 1) {
                    action = levelData[stepCount - 1][8];
                    walkFrame = 0;
                }
            }
        }
    }

    private void checkPhaseEnd() {
        boolean stageEnded = false;
        if (stage == 0) {
            // Stage 0 ends with a forced climb. Past x 470 with walkerY at 210 or more, action 13 is
            // set and walkerY drops by 1 per call, and the stage ends at 215 or less; from 220 that
            // takes 5 calls.
            if (walkerX >= 470 && walkerY >= 210) {
                action = 13;
                walkerY--;
                if (walkerY <= 215) {
                    stageEnded = true;
                }
            }
        }
        else if (stage == 1) {
            if (walkerY + walkerHeight > 325 && walkerX < 100 && stage == 1) {
                stageEnded = true;
            }
        }
        else if (stage == 2) {
            if (walkerX > 490) {
                stageEnded = true;
            }
        }
        else if (stage == 3) {
            if (walkerX > 546) {
                stageEnded = true;
            }
        }
        else if (stage == 4) {
            if (walkerX < 80 && walkerY < 200 && this.spriteFrame == 1) {
                stageEnded = true;
                this.walkerHidden = true;
            }
        }
        else if (stage == 5) {
            if (walkerX > 540 && walkerY > 200) {
                stageEnded = true;
                this.walkerHidden = true;
            }
        }
        else if (stage == 6 && walkerX < 10) {
            stageEnded = true;
            this.walkerHidden = true;
        }
        if (stageEnded) {
            clearTitles();
            screenState = 23;
            if (soundMode == 2) {
                playMusic(5, 1);
            }
            else if (soundMode == 1) {
                stopMusic();
            }
            drawTitle();
            repaintNow();
            System.gc();
            accessRecords((byte)1);
            for (int spriteIndex = this.areaSpriteRanges[this.areaId][0]; spriteIndex < this.areaSpriteRanges[this.areaId][1]; ++spriteIndex) {
                canvas.removeSprite(spriteIndex);
            }
            if (this.areaId == 0) {
                for (int spriteIndex = 45; spriteIndex < this.areaSpriteRanges[this.areaId][0]; ++spriteIndex) {
                    canvas.removeSprite(spriteIndex);
                }
            }
            this.skipFrame = true;
            canvas.loadImage(4);
            // The stage bonus is 1000 plus 100 per remaining lives, so 3 gives 1300.
            this.stageBonus = 1000 + this.lives * 100;
            this.totalScore += this.stageBonus;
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
            this.reachedStage = (byte)stage;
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
            // accessRecords runs again after stage, reachedStage and levelFlags have been updated.
            accessRecords((byte)1);
        }
    }

    public void drawWalker() {
        int playerFrame = 0;
        switch (action) {
            // playerFrame is the sprite frame for the action. Unlisted actions leave playerFrame
            // at 0 and keep the previous spriteTransform. spriteTransform 4 goes with the actions that move
            // walkerX right (1, 17, 5, 8, 9, 22, 23) and with 18.
            case 1:
            case 17: {
                playerFrame = 10 + this.walkFrame;
                this.spriteTransform = 4;
                break;
            }
            case 3:
            case 15:
            case 24: {
                playerFrame = 19;
                this.spriteTransform = 0;
                break;
            }
            case 2: {
                playerFrame = 19;
                this.spriteTransform = 0;
                break;
            }
            case 0:
            case 4:
            case 6:
            case 7: {
                playerFrame = 10 + this.walkFrame;
                this.spriteTransform = 0;
                break;
            }
            case 5:
            case 8:
            case 9: {
                playerFrame = 10 + this.walkFrame;
                this.spriteTransform = 4;
                break;
            }
            case 13: {
                playerFrame = 32 + this.walkFrame;
                this.spriteTransform = 0;
                break;
            }
            case 14:
            case 25: {
                playerFrame = 38 + this.walkFrame;
                this.spriteTransform = 0;
                break;
            }
            case 18: {
                playerFrame = 19;
                this.spriteTransform = 4;
                break;
            }
            case 19: {
                playerFrame = 31;
                this.spriteTransform = 0;
                break;
            }
            case 16: {
                playerFrame = 19 + this.walkFrame;
                this.spriteTransform = 0;
                break;
            }
            case 20:
            case 21: {
                playerFrame = 28 + this.walkFrame;
                this.spriteTransform = 0;
                break;
            }
            case 22:
            case 23: {
                playerFrame = 28 + this.walkFrame;
                this.spriteTransform = 4;
                break;
            }
        }
        if (!this.walkerHidden && !introRunning) {
            if (this.failed) {
                // Draws inside a 48 by 46 clip at (168, 248), then restores a 240 by 320 clip at
                // the camera position.
                canvas.queueClip(168, 248, 48, 46, 1);
                canvas.queueSprite(walkerX, walkerY, playerFrame, 0, this.spriteTransform);
                canvas.queueClip(canvas.camX, canvas.camY, 240, 320, 2);
            }
            else {
                canvas.queueSprite(walkerX, walkerY, playerFrame, 0, this.spriteTransform);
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
            if (this.overlayFrame > 0) {
                canvas.queueSprite(this.overlayX, this.overlayY, this.overlayFrame, 1, 0);
            }
        }
        else if (stage == 2) {
            canvas.queueSprite(this.overlayX, this.overlayY, this.overlayFrame, 1, 0);
            // Image 8 + dropperStep is raised by its own height so its bottom edge meets overlayY.
            canvas.queueImage(this.overlayX - 2, this.overlayY - canvas.images[8 + this.dropperStep].getHeight(), 8 + this.dropperStep, 17, 0);
            canvas.queueSprite(this.jumperX, this.jumperY, this.jumperFrame, 1, 0);
        }
        else if (stage == 6) {
            canvas.queueSprite(this.projectileX, this.projectileY, 286, 1, 0);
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
        // Cutscene pan: each panRows row 0..3 gives x and y directions scaled to 4 px per call,
        // a call count in column 2 and a done flag in column 3. A row {1, 0, 10, 0} pans 40 px
        // right over 10 calls. After row 3 the cutscene ends.
        if (introRunning && this.panActive) {
            ++this.panRowCalls;
            if (this.panRows[this.panRowIndex][3] == 0) {
                scrollX += this.panRows[this.panRowIndex][0] * 4;
                scrollY += this.panRows[this.panRowIndex][1] * 4;
                this.cursorX += this.panRows[this.panRowIndex][0] * 4;
                this.cursorY += this.panRows[this.panRowIndex][1] * 4;
            }
            if (this.panRowCalls >= this.panRows[this.panRowIndex][2]) {
                this.panRowCalls = 0;
                this.panRows[this.panRowIndex][3] = 1;
                ++this.panRowIndex;
                if (this.panRowIndex > 3) {
                    introRunning = false;
                    this.panActive = false;
                    setTitles(6);
                }
            }
        }
        else {
            // cursorSpeed is cursor speed in 1/256 px and builds only once above 0. It adds
            // cursorAccel, which drops by 64 per call down to 64, so 256 with 512 gives 768 and then
            // 1216.
            if (this.cursorSpeed > 0) {
                this.cursorSpeed += this.cursorAccel;
                this.cursorAccel -= 64;
                if (this.cursorAccel < 64) {
                    this.cursorAccel = 64;
                }
            }
            // The cap of 2048 is 8 px per call after >> 8.
            if (this.cursorSpeed > 2048) {
                this.cursorSpeed = 2048;
            }
            int trackX = 0;
            int trackY = 0;
            // While falling or dying, the cursor moves toward the feet by a quarter of the gap, at
            // most 48 px per axis, so a 100 px gap moves it 25. clearKeys runs before the key
            // checks below.
            if (action == 15 || action == 16 || action == 19) {
                trackX = walkerX - this.cursorX >> 2;
                trackY = walkerY + walkerHeight - this.cursorY >> 2;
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
                scrollX = ((this.cursorX > 120 && scrollX < canvas.levelWidth - 240) ? (scrollX + (this.cursorSpeed >> 8)) : scrollX);
                this.cursorX = ((this.cursorX < canvas.levelWidth - 12) ? (this.cursorX + (this.cursorSpeed >> 8)) : this.cursorX);
            }
            if (this.isLeftPressed() && !this.blockedLeft) {
                scrollX = ((this.cursorX < canvas.levelWidth - 120 && scrollX > 0) ? (scrollX - (this.cursorSpeed >> 8)) : scrollX);
                this.cursorX = ((this.cursorX > 12) ? (this.cursorX - (this.cursorSpeed >> 8)) : this.cursorX);
            }
            if (this.isUpPressed() && !this.blockedUp) {
                scrollY = ((this.cursorY < canvas.levelHeight - 160 && scrollY > 0) ? (scrollY - (this.cursorSpeed >> 8)) : scrollY);
                this.cursorY = ((this.cursorY > 12) ? (this.cursorY - (this.cursorSpeed >> 8)) : this.cursorY);
            }
            if (this.isDownPressed() && !this.blockedDown) {
                // The bottom margin grows from 12 to 60 px while tutorialActive is set, and cursorY is clamped
                // so a large step cannot pass it.
                final int bottomMargin = this.tutorialActive ? 60 : 12;
                scrollY = ((this.cursorY > 160 && scrollY < canvas.levelHeight - 320) ? (scrollY + (this.cursorSpeed >> 8)) : scrollY);
                this.cursorY = ((this.cursorY < canvas.levelHeight - bottomMargin - 1) ? (this.cursorY + (this.cursorSpeed >> 8)) : this.cursorY);
                if (this.cursorY > canvas.levelHeight - bottomMargin - 1) {
                    this.cursorY = canvas.levelHeight - bottomMargin - 1;
                }
            }
            // frozen stops only the tracking pull, not the key moves above.
            if (!this.frozen) {
                scrollX += trackX;
                this.cursorX += trackX;
                scrollY += trackY;
                this.cursorY += trackY;
            }
        }
    }

    public void renderSprites() {
        // The target row is stepCount, or the row before it once stepCount is past the last row.
        int targetRow = (this.stepCount > this.levelRowCount - 1) ? (this.stepCount - 1) : this.stepCount;
        this.targetX = levelData[targetRow][1];
        this.targetY = levelData[targetRow][2];
        this.cursorLastX = this.cursorX;
        this.cursorLastY = this.cursorY;
        this.deltaX = this.targetX - this.cursorLastX;
        this.deltaY = this.targetY - this.cursorLastY;
        // Direction codes are grouped in pairs: 0-1 give 0, 2-3 give 1, 4-5 give 2 and 6-7 give 3.
        this.direction = this.directionCode(this.deltaX, this.deltaY);
        if (this.direction == 0 || this.direction == 1) {
            this.directionGroup = 0;
        }
        else if (this.direction != 2 && this.direction != 3) {
            if (this.direction != 4 && this.direction != 5) {
                if (this.direction != 6 && this.direction != 7) {
                    this.directionGroup = 4;
                }
                else {
                    this.directionGroup = 3;
                }
            }
            else {
                this.directionGroup = 2;
            }
        }
        else {
            this.directionGroup = 1;
        }
        // With hintShown set nothing is drawn, but direction and directionGroup are still refreshed.
        if (this.hintShown) {
            return;
        }
        if (this.cursorIdle && !this.walkerWaiting) {
            canvas.queueSprite(this.cursorX, this.cursorY, 4, 1, 0);
        }
        else if (this.tutorialActive && stage == 0 && this.stepCount < 3 && this.walkerWaiting && !this.blockedLeft) {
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
            canvas.queueSprite(this.cursorX, this.cursorY, 4, 1, 0);
        }
        else {
            canvas.queueSprite(this.cursorX, this.cursorY, 5, 1, 0);
        }
        // Step 5 shows row 8, or row 6 when row 5 has 7 in column 3; otherwise the target row.
        int row = (this.stepCount == 5) ? 8 : targetRow;
        if (row == 8 && levelData[5][3] == 7) {
            row = 6;
        }
        if (stage == 0 && !this.tutorialActive && levelData[row][3] == 0) {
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
        // Here the counter wraps to 1, while updateTileSwitch wraps it to 0.
        animCounter = ((animCounter > 20) ? 1 : (++animCounter));
    }

    // Returns the tile at a pixel position: 65534 above the map, 65535 outside it
    private int getTile(int x, int y) {
        // Coordinates are pixels on 8-pixel tiles, so (20, 17) reads column 2, row 2, index 2 + 2
        // * mapCols. A point left of, right of or below the map gives 65535, and one above it
        // within the width gives 65534.
        if (x >= 0 && x < mapCols << 3 && y < mapRows << 3) {
            if (y < 0) {
                return 65534;
            }
            // The & 0xFF keeps tile numbers in 0..255 even when the stored map byte is negative.
            return canvas.mapData[(x >> 3) + (y >> 3) * mapCols] & 0xFF;
        }
        return 65535;
    }

    private int getTileType(final int x, final int y) {
        final int tile = this.getTile(x, y);
        try {
            // The two out-of-map codes pass through unchanged so callers can tell them from real
            // types. A tile number with no entry in tileTypes throws and reads as type 0.
            if (tile == 65535 || tile == 65534) {
                return tile;
            }
            return tileTypes[tile & 0x7FFF];
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private void setTileType(final int x, final int y, final int type) {
        final int tile = this.getTile(x, y);
        try {
            // This changes the type of every tile with that number, not one cell. An index outside
            // tileTypes throws and the write is dropped.
            tileTypes[tile & 0x7FFF] = (byte)type;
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
            final StringBuffer sb = new StringBuffer(playerNames[scoreEntryRank]);
            if (sb.charAt(cursorColumn) != 'A') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) - '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'Z');
            }
            playerNames[scoreEntryRank] = new String(sb);
            this.clearKeys();
        }
        else if (isDownPressed()) {
            final StringBuffer sb = new StringBuffer(playerNames[scoreEntryRank]);
            if (sb.charAt(cursorColumn) != 'Z') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) + '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'A');
            }
            playerNames[scoreEntryRank] = new String(sb);
            this.clearKeys();
        }
        else if (isRightPressed()) {
            if (cursorColumn < playerNames[scoreEntryRank].length() - 1) {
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
                    scoreEntryRank = rank;
                    scoreList[rank] = newScore;
                    if (newScore <= 0) {
                        scoreEntryRank = -1;
                    }
                    break;
                }
                scoreEntryRank = -1;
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
                        reachedStage = dataInputStream.readByte();
                        hintsOn = dataInputStream.readBoolean();
                        languageIndex = dataInputStream.readInt();
                        dataInputStream.close();
                        byteArrayInputStream.close();
                    }
                }
                else {
                    hintsOn = false;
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
                dataOutputStream.writeByte(reachedStage);
                dataOutputStream.writeBoolean(hintsOn);
                dataOutputStream.writeInt(languageIndex);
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
            walkerStartX = dataInputStream.readShort();
            walkerStartY = dataInputStream.readShort();
            walkerStartAction = dataInputStream.readByte();
            final byte enemyTypeCount = dataInputStream.readByte();
            panRows = new short[enemyTypeCount][4];
            for (int i = 0; i < enemyTypeCount; ++i) {
                final byte valueCount = dataInputStream.readByte();
                for (int j = 0; j < valueCount; ++j) {
                    panRows[i][j] = dataInputStream.readShort();
                }
            }
            this.levelRowCount = dataInputStream.readByte();
            levelData = new short[this.levelRowCount][11];
            startScrollX = scrollX;
            startScrollY = scrollY;
            for (int k = 0; k < this.levelRowCount; ++k) {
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
        if (!keysDirty) {
            return;
        }
        for (int i = 0; i < context.keyStates.length; ++i) {
            context.keyStates[i] = false;
        }
        keysDirty = false;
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
        boolean upHeld = context.keyStates[Canvas.UP];
        boolean downHeld = context.keyStates[Canvas.DOWN];
        int visited = 0;
        for (int k = 0; k < menuText[0][menuSelection].length; k++) {
            drawText(menuText[0][menuSelection][k], 120, 65 + 10 * k, 1, 17, 1);
        }
        int shown = 0;
        for (int row = listScrollY / 15; row < length; row++) {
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
            drawText(line, 120, y + 12 + row * 15 - listScrollY, highlight, 17, 1);
            shown++;
        }
        if (length > visibleCount - 1) {
            listScrollY += listScrollSpeed;
            if (listScrollY < 0) {
                listScrollY = 0;
                listScrollSpeed = 0;
            } else if (listScrollY >= (length - visibleCount) * 15) {
                listScrollY = (length - visibleCount) * 15;
                listScrollSpeed = 0;
            }
            if (downHeld) {
                listScrollSpeed = 10;
            } else if (upHeld) {
                listScrollSpeed = -10;
            } else if (listScrollSpeed > 0) {
                listScrollSpeed--;
            } else if (listScrollSpeed < 0) {
                listScrollSpeed++;
            }
        }
        // Jittering arrows show that more lines lie above or below
        if (listScrollY / 15 > 0) {
            int upArrowX = 120 + (int) (System.currentTimeMillis() % 2L);
            canvas.queueSprite(canvas.camX + upArrowX - 5, canvas.camY + 290 - 2, 0, 0, 20);
        }
        if (shown + listScrollY / 15 < length) {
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

    private void repaintNow() {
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
        return context.keyStates[Canvas.UP];
    }

    private boolean isRightPressed() {
        return context.keyStates[Canvas.RIGHT];
    }

    private boolean isLeftPressed() {
        return context.keyStates[Canvas.LEFT];
    }

    private boolean isDownPressed() {
        return context.keyStates[Canvas.DOWN];
    }

    private boolean isFirePressed() {
        return context.keyStates[Canvas.FIRE];
    }

    public void onHide() {
    }

    public void playMusic(final int musicId, final int loopCount) {
        if (soundMode == 0) {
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
        if (soundMode != 0 && this.music != null) {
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
