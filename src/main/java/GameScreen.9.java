import java.util.Random;

public class GameScreen {
    boolean visible = false;
    static SceneRenderer renderer;
    public static int screenState;
    public static Random random;
    public static int gameMode = 0;
    public static boolean fireHeld;
    boolean running;
    boolean initialized;
    private static int stage;
    private static int scrollX;
    private static int scrollY;
    public int hudAlpha = 0;
    public final int bufferSize;
    public int frameTick;
    private static int posX = 0;
    private static int topY = 1;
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
    byte[] levelFlags;
    byte difficulty;
    private static short imgWidth;
    private static short imgHeight;
    short tick;
    byte coins2;
    public static byte coinCount = 0;
    byte areaId;
    byte animFrame;
    public byte blinkFrame;
    private static byte[] rawBuffer;
    static boolean cutscene = false;
    short[][] areaBounds;
    byte actorKind;
    boolean boxDrawn;
    static byte animCounter;
    short[] stateBuffer;
    short stateTimer;
    short state;
    int frame;
    short posX2;
    short posY;
    short blendMode;
    boolean dying;
    boolean finished2;
    int animTick;
    boolean chaseStarted;
    boolean failed;
    boolean active2;
    int animId;
    int frameOffset;
    int delay;
    short hitX;
    short hitY;
    short energy;
    short lastFrame;
    boolean alive2;
    int bonusScore;
    int comboCount;
    int hitCount;
    boolean frozen;
    boolean finished;
    byte spriteFrame;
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
    int bulletCount;
    int bulletTimer;
    int lastX;
    int coins;
    int deltaX;
    int deltaY;
    int direction;
    int enemyCount;
    boolean alive;
    short[][] enemyTable;
    public static byte lastLevel = -1;
    public static int[] scores = { 0, 0, 0, 0, 0 };
    public static String[] playerNames = { "JACK", "KATE", "DAVE", "SEAN", "JOHN" };
    int menuPage;
    int bonusScore2;
    private static byte cursorColumn = 0;
    private static short[][] levelData;
    byte levelCount;
    static String statusText = "";
    boolean loaded;

