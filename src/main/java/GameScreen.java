import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
    static SceneRenderer renderer;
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
    short tick;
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
    static byte animCounter;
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
    private static short levelOffsets[] = {
        0, 9, 15, 23, 29, 36, 36, 43
    };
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
    public GameScreen(GameScreen2 gamescreen2, SceneRenderer sceneRenderer)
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
        context = gamescreen2;
        renderer = sceneRenderer;
    }

    private void loadTileSheet(int i)
    {
        try
        {
            // A missing or unreadable tile image is ignored here and the map is still loaded; the
            // outer catch swallows any map read error, which can leave mapData null or partly
            // filled.
            try
            {
                System.gc();
                renderer.tileSheet = Image.createImage((new StringBuffer()).append("/til").append(i).append(".png").toString());
            }
            catch(Exception exception) { }
            // map size in tiles, then one tile index per cell
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(i).toString()));
            // The old map is released before the new one is allocated, so two maps are never held
            // at once.
            renderer.mapData = null;
            imgWidth = datainputstream.readShort();
            imgHeight = datainputstream.readShort();
            renderer.mapWidth = imgWidth;
            renderer.tileTotal = imgHeight;
            // The map size is read in tiles and each tile is 8 pixels, e.g. 40 x 30 tiles gives a
            // level of 320 x 240 pixels.
            renderer.levelWidth = imgWidth << 3;
            renderer.levelHeight = imgHeight << 3;
            int j = imgWidth * imgHeight;
            renderer.mapData = new byte[j];
            for(int k = 0; k < j; k++)
                renderer.mapData[k] = (byte)datainputstream.readShort();

            datainputstream.close();
            Object obj = null;
            System.gc();
        }
        catch(Exception exception1) { }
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
            renderer.fontWidthB = 11;
            renderer.fontHeightB = 11;
            renderer.fontWidthA = 11;
            renderer.fontHeightA = 11;
            renderer.fontFrameA = 0;
            context.loadProgress++;
            updateInput();
            renderer.spriteData = new byte[293][];
            context.loadProgress++;
            updateInput();
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/pngAtt"));
            renderer.lastY = datainputstream.readShort();
            renderer.frameStarts = new short[renderer.lastY];
            int i = 0;
            for(; i < renderer.lastY; i++)
                renderer.frameStarts[i] = datainputstream.readShort();

            renderer.lastX = datainputstream.readShort();
            for(i = 0; i < renderer.lastX; i++)
            {
                // Only bytes 1 to 4 of each 5-byte entry are read from the file; byte 0 stays 0
                // here. More than 293 entries in the file throws, the catch swallows it, and every
                // later loading step is skipped.
                renderer.spriteData[i] = new byte[5];
                for(int j = 0; j < 4; j++)
                    renderer.spriteData[i][j + 1] = datainputstream.readByte();

                context.loadProgress++;
                updateInput();
            }

            datainputstream.close();
            Object obj = null;
            context.loadProgress++;
            updateInput();
            renderer.allocateArrays();
            context.loadProgress++;
            updateInput();
            for(i = 0; i < 6; i++)
            {
                renderer.loadImage(i);
                context.loadProgress++;
                updateInput();
            }
            renderer.loadSprites(0, 28);
            onHide();
            renderer.createBuffer(30, 40);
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
            String s = "/MENU_";
            // Only menuType values 0 to 4 add a language letter; any other value keeps the name
            // without one.
            if(menuType == 0)
                s = (new StringBuffer()).append(s).append("E").toString();
            else
            if(menuType == 4)
                s = (new StringBuffer()).append(s).append("F").toString();
            else
            if(menuType == 3)
                s = (new StringBuffer()).append(s).append("I").toString();
            else
            if(menuType == 2)
                s = (new StringBuffer()).append(s).append("G").toString();
            else
            if(menuType == 1)
                s = (new StringBuffer()).append(s).append("S").toString();

            DataInputStream datainputstream = new DataInputStream((new Object()).getClass().getResourceAsStream(s));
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
            Object obj = null;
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
            renderer.clearCommands();
            long l = System.currentTimeMillis();
            int i = screenState;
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
            // i holds screenState from the start of the frame, so a frame that switches screens
            // skips updateInput; input is read again only once a frame ends in the same state it
            // began in.
            if(i == screenState)
                updateInput();
            // Frame pacing: this spins, yielding, until the frame has taken at least
            // GameScreen2.mode milliseconds from the time taken at the top of the loop. That is 40
            // ms in screen state 13 and 50 ms in every other state. A frame that already ran
            // longer is not shortened.
            while(System.currentTimeMillis() - l < (long)GameScreen2.mode)
                Thread.yield();
        } while(true);
    }

}
