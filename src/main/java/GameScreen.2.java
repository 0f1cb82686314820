import java.util.Random;

/**
 * Menu, intro and result screen flow, driven by screenState. coinCount serves as the menu cursor,
 * and menuText[9] holds shared strings picked by index.
 */
public class GameScreen
{
    int menuType = 0;
    boolean backRequested = false;
    int cursorY;
    int cursorX;
    boolean isW = false;
    boolean isS = false;
    static SceneRenderer canvas;
    private static GameScreen2 una;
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
    public final int bufferSize;
    boolean active3;
    byte levelFlags[];
    public byte exitFlag;
    short tick;
    byte coins2;
    public static byte coinCount = 0;
    private static int menuX = 120;
    byte areaId;
    byte animFrame;
    public static int lineOffset;
    public byte blinkFrame;
    int counter;
    int killCount;
    static boolean skipIntro = false;
    short areaBounds[][];
    int frame;
    boolean dying;
    boolean active2;
    int animId;
    int frameOffset;
    int delay;
    int bounceOffset;
    boolean alive2;
    boolean finished;
    int dashing;
    boolean blocked;
    int direction;
    public static byte lastLevel = -1;
    int menuPage;
    int bonusScore2;
    private static byte cursorColumn = 0;
    int holdTime;
    int lastMenu;
    boolean dirty;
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
            isDirty = una.keyStates[8];
            active = una.keyStates[13];
            backPressed = una.keyStates[14];
            if(screenState == 17 || screenState == 18)
            {
                // isW and isS are set while the text is drawn in render2. Scrolling works only
                // when there is text above or below. cursorY stays within 0..cursorX.
                if(isLoaded && isW)
                {
                    if(cursorY > 0)
                        cursorY--;
                    clearKeys();
                } if(downPressed && isS)
                {
                    if(cursorY < cursorX)
                        cursorY++;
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
                    case 0: // '\0'
                        screenState = 2;
                        coinCount = 0;
                        clearTitles();
                        setTitles(8);
                        break;
                    case 1: // '\001'
                        holdTime = 0;
                        screenState = 6;
                        setTitles(5);
                        break;
                    case 2: // '\002'
                        screenState = 11;
                        setTitles(5);
                        break;
                    case 3: // '\003'
                        coinCount = 0;
                        screenState = 3;
                        setTitles(8);
                        break;
                    case 4: // '\004'
                        holdTime = 0;
                        screenState = 5;
                        setTitles(5);
                        break;
                    case 5: // '\005'
                        holdTime = 0;
                        screenState = 7;
                        setTitles(5);
                        break;
                    case 6: // '\006'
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
                    case 0: // '\0'
                        screenState = 13;
                        if(skipIntro)
                            setTitles(4);
                        else
                            setTitles(6);
                        GameScreen2.midlet.paused = false;
                        if(gameMode == 1)
                            playMusic(1, -1);
                        break;

                    case 1: // '\001'
                        animId = 0;
                        // gameMode cycles 0, 1, 2, 0.
                        gameMode++;
                        if(gameMode > 2)
                            gameMode = 0;
                        break;

                    case 2: // '\002'
                        fireHeld = !fireHeld;
                        break;

                    case 3: // '\003'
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
                        cursorY = 0;
                        cursorX = 13;
                        isW = false;
                        isS = false;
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
                    cursorY = 0;
                    cursorX = 14;
                    isW = false;
                    isS = false;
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
                        case 0: // '\0'
                            GameScreen2.exitCode = 1;
                            exitFlag = 1;
                            break;

                        case 1: // '\001'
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

                        case 2: // '\002'
                            screenState = 11;
                            coinCount = 0;
                            resetData();
                            accessRecords((byte)1);
                            clearTitles();
                            setTitles(5);
                            break;

                        case 3: // '\003'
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
                        case 0: // '\0'
                            screenState = 0;
                            coinCount = 0;
                            setTitles(1);
                            break;

                        case 1: // '\001'
                            screenState = 1;
                            coinCount = 0;
                            setTitles(1);
                            break;

                        case 2: // '\002'
                            screenState = 3;
                            coinCount = 1;
                            setTitles(8);
                            break;

                        case 3: // '\003'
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
                    // Title set 4 is loaded only when blocked or skipIntro is set. The state
                    // becomes 13 either way.
                    if(blocked || skipIntro)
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
                        backRequested = true;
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
                    // backRequested is set only on the path from the options screen (screen 3,
                    // entry 2), which returns to the main menu. The screen 8 path goes to screen
                    // 14 instead.
                    if(backRequested)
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
            if(backPressed && screenState != 24 && screenState != 14 && screenState != 8 && screenState != 1 && screenState != 15 && screenState != 22 && (screenState != 4 || screenState == 4 && backRequested) && (screenState != 11 || lastLevel == -1) && screenState != 16 && screenState != 20 && screenState != 23 && screenState != 0)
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
            isDirty = una.keyStates[8];
            active = una.keyStates[13];
            backPressed = una.keyStates[14];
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
                drawScrollList(menuText[screenState][0], 8, 120, 100, 1);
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
                int stage1 = stage;
                if(stage == 6)
                    stage1 = 3;
                else
                if(stage == 3)
                    stage1 = 6;
                else
                if(stage == 4)
                    stage1 = 5;
                else
                if(stage == 5)
                    stage1 = 4;
                drawText((new StringBuffer()).append(menuText[9][50][0]).append("  ").append(stage1).toString(), 120, 50, 0, 17, 1);
                drawText(menuText[9][51][0], 120, 65, 0, 17, 1);
                drawText(menuText[9][49][0], 120, 90, 0, 17, 1);
                for(byte i = 0; i < menuText[9][54].length; i++)
                    drawText(menuText[9][54][i], 120, 120 + 15 * i, 0, 17, 1);

                drawText(menuText[9][28][0], 25, 205, 0, 36, 1);
                drawText("1000", 215, 205, 0, 40, 1);
                drawText(menuText[9][53][0], 25, 220, 0, 36, 1);
                // Each coin is shown as 100 points, so 7 coins give 700.
                drawText((new StringBuffer()).append("").append((int)coins2 * 100).toString(), 215, 220, 0, 40, 1);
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
                // Skips cursorY lines, running through block 33 and then continuing in block 34.
                int k = 33;
                int j = 0;
                for(int i = 0; i < cursorY; i++)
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
                isW = cursorY != 0;
                // This is true only when the loop stopped for lack of space. Running out of text
                // leaves j equal to the block length.
                isS = j < menuText[9][k].length;
                if(isW)
                {
                    // currentTimeMillis() % 2 is 0 or 1, so the arrow shifts by one pixel with the
                    // clock's parity.
                    int yy = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + yy - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(isS)
                {
                    int yy = 120 + (int)(System.currentTimeMillis() % 2L);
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
                for(int i = 0; i < cursorY; i++)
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
                isW = cursorY != 0;
                isS = j < menuText[9][k].length;
                if(isW)
                {
                    int yy = 120 + (int)(System.currentTimeMillis() % 2L);
                    y = 135 - (int)(System.currentTimeMillis() % 2L);
                    canvas.queueSprite(canvas.camX + yy - 5, canvas.camY + 310 - 2, 0, 0, 20);
                }
                if(isS)
                {
                    int yy = 120 + (int)(System.currentTimeMillis() % 2L);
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
                    int g = 0;
                    y = 70;
                    if(menuCursor == 0)
                    {
                        x = menuX;
                        y = 120;
                        g = 22;
                    } else
                    if(menuCursor == 1)
                    {
                        g = 22;
                    } else
                    if(menuCursor == 2)
                    {
                        g = 21;
                        for(i = 0; i < menuText[9][55].length; i++)
                        {
                            // authorNo ^ 1 turns style 1 into 0, so these lines are drawn in the
                            // other style from the entries below.
                            drawText(menuText[9][55][i], x, (y + lineOffset) - 30, authorNo ^ 1, 17, 1);
                            lineOffset += 11;
                        }

                    }
                    for(i = 0; i < menuText[9][g].length; i++)
                    {
                        drawText(menuText[9][g][i], x, y + lineOffset, authorNo, 17, 1);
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
                int p = 0;
                byte l = 0;
                if(coinCount == 3)
                    l = 6;
                else
                if(coinCount == 6)
                    l = 3;
                else
                if(coinCount == 4)
                    l = 5;
                else
                if(coinCount == 5)
                    l = 4;
                else
                    l = coinCount;
                if(levelFlags[l] == 0)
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
                int g = 0;
                // Counts the rows that fit. A row that would overflow is skipped, and later
                // shorter rows are still counted.
                for(i = 0; i < word.length; i++)
                {
                    if(g + word[i].length <= capacity)
                    {
                        g += word[i].length;
                        columns++;
                    }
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
                        int j = (canvas.camY + y + lineOffset) - 6 + 11;
                        // For a multi-line entry the arrows are spaced by the widest line and drop
                        // to the second line's y. A single-line entry puts them at camY + y +
                        // lineOffset + 5.
                        for(int m = 1; m < word[i].length; m++)
                        {
                            half = Math.max(half, measureText(word[i][m]) >> 1);
                            j = (canvas.camY + y + lineOffset) + lineHeight;
                        }

                        // The arrows sit half + 8 pixels either side of the centre column 120.
                        canvas.queueSprite(((canvas.camX + 120) - half - 8) + wiggle, j, 3, 0, 20);
                        canvas.queueSprite(((canvas.camX + 120) + half + 8) - wiggle, j, 1, 0, 20);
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

}
