public class GameScreen {

    static SceneRenderer canvas;

    public static int gameMode = 0;

    public static boolean fireHeld = false;

    private static int stage;

    private static int scrollX;
    private static int scrollY;

    private static int posX = 0;
    private static int posY2 = 1;
    private static int hitMargin = 2;
    private static int bodyHeight = 3;
    private static int action = 6;

    public int offsetX;

    public int offsetY;

    public int stepCount;
    public int tileBelow;
    public int groundType;
    boolean active3;

    public byte exitFlag;

    short tick;//counter for animations

    static boolean actionKey = false;

    byte actorKind;

    /**
     * Static, so every object that steps it in a tick advances the same shared counter.
     */
    static byte animCounter; //has to fill up to a certain value to toggle animation

    short[] stateBuffer;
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

    int animId;
    int frameOffset;

    int idleTimer;

    int flashTicks;
    int delay;
    int effectFrame;
    int introTicks;
    short hitY;

    short energy;

    boolean blocked2;
    boolean alive2;
    boolean isReversed;
    int dashing;

    boolean crouching;
    boolean airborne;
    boolean blockedRight;
    boolean blockedUp;
    boolean blockedDown;
    boolean blocked;

    byte jumpCount;
    boolean alive;

    // first object index of each stage
    private static short[] levelOffsets = {
        0,
        9,  
        15, 
        23, 
        29, 
        36,
        36,
        43, 
    };

    /**
     * There is one row per step. Columns 1 and 2 give a sprite position, 4 holds the boss timer, 5
     * the action taken when a step completes and 8 the action used when falling back a step.
     */
    private static short[][] levelData;

    int auxValue;
    boolean auxFlag;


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
                animCounter = (animCounter > 20)? (byte)1 : (byte)(++animCounter);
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
                    animCounter = (animCounter > 20)? (byte)1 : (byte)(++animCounter);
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
            if (boxesOverlap(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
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
            if (boxesOverlap(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]+10, canvas.spriteData[frame][1], canvas.spriteData[frame][2]-10,
                posX - 5, posY2 + bodyHeight - 5, 5, 5, 28)) {
                hit = true;
            } else {
                hit = false;
            }
        }

        if (stateBuffer[0] == 19){
            // This is a fixed box at x 224, y 38, 8 px high. Only step 4 with the object active
            // advances the step.
            if (boxesOverlap(28 * 8, 152/4, canvas.spriteData[frame][1], 8, 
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
            if (boxesOverlap(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4]  ,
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

            if (boxesOverlap(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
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
        if (boxesOverlap(198, 128, 6, 8, 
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
                int x = 0;
                int y = 0;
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
            if ((boxesOverlap(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], 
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
                if (boxesOverlap(8 * 71 - animTick*5 + 80, 8* 33 + 6, 20, 40, 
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
            if (((hurt) && (stage == 1)) && (boxesOverlap(176, 118, 24, 4, 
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
                if ((boxesOverlap(340, 45, 15, 15, posX - 5, posY2 + bodyHeight-5, 5, 5, 0))
                    ||  (boxesOverlap(8*35, 8*10, 15, 15, posX - 5, posY2 + bodyHeight-5, 5, 5, 1))
                    ||  (boxesOverlap(23*8+1, 8*8+6, 12, 12, posX - 5, posY2 + bodyHeight-5, 5, 5, 2))) {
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
                        introTicks = stateBuffer[2];//reset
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
        int bodyFrame  = 0;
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






}