    public void updateState2() {
        // Frame 266 is the base: +1 blinks in state 0, and +2 or +3 shows during state 1.
        this.frame = 266;
        boolean nearScreen = this.isNearScreen(this.offsetX, this.offsetY);
        this.tileBelow = this.getTile(posX, topY + bodyHeight);
        this.groundType = this.getTileType(posX, topY + bodyHeight);
        if (this.state == 0) {
            // The box is placed using frameData, with columns 3 and 4 as anchor offsets and
            // columns 1 and 2 as width and height.
            if (this.isPlayerInside(this.posX2 - renderer.frameData[this.frame][3], this.posY - renderer.frameData[this.frame][4], renderer.frameData[this.frame][1], renderer.frameData[this.frame][2])) {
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
            if (cutscene && fireHeld) {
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
            renderer.drawSprite(this.posX2, this.posY, this.frame, 1, 0);
        }
        // stateBuffer slots 3 and 4 keep state and timer between calls.
        this.stateBuffer[4] = this.stateTimer;
        this.stateBuffer[3] = this.state;
    }

    public void updateMovement() {
        this.groundType = this.getTileType(posX, topY + bodyHeight);
        this.tileBelow = this.getTile(posX, topY + bodyHeight);
        // n is a tick divisor: actions in the long list step every 2nd tick, and 19, 25 and 20 to
        // 23 every 4th. Action 2 is also in the list, so it ends at 2.
        int n = 1;
        if (action == 2) {
            n *= 1;
        }
        if (action == 7 || action == 6 || action == 9 || action == 8 || action == 15 || action == 24 || action == 14 || action == 13 || action == 16 || action == 0 || action == 1 || action == 2) {
            n *= 2;
        }
        if (action == 19 || action == 25) {
            n *= 4;
        }
        if (action == 20 || action == 21 || action == 22 || action == 23) {
            n *= 4;
        }
        if (this.tick % n == 0 && !this.crouching) {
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
                            topY += 2;
                        }
                        break;
                    }
                    case 4: {
                        // Sloped moves take their x and y step from columns 6 and 7 of levelData
                        // row stepCount - 1, so stepCount must be at least 1 here; index -1 is not
                        // caught.
                        posX -= levelData[this.stepCount - 1][6];
                        topY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 8:
                    case 22: {
                        posX += levelData[this.stepCount - 1][6];
                        topY -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 3:
                    case 6:
                    case 20: {
                        posX -= levelData[this.stepCount - 1][6];
                        topY -= levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 5:
                    case 9:
                    case 23: {
                        posX += levelData[this.stepCount - 1][6];
                        topY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 7:
                    case 21: {
                        posX -= levelData[this.stepCount - 1][6];
                        topY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 13: {
                        topY += 2;
                        break;
                    }
                    case 14: {
                        posX -= levelData[this.stepCount - 1][6];
                        topY += levelData[this.stepCount - 1][7];
                        break;
                    }
                    case 15: {
                        // Falls by fallSpeed each step while the type under the feet is 0, then
                        // switches to landing action 16.
                        if (this.groundType == 0) {
                            topY += this.fallSpeed;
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
                            renderer.paintScreen(0, 0);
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
                        renderer.paintScreen(0, 0);

                        // menuPage is the running score that checkPhaseEnd adds each stage bonus
                        // to.
                        insertScore(this.menuPage);

                        // Release the images of the level area
                        for (int n4 = this.areaBounds[this.areaId][0]; n4 < this.areaBounds[this.areaId][1]; ++n4) {
                            renderer.releaseImage(n4);
                        }
                        if (this.areaId == 0) {
                            for (int n4 = 45; n4 < this.areaBounds[this.areaId][0]; ++n4) {
                                renderer.releaseImage(n4);
                            }
                        }
                        this.isEnabled = true;

                        renderer.loadImageGroup(4);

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
                        topY += this.fallSpeed;
                        break;
                    }
                    case 25: {
                        topY += this.fallSpeed >> 1;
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
                    && action != 0
                    && action != 1
                    && action != 16
                    && action != 15) {
                // On landing (type 1) from any move other than walking or falling, column 8 of the
                // previous row gives the next action. A row of kind 6 switches for action 5 even
                // without the column 3 flag.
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
        boolean b = false;
        if (stage == 0) {
            // Stage 0 ends with a forced climb. Past x 470 with topY at 210 or more, action 13 is
            // set and topY drops by 1 per call, and the stage ends at 215 or less; from 220 that
            // takes 5 calls.
            if (posX >= 470 && topY >= 210) {
                action = 13;
                topY--;
                if (topY <= 215) {
                    b = true;
                }
            }
        }
        else if (stage == 1) {
            if (topY + bodyHeight > 325 && posX < 100 && stage == 1) {
                b = true;
            }
        }
        else if (stage == 2) {
            if (posX > 490) {
                b = true;
            }
        }
        else if (stage == 3) {
            if (posX > 546) {
                b = true;
            }
        }
        else if (stage == 4) {
            if (posX < 80 && topY < 200 && this.spriteFrame == 1) {
                b = true;
                this.finished2 = true;
            }
        }
        else if (stage == 5) {
            if (posX > 540 && topY > 200) {
                b = true;
                this.finished2 = true;
            }
        }
        else if (stage == 6 && posX < 10) {
            b = true;
            this.finished2 = true;
        }
        if (b) {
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
            for (int n = this.areaBounds[this.areaId][0]; n < this.areaBounds[this.areaId][1]; ++n) {
                renderer.releaseImage(n);
            }
            if (this.areaId == 0) {
                for (int n = 45; n < this.areaBounds[this.areaId][0]; ++n) {
                    renderer.releaseImage(n);
                }
            }
            this.isEnabled = true;
            renderer.loadImageGroup(4);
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
                renderer.loadImageRange(290, 293);
                renderer.loadImageGroup(5);
                screenState = 24;
                renderer.paintScreen(0, 0);
                setTitles(2);
            }
            else {
                // levelFlags has 8 entries (see resetData), which covers stages 0..6 as marked
                // here.
                levelFlags[stage] = 1;
                screenState = 22;
                renderer.paintScreen(0, 0);
                setTitles(2);
            }
            // accessRecords runs again after stage, difficulty and levelFlags have been updated.
            accessRecords((byte)1);
        }
    }

    public void render() {
        int n = 0;
        switch (action) {
            // n is the sprite frame for the action. Unlisted actions leave n at 0 and keep the
            // previous blendMode. blendMode 4 goes with the actions that move posX right (1, 17,
            // 5, 8, 9, 22, 23) and with 18.
            case 1:
            case 17: {
                n = 10 + this.dashing;
                this.blendMode = 4;
                break;
            }
            case 3:
            case 15:
            case 24: {
                n = 19;
                this.blendMode = 0;
                break;
            }
            case 2: {
                n = 19;
                this.blendMode = 0;
                break;
            }
            case 0:
            case 4:
            case 6:
            case 7: {
                n = 10 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 5:
            case 8:
            case 9: {
                n = 10 + this.dashing;
                this.blendMode = 4;
                break;
            }
            case 13: {
                n = 32 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 14:
            case 25: {
                n = 38 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 18: {
                n = 19;
                this.blendMode = 4;
                break;
            }
            case 19: {
                n = 31;
                this.blendMode = 0;
                break;
            }
            case 16: {
                n = 19 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 20:
            case 21: {
                n = 28 + this.dashing;
                this.blendMode = 0;
                break;
            }
            case 22:
            case 23: {
                n = 28 + this.dashing;
                this.blendMode = 4;
                break;
            }
        }
        if (!this.finished2 && !cutscene) {
            if (this.failed) {
                // Draws inside a 48 by 46 clip at (168, 248), then restores a 240 by 320 clip at
                // the camera position.
                renderer.setClip(168, 248, 48, 46, 1);
                renderer.drawSprite(posX, topY, n, 0, this.blendMode);
                int n2 = renderer.camX;
                int n3 = renderer.camY;
                renderer.setClip(n2, n3, 240, 320, 2);
            }
            else {
                renderer.drawSprite(posX, topY, n, 0, this.blendMode);
            }
        }
        if (stage == 1) {
            renderer.drawTileRegion(0, 17, 17, 68, 0);
            renderer.drawTileRegion(0, 299, 100, 40, 5);
            renderer.drawTileRegion(0, 173, 170, 141, 0);
            renderer.drawTileRegion(0, 296, 100, 8, 5);
            if (this.chaseStarted) {
                // Chase sprites move 5 px left per animTick and bob by 0, 2 or 4 px, so at
                // animTick 10 the first is at x 518. Frames 116..118 cycle with the bob.
                int n4 = this.animTick % 3;
                int n5 = 568 - this.animTick * 5;
                renderer.drawSprite(n5, 335 + n4 * 2, 115, 1, 0);
                int n6 = 588 - this.animTick * 5;
                renderer.drawSprite(n6, 323 + n4 * 2, 116 + n4, 1, 0);
                int n7 = 654 - this.animTick * 5;
                renderer.drawSprite(n7, 323 + n4 * 2, 116 + n4, 1, 0);
            }
        }
        else if (stage == 4) {
            if (this.lastFrame > 0) {
                renderer.drawSprite(this.hitX, this.hitY, this.lastFrame, 1, 0);
            }
        }
        else if (stage == 2) {
            renderer.drawSprite(this.hitX, this.hitY, this.lastFrame, 1, 0);
            // Image 8 + energy is raised by its own height so its bottom edge meets hitY.
            renderer.drawImage(this.hitX - 2, this.hitY - renderer.images[8 + this.energy].getHeight(), 8 + this.energy, 17, 0);
            renderer.drawSprite(this.bonusScore, this.comboCount, this.hitCount, 1, 0);
        }
        else if (stage == 6) {
            renderer.drawSprite(this.deadX, this.deadY, 286, 1, 0);
        }
    }

    // Maps a delta to one of eight direction codes, 0 pointing up and counting clockwise
    byte directionCode(int n, final int n2) {
        int n3 = -1;
        if (n > 0 && n2 > 0) {
            n3 = 3;
        }
        else if (n > 0 && n2 < 0) {
            n3 = 1;
        }
        else if (n < 0 && n2 > 0) {
            n3 = 5;
        }
        else if (n < 0 && n2 < 0) {
            n3 = 7;
        }
        // A zero delta falls through to code 6, so (0, 0) reads as pointing left.
        if (n == 0 && n2 < 0) {
            n3 = 0;
        }
        else {
            if (n == 0 && n2 > 0) {
                n3 = 4;
            }
            else if (n <= 0 && n2 == 0) {
                n3 = 6;
            }
            else if (n > 0 && n2 == 0) {
                n3 = 2;
            }
        }
        return (byte)n3;
    }

    public void updateScrolling() {
        // Cutscene pan: each enemyTable row 0..3 gives x and y directions scaled to 4 px per call,
        // a call count in column 2 and a done flag in column 3. A row {1, 0, 10, 0} pans 40 px
        // right over 10 calls. After row 3 the cutscene ends.
        if (cutscene && this.isQueued) {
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
                    cutscene = false;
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
                trackY = topY + bodyHeight - this.offsetY >> 2;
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
                scrollX = ((this.offsetX > 120 && scrollX < renderer.levelWidth - 240) ? (scrollX + (this.hudAlpha >> 8)) : scrollX);
                this.offsetX = ((this.offsetX < renderer.levelWidth - 12) ? (this.offsetX + (this.hudAlpha >> 8)) : this.offsetX);
            }
            if (this.isLeftPressed() && !this.airborne) {
                scrollX = ((this.offsetX < renderer.levelWidth - 120 && scrollX > 0) ? (scrollX - (this.hudAlpha >> 8)) : scrollX);
                this.offsetX = ((this.offsetX > 12) ? (this.offsetX - (this.hudAlpha >> 8)) : this.offsetX);
            }
            if (this.isUpPressed() && !this.blockedUp) {
                scrollY = ((this.offsetY < renderer.levelHeight - 160 && scrollY > 0) ? (scrollY - (this.hudAlpha >> 8)) : scrollY);
                this.offsetY = ((this.offsetY > 12) ? (this.offsetY - (this.hudAlpha >> 8)) : this.offsetY);
            }
            if (this.isDownPressed() && !this.blockedDown) {
                // The bottom margin grows from 12 to 60 px while blocked, and offsetY is clamped
                // so a large step cannot pass it.
                final int n = this.blocked ? 60 : 12;
                scrollY = ((this.offsetY > 160 && scrollY < renderer.levelHeight - 320) ? (scrollY + (this.hudAlpha >> 8)) : scrollY);
                this.offsetY = ((this.offsetY < renderer.levelHeight - n - 1) ? (this.offsetY + (this.hudAlpha >> 8)) : this.offsetY);
                if (this.offsetY > renderer.levelHeight - n - 1) {
                    this.offsetY = renderer.levelHeight - n - 1;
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
        this.bulletCount = levelData[(this.stepCount > this.levelCount - 1) ? (this.stepCount - 1) : this.stepCount][1];
        this.bulletTimer = levelData[(this.stepCount > this.levelCount - 1) ? (this.stepCount - 1) : this.stepCount][2];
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
            renderer.drawSprite(this.offsetX, this.offsetY, 4, 1, 0);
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
            renderer.drawSprite(levelData[this.stepCount][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
            renderer.drawSprite(levelData[this.stepCount][1] + renderer.frameData[this.frame][1] + random.nextInt() % 3, markerY, 3, 1, 0);
            renderer.drawSprite(this.offsetX, this.offsetY, 4, 1, 0);
        }
        else {
            renderer.drawSprite(this.offsetX, this.offsetY, 5, 1, 0);
        }
        // Step 5 shows row 8, or row 6 when row 5 has 7 in column 3.
        int n = (this.stepCount == 5) ? 8 : this.stepCount;
        if (n == 8 && levelData[5][3] == 7) {
            n = 6;
        }
        if (stage == 0 && !this.blocked && levelData[n][3] == 0) {
            int n2 = (n == 0) ? (levelData[n][2] + 25) : ((n == 4) ? (levelData[n][2] + 5) : (levelData[n][2] - 25));
            if (n == 8) {
                renderer.drawSprite(45 + levelData[n][1] - 25 + random.nextInt() % 3, n2, 1, 1, 0);
            }
            else if (n == 6) {
                renderer.drawSprite(levelData[n][1] + random.nextInt() % 3, n2, 1, 1, 0);
            }
            else if (n == 7) {
                renderer.drawSprite(levelData[n][1] - 45 + random.nextInt() % 3, n2, 1, 1, 0);
            }
            else if (n == 4) {
                renderer.drawSprite(levelData[n][1] - 10 + random.nextInt() % 3, n2, 1, 1, 0);
            }
            else {
                renderer.drawSprite(levelData[n][1] - 25 + random.nextInt() % 3, n2, 1, 1, 0);
            }
            if (n == 4) {
                renderer.drawSprite(levelData[n][1] + 5 + renderer.frameData[65][1] + random.nextInt() % 3, n2, 3, 1, 0);
            }
            else if (n == 8) {
                renderer.drawSprite(45 + levelData[n][1] + renderer.frameData[80][1] + random.nextInt() % 3, n2, 3, 1, 0);
            }
            else if (n == 6) {
                renderer.drawSprite(levelData[n][1] + 25 + renderer.frameData[this.frame][1] + random.nextInt() % 3, n2, 3, 1, 0);
            }
            else if (n == 7) {
                renderer.drawSprite(levelData[n][1] + 30 + renderer.frameData[this.frame][1] + random.nextInt() % 3, n2, 3, 1, 0);
            }
            else {
                renderer.drawSprite(levelData[n][1] + renderer.frameData[this.frame][1] + random.nextInt() % 3, n2, 3, 1, 0);
            }
        }
        // Here the counter wraps to 1, while updateState2 wraps it to 0.
        animCounter = ((animCounter > 20) ? 1 : (++animCounter));
    }

    // Returns the tile at a pixel position: 65534 above the map, 65535 outside it
    private int getTile(int n, int n2) {
        // Coordinates are pixels on 8-pixel tiles, so (20, 17) reads column 2, row 2, index 2 + 2
        // * imgWidth. A point left of, right of or below the map gives 65535, and one above it
        // within the width gives 65534.
        if (n >= 0 && n < imgWidth << 3 && n2 < imgHeight << 3) {
            if (n2 < 0) {
                return 65534;
            }
            // The & 0xFF keeps tile numbers in 0..255 even when the stored map byte is negative.
            return renderer.mapData[(n >> 3) + (n2 >> 3) * imgWidth] & 0xFF;
        }
        return 65535;
    }

    private int getTileType(final int n, final int n2) {
        final int c = this.getTile(n, n2);
        try {
            // The two out-of-map codes pass through unchanged so callers can tell them from real
            // types. A tile number with no entry in rawBuffer throws and reads as type 0.
            if (c == 65535 || c == 65534) {
                return c;
            }
            return rawBuffer[c & 0x7FFF];
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private void setTileType(final int n, final int n2, final int b) {
        final int c = this.getTile(n, n2);
        try {
            // This changes the type of every tile with that number, not one cell. An index outside
            // rawBuffer throws and the write is dropped.
            rawBuffer[c & 0x7FFF] = (byte)b;
        }
        catch (Exception ex3) {}
    }

    private void resetData() {
        // Restores the default names and zero scores, with only levelFlags entry 0 set.
        playerNames = null;
        scores = null;
        playerNames = new String[] { "JACK", "KATE", "DAVE", "SEAN", "JOHN" };
        scores = new int[] { 0, 0, 0, 0, 0 };
        levelFlags = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 };
    }
}
