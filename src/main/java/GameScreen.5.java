/**
 * Each update method drives one level object. stateBuffer[1] and [2] hold the object's anchor
 * position. Each method ends by writing its state to stateBuffer[3] and its timer to
 * stateBuffer[4], so both survive to the next tick. To advance the level script, a method reads
 * column 5 of levelData's current row and then increments stepCount; to step back, it reads column
 * 8 of the previous row.
 */
public class GameScreen {

	static SceneRenderer renderer;
	public static int gameMode = 0;
	public static boolean fireHeld;
	private static int stage;
	private static int scrollX;
	private static int scrollY;
	private static int posX;
	private static int posY2 = 1;
	private static int bodyHeight = 3;
	private static int action = 6;
	public int offsetX;
	public int offsetY;
	public int stepCount;
	public int tileBelow;
	public int groundType;
	boolean active3;
	private static short storedValue;
	byte coins2;
	static boolean actionHeld;
	byte actorKind;
	static byte animCounter;
	short[] stateBuffer;
	short stateTimer;
	short state;
	int frame;
	short posX2;
	short posY;
	short blendMode;
	boolean finished2;
	boolean active2;
	int animId;
	int frameOffset;
	int delay;
	int bounceOffset;
	private boolean goingUp;
	private static int lastKey;
	private static int noKey = -1;
	private static int grabState;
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
	boolean climbing;
	boolean alive2;
	boolean isFlipped;
	int dashing;
	boolean crouching;
	boolean blocked;
	byte hits;
	boolean alive;
	/**
	 * Indexed by stage, so stage must stay in 0..7. Each entry is subtracted from the absolute
	 * step numbers used in the update methods. For stage 1 the grabber's step 10 becomes stepCount
	 * 1.
	 */
	private static short[] levelOffsets = {0, 9, 15, 23, 29, 36, 36, 43};
	private static short[][] levelData;
	byte[] tileBuffer;
	boolean dirty;

private void updateBounce() {
        frame = 80;
        blendMode = 0;
        // The timer lives in stateBuffer[4] and is written back at the end. Only the fire branch
        // changes it, setting it to 15.
        short savedTimer = stateBuffer[4];
        if (state == 0) {
            if (isPlayerInside(((int) stateBuffer[1]) + 38 - renderer.spriteData[80][3], ((int) stateBuffer[2]) - renderer.spriteData[80][4], renderer.spriteData[80][1], renderer.spriteData[80][2])) {
                if (isFirePressed()) {
                    animId = 2;
                    animCounter = (byte) 0;
                    state = (short) 2;
                    savedTimer = (short) 15;
                    levelData[5][4] = (short) 15;
                } else {
                    alive = false;
                    if (stepCount == 8) {
                        clearKeys();
                    }
                }
                // animCounter cycles 1..16, and frame 81 shows while it is 10 or less. If the
                // player is inside and actionHeld is also set, both blocks advance the counter on
                // the same tick.
                if ((!crouching && !blocked)) {
                    if (animCounter >= (byte) 16) {
                        animCounter = (byte) 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                    frame += animCounter > 10 ? 0 : 1;
                }
            }
            if (actionHeld) {
                frame += animCounter > 10 ? 0 : 1;
               if (!crouching) {
                    if (animCounter >= (byte) 16) {
                        animCounter = (byte) 1;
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
            if (((int) stateBuffer[2]) + bounceOffset >= levelData[5][2] - (renderer.spriteData[71][2] * 2)) {
                state = (short) 1;
                levelData[5][3] = (short) 4;
                levelData[5][4] = (short) 5;
            }
        } else {
            frame++;
        }
        // Two fixed copies of sprite 80, at x 147 and 163, are drawn in every state.
        for (int idx = 0; idx < 2; idx++) {
            SceneRenderer renderer1 = renderer;
            SceneRenderer renderer2 = renderer;
            renderer1.queueSprite(((idx * 16) + 147), 140, 80, 1, 0);
        }
        if (state != 1) {
            SceneRenderer renderer1 = renderer;
            int drawX = ((int) stateBuffer[1]) + 31;
            int drawY = ((int) stateBuffer[2]) + bounceOffset;
            int drawFrame = frame;
            SceneRenderer renderer2 = renderer;
            renderer1.queueSprite(drawX, drawY, drawFrame, 1, 0);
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
        if (state == 0 && isFirePressed() && isPlayerInside(((int) stateBuffer[1]) - renderer.spriteData[82][3], ((int) stateBuffer[2]) - renderer.spriteData[82][4], renderer.spriteData[82][1], renderer.spriteData[82][2])) {
            animId = 2;
            animCounter = (byte) 0;
            state = (short) 1;
            // This value is only stored into stateBuffer[4]; this method never counts it down.
            stateTimer = (short) 80;
        }
        if (state == 0) {
            if (isPlayerInside(((int) stateBuffer[1]) - renderer.spriteData[82][3], ((int) stateBuffer[2]) - renderer.spriteData[82][4], renderer.spriteData[82][1], renderer.spriteData[82][2])) {
                alive = false;
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    // The post-increment compares the old value, so 16 becomes 1 and the counter
                    // cycles 1..16. Frame 83 shows while it is above 8.
                    if (animCounter++ >= 16) {
                        animCounter = (byte) 1;
                    }
                }
                if (stepCount == 6) {
                    clearKeys();
                }
            }
            if (actionHeld) {
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter++ >= 16) {
                        animCounter = (byte) 1;
                    }
                }
            }
        } else if (state == 1) {
            frame += 2;
        }
        SceneRenderer renderer1 = renderer;
        short px = stateBuffer[1];
        short py = stateBuffer[2];
        int drawFrame = frame;
        SceneRenderer renderer2 = renderer;
        renderer1.queueSprite(px, py, drawFrame, 1, 0);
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
            if (isPlayerInside(((int) stateBuffer[1]) - renderer.spriteData[85][3], ((int) stateBuffer[2]) - renderer.spriteData[85][4], renderer.spriteData[85][1], renderer.spriteData[85][2])) {
                if (isFirePressed()) {
                    animId = 6;
                    animCounter = (byte) 0;
                    state = (short) 2;
                    stateTimer = (short) 5;
                    goingUp = false;
                } else {
                    alive = false;
                    if (stepCount == 7) {
                        clearKeys();
                    }
                }
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter >= (byte) 16) {
                        animCounter = (byte) 1;
                    } else {
                        animCounter = (byte) (animCounter + 1);
                    }
                }
            }
            if (actionHeld) {
                frame += animCounter > 8 ? 1 : 0;
                if (!crouching) {
                    if (animCounter >= (byte) 16) {
                        animCounter = (byte) 1;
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
                stateTimer = (short) 5;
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
                state = (short) 3;
                goingUp = true;
                stateTimer = (short) 5;
            }
        }
        if (state == 2) {
            frame = 87;
        } else if (state == 3) {
            frame = 88;
        } else if (state == 1) {
            frame = 89;
        }
        SceneRenderer renderer1 = renderer;
        short px = stateBuffer[1];
        short py = stateBuffer[2];
        int drawFrame = frame;
        SceneRenderer renderer2 = renderer;
        renderer1.queueSprite(px, py, drawFrame, 1, 0);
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
        if (isPlayerInside(stateBuffer[1] - renderer.spriteData[93][3],
                           stateBuffer[2] - renderer.spriteData[93][4],
                           renderer.spriteData[93][1],
                           renderer.spriteData[93][2])) {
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
        if (actionHeld && fireHeld) {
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
            // so x2 spans +0..+49 from the anchor one way and +22..-27 the other; the frames used
            // are 95..99.
            if (lastKey++ > 198) {
                lastKey = 0;
                noKey = (noKey == 1 ? -1 : 1);
            }
            int dx = 0, y1 = stateBuffer[2] + 32, x2;
            if (grabState == 0) {
                frame = 95 + ((lastKey >> 2) % 5);
                if (noKey == 1) {
                    x2 = stateBuffer[1] + (lastKey >> 2);
                    blendMode = 4;
                } else {
                    x2 = stateBuffer[1] + (22 - (lastKey >> 2));
                }
            } else {
                frame = 100 + ((lastKey >> 2) % 2);
                x2 = stateBuffer[1];
            }

            if (grabState == 1 && lastKey < 8) {
                // shift toward the player's position, clamped to 48 per step
                int pad1 = 0, pad2 = 0, dxStep = (posX - offsetX) >> 2, dyStep = (posY2 + bodyHeight - offsetY) >> 2;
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

            SceneRenderer renderer1 = renderer;
            short px = stateBuffer[1];
            short py = stateBuffer[2];
            SceneRenderer renderer2 = renderer;
            // Limits the swinging sprite to the 22x32 box at the anchor. The second clip restores
            // the 240x320 camera rectangle so later sprites are not cut.
            renderer1.queueClip(px, py, 22, 32, 1);
            renderer.queueSprite(x2, y1, frame, 1, blendMode);
            SceneRenderer renderer3 = renderer;
            int camX = renderer.camX;
            int camY = renderer.camY;
            SceneRenderer renderer4 = renderer;
            renderer3.queueClip(camX, camY, 240, 320, 2);

            SceneRenderer renderer5 = renderer;
            px = stateBuffer[1];
            py = stateBuffer[2];
            int frameNo = frameOffset;
            SceneRenderer renderer6 = renderer;
            renderer5.queueSprite(px, py, frameNo, 1, 0);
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
        if (isPlayerInside(stateBuffer[1] - renderer.spriteData[102][3],
                           stateBuffer[2] - renderer.spriteData[102][4],
                           renderer.spriteData[102][1],
                           renderer.spriteData[102][2])) {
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
        if (actionHeld && fireHeld) {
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
    if (collides(stateBuffer[1] - renderer.spriteData[105][3] + 12,
                 stateBuffer[2] - renderer.spriteData[105][4] - 108,
        renderer.spriteData[105][1], 15,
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
        SceneRenderer renderer1 = renderer;
        SceneRenderer renderer2 = renderer;
        renderer1.queueGraphicsOp(255, 159, 197, 240, 0);
        SceneRenderer renderer3 = renderer;
        int liftX = stateBuffer[1] - 3;
        int liftY = stateBuffer[2] - 108;
        SceneRenderer renderer4 = renderer;
        renderer3.queueGraphicsOp(liftX, liftY, 6, 108, 5);
        SceneRenderer renderer5 = renderer;
        int chainX = stateBuffer[1] - 3;
        int chainY = stateBuffer[2] - 108;
        int chainFrame;
        // alternate the chain's transform every tick
        if (stateTimer % 2 == 0) {
            SceneRenderer renderer6 = renderer;
            chainFrame = 0;
        } else {
            SceneRenderer renderer6 = renderer;
            chainFrame = 4;
        }
        renderer5.queueSprite(chainX, chainY, 105, 1, chainFrame);
    }

    SceneRenderer renderer1 = renderer;
    short px = stateBuffer[1];
    short py = stateBuffer[2];
    int drawFrame = frame;
    SceneRenderer renderer2 = renderer;
    renderer1.queueSprite(px, py, drawFrame, 1, 0);

    SceneRenderer renderer3 = renderer;
    SceneRenderer renderer4 = renderer;
    renderer3.queueSprite(83, 192, 120, 1, 0);
    SceneRenderer renderer5 = renderer;
    SceneRenderer renderer6 = renderer;
    renderer5.queueSprite(60, 150, 119, 1, 0);
}

private void updateSinker() {
    frame = 121;
    byte bobH = 0;
    // bobH stays 0 off screen. Only the drawing code reads it.
    boolean onScreen = isNearScreen(offsetX, offsetY);
    if (onScreen) {
        bobH = renderer.spriteData[125][2];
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
        if (isPlayerInside(((int) posX2) - renderer.spriteData[frame][3], ((int) posY) - renderer.spriteData[frame][4], renderer.spriteData[frame][1], renderer.spriteData[frame][2])) {
            if (isFirePressed()) {
                animId = 6;
                state = 2;
                stateTimer = 1;
            } else {
                alive = false;
            }
            frame += animCounter > 10 ? 1 : 0;
            // The counter cycles 0..21. Frame 122 shows while it is above 10.
            animCounter = animCounter > 20 ? (byte) 0 : (byte) (((int) animCounter) + 1);
        }
        if (actionHeld && fireHeld) {
            frame += animCounter > 10 ? 1 : 0;
            animCounter = animCounter > 20 ? (byte) 0 : (byte) (((int) animCounter) + 1);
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
            renderer.queueImage(((int) posX2) - 56, ((int) posY) - 12, 7, 20, 0);
            SceneRenderer renderer1 = renderer;
            int bubbleX = ((int) posX2) - 68;
            // As stateTimer runs from 1 to 50, the clip's top rises from posY + 96 + bobH toward
            // posY + 96. With bobH 20 it sits 10 rows down at tick 25 and reaches posY + 96 at
            // tick 50. The later clip restores the 240x320 camera rectangle.
            int bubbleY = (((int) posY) + 96) + bobH - ((bobH * (stateTimer << 1)) / 100);
            byte bubbleImg = renderer.spriteData[125][1];
            SceneRenderer renderer2 = renderer;
            renderer1.queueClip(bubbleX, bubbleY, bubbleImg, bobH, 1);
            renderer.queueSprite(((int) posX2) - 68, ((int) posY) + 96, 125, 1, 0);
            SceneRenderer renderer3 = renderer;
            int camX = renderer.camX;
            int camY = renderer.camY;
            SceneRenderer renderer4 = renderer;
            renderer3.queueClip(camX, camY, 240, 320, 2);
        }
    } else {
        frame += 2;
        if (onScreen) {
            renderer.queueSprite(((int) posX2) - 68, ((int) posY) + 96, 125, 1, 0);
        }
    }
    if (onScreen) {
        SceneRenderer renderer1 = renderer;
        short px2 = posX2;
        short py = posY;
        int drawFrame = frame;
        SceneRenderer renderer2 = renderer;
        renderer1.queueSprite(px2, py, drawFrame, 1, 0);
        SceneRenderer renderer3 = renderer;
        short px3 = posX2;
        short py3 = posY;
        SceneRenderer renderer4 = renderer;
        renderer3.queueSprite(px3, py3, 124, 1, 0);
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
                if (isPlayerInside(((int) posX2) - renderer.spriteData[frame][3], ((int) posY) - renderer.spriteData[frame][4], renderer.spriteData[frame][1], renderer.spriteData[frame][2])) {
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
                    animCounter = animCounter > 20 ? (byte) 0 : (byte) (((int) animCounter) + 1);
                }
                if (actionHeld && fireHeld) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? (byte) 0 : (byte) (((int) animCounter) + 1);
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
        if (collides(((int) posX2) - renderer.spriteData[frame][3], ((int) posY) - renderer.spriteData[frame][4],
                     renderer.spriteData[frame][1] - 20, renderer.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 10, 5, 16)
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
            SceneRenderer renderer1 = renderer;
            short px2 = posX2;
            short py = posY;
            int drawFrame = frame;
            SceneRenderer renderer2 = renderer;
            renderer1.queueSprite(px2, py, drawFrame, 1, 0);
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
                if (isPlayerInside(posX2 - renderer.spriteData[frame][3], posY - renderer.spriteData[frame][4], renderer.spriteData[frame][1], renderer.spriteData[frame][2])) {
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
                    animCounter = animCounter > 20 ? (byte) 0 : (byte) (animCounter + 1);
                }
                if (actionHeld && fireHeld) {
                    frame += animCounter > 10 ? 1 : 0;
                    animCounter = animCounter > 20 ? (byte) 0 : (byte) (animCounter + 1);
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
                    posY = (short) (stateBuffer[2] -= 104 * gameSpeed);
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
        if (collides(posX2 - renderer.spriteData[frame][3] - 10, posY - renderer.spriteData[frame][4],
                     renderer.spriteData[frame][1] + 10, renderer.spriteData[frame][2], posX - 5, posY2 + bodyHeight - 5, 5, 5, 18)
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
}
