/**
 * Per-object update routines. The static fields (position, height, action, animCounter) are shared
 * by every instance, so all objects blink in step and act on the same player state. Each routine
 * writes its state and stateTimer back to stateBuffer[3] and stateBuffer[4] at the end.
 */
public class GameScreen {
    static SceneRenderer canvas;
    public static int gameMode = 0;

    public static boolean fireHeld;
    private static int stage;
    private static int scrollX;
    private static int scrollY;
    private static int posX = 0;
    private static int posY2 = 1;
    private static int bodyHeight = 3;
    private static int action = 6;

    public int offsetX;
    public int offsetY;
    public int stepCount;
    public int tileBelow;
    public int groundType;
    private static int frameCounter = 0;
    byte areaId;
    static boolean actionKey = false;
    byte actorKind;
    static byte animCounter;
    short[] stateBuffer;
    short stateTimer;
    short state;
    int frame;
    short posX2;
    short posY;
    boolean finished2;
    boolean active2;
    int animId;
    int frameOffset;
    int delay;
    private boolean goingUp;
    short hitX;
    short hitY;
    short energy;
    short lastFrame;
    boolean climbing;
    byte[][] script;
    byte tickCounter;
    byte segment;
    byte segmentStep;
    int scrollDx;
    int scrollDy;
    boolean isCollected;
    boolean isSpawned;
    boolean attacking;
    boolean crouching2;
    byte chargeLevel;
    boolean blocked3;
    boolean isBouncing;
    byte bobOffset;
    boolean isReversed;
    byte spriteFrame;
    boolean isStunned;
    byte cameraMode;
    boolean debugDraw;
    int dashing;
    int deltaY;
    boolean alive;
    /**
     * Subtracted from the absolute step numbers used below, so stepCount counts from the start of
     * the stage. For stage 2, step 29 is matched at stepCount 14. Stages 5 and 6 share offset 36.
     */
    private static short[] levelOffsets = {0, 9, 15, 23, 29, 36, 36, 43};
    private static short[][] levelData;
    boolean dirty;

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
        if (isPlayerInside(145, 292, 20, 15, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30) && action == 8) {
            action = 1;
            posY2 += 3;
        }
        // The step checks across these routines form a chain (29, 30, 31, 32, 33, 34). Each object
        // advances stepCount only at its own value, which forces the order.
        if (isPlayerInside(125, 308, 10, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30) && stepCount == 29 - levelOffsets[stage]) {
            dashing = 0;
            action = 8;
            stepCount++;
            // stepCount was just incremented, so this row index is the step that was current
            // before this block.
            levelData[stepCount - 1][6] = 10;
            levelData[stepCount - 1][7] = 8;
        }

        if (isPlayerInside(210, 290, 30, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 30)) {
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


        if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1] - 10, canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 8, 31)) {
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

        if (isPlayerInside(425, 308, 20, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && stepCount == 32 - levelOffsets[stage] && !isBouncing) {
            stepCount++;
            isBouncing = true;
        }
        int lean = 0;
        if (isPlayerInside(432, 178, 60, 8, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && isBouncing) {
            action = 0;
        }
        if (isPlayerInside(380, 180, 10, 10, posX - 5, posY2 + bodyHeight - 5, 5, 5, 32) && isBouncing) {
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
                    int dx = 0, dy = 0;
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
        if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4] + bobOffset, canvas.spriteData[frame][1], canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 32)) {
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

        if (isPlayerInside(posX2 - canvas.spriteData[frame][3], posY - canvas.spriteData[frame][4], canvas.spriteData[frame][1], canvas.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 32)) {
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
                    // ++state has already stored the new value, and the cast keeps the short type.
                    state = (short) (state < 20 ? ++state : state);
                    stateTimer = 0;
                }
            } else if (state % 3 == 1 && state != 1) {
                frame = 233;
                if (++stateTimer == 8) {
                    state = (short) (state < 20 ? ++state : 1);
                    stateTimer = 0;
                }
            } else if (state % 3 == 2) {
                frame = 230;
                if (++stateTimer == 5) {
                    state = (short) (state < 5 ? ++state : 0);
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

}
