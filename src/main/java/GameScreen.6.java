/**
 * Static fields are shared by every instance, including position, action, stage, animCounter and
 * levelData, so one object's update changes what the others read in the same frame.
 */
public class GameScreen {

    static SceneRenderer renderer;


    public static int gameMode = 0;
    public static boolean fireHeld;

    private static int stage;

    private static int posX = 0;

    private static int posY2 = 1;

    private static int bodyHeight = 3;

    private static int action = 6;

    public int offsetX;

    public int offsetY;

    public int stepCount;

    public int tileBelow;

    public int groundType;

    boolean active3;

    static boolean actionKey = false;

    byte spriteCode;

    static byte animCounter;

    short[] stateBuffer;

    short stateTimer;

    short state;

    int frame;

    short posX2;

    short posY;

    boolean finished2;

    boolean hit;

    boolean active2;

    int animId;

    int frameOffset;

    int flashTicks;

    int delay;

    boolean falling;

    short energy;

    int shieldTime;

    boolean climbing;

    boolean alive2;

    int bonusScore;

    int comboCount;

    int hitCount;

    boolean isTimed;

    boolean frozen;

    int spawnTimer;

    boolean hasPortal;

    int blinkTimer;

    boolean finished;

    int sinkTimer;

    boolean isBlinking;

    boolean isRolling;

    boolean attacking2;

    boolean isStuck;

    boolean crashed;

    int dashing;

    int auxTimer;

    boolean alive;

    /**
     * Per-stage offset subtracted from absolute step numbers, so checks like stepCount == 20 -
     * levelOffsets[stage] compare a stage-relative count. stage must index 0–7.
     */
    private static short[] levelOffsets ={ 0,9,15,23,29,36,36,43 };

    private static short[][] levelData;

    byte spawnCode;

    static byte animStep = 1;

    boolean dirty;

    private void updateJumping() {

        int frameIndex = 0;

        int defaultIndex = 2;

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
                            posX2 - GameScreen.renderer.spriteData[frame][3],
                            posY - GameScreen.renderer.spriteData[frame][4],
                            GameScreen.renderer.spriteData[frame][1],
                            GameScreen.renderer.spriteData[frame][2])) {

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

            GameScreen.renderer.queueSprite(posX2-48,posY+96, 141+frameIndex,1,0);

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

            if (isPlayerInside(posX2-GameScreen.renderer.spriteData[frame][3],
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1], GameScreen.renderer.spriteData[frame][2]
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
                    posX2 -(GameScreen.renderer.spriteData[frame][3]),
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1],
                    GameScreen.renderer.spriteData[frame][2] >> 1,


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

            GameScreen.renderer.queueSprite(96,174,148,1,0);


            GameScreen.renderer.queueSprite(posX2,posY, frame,1,0);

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

            if (isPlayerInside(posX2-GameScreen.renderer.spriteData[frame][3],
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1], GameScreen.renderer.spriteData[frame][2]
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



            // spawnTimer climbs 4 per tick to 40 over ticks 0–9 and falls 4 per tick over ticks
            // 51–59. It is zeroed again only when state 1 starts.
            if (stateTimer < 10) {spawnTimer+=4;} else if(stateTimer>50){spawnTimer-=4;}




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

            GameScreen.renderer.queueSprite(posX2,posY+spawnTimer, frame,1,0);

            GameScreen.renderer.queueSprite(37,242, 151,1,0);

        }





        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;

    }

    private void updateClimbing() {

        boolean active = isNearScreen(offsetX,offsetY);

        frame = 152;

        frameOffset = 158;

        int frame2 = 156;


        // blinkTimer cycles 0 to 101 and then wraps.
        if (blinkTimer++ >100){ blinkTimer = 0; }




        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.renderer.spriteData[frame][3],
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1], GameScreen.renderer.spriteData[frame][2]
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

        GameScreen.renderer.queueSprite(posX2,posY, frame,1,0);


        if (!finished && (state == 0 || state ==1 && stateTimer <48)) {

            // (blinkTimer >> 2) % 3 steps through three frames every 4 ticks: blinkTimer 0–3 gives
            // 158, 4–7 gives 159 and 8–11 gives 160.
            GameScreen.renderer.queueSprite(232,328, frameOffset + (blinkTimer >> 2) % 3,1,0);

        }



        if (state == 1 && !finished && stateTimer >=48 && stateTimer <71) {

            // The frame changes every 8 ticks: stateTimer 48 gives 161, 56 gives 162 and 64 gives
            // 163.
            GameScreen.renderer.queueSprite(232,328, frameOffset + 3 + (stateTimer >> 3) % 3,1,0);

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

            GameScreen.renderer.queueSprite(230,308, frame2 + (blinkTimer >> 1) % 2,1,0);

        }


    }

    private void updateSwimming() {

        boolean active = isNearScreen(offsetX,offsetY);

        frame = 164;

        frameOffset = 169;


        if (sinkTimer++ >100){ sinkTimer = 0; }




        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.renderer.spriteData[frame][3],
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1], GameScreen.renderer.spriteData[frame][2]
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

        byte frame3 = 0;


        if (!isBlinking){

            frame3 = (byte) ((sinkTimer /10) % 4);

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


            // The ripple frame is drawn under the body for frame3 1–3 and over it for frame3 0, so
            // these two calls must stay on either side of the frameOffset sprite.
            if (frame3 > 0 && !isBlinking && sinkTimer <40){

                GameScreen.renderer.queueSprite(posX2,posY+69, 174+frame3,1,0);

            }
            GameScreen.renderer.queueSprite(posX2,posY+69, frameOffset ,1,0);
            if (frame3 == 0 && !isBlinking && sinkTimer <40){

                GameScreen.renderer.queueSprite(posX2,posY+69, 174+frame3,1,0);

            }
        GameScreen.renderer.queueSprite(posX2,posY, frame ,1,0);


    }

    private void updateCharging() {

        frame = 180;

        boolean active = isNearScreen(offsetX,offsetY);

        boolean ice= false;

        // ice is only true in state 0. It blocks activation while the player box overlaps the
        // 10x10 area just left of and above the sprite's hit box.
        ice =  collides(posX2-GameScreen.renderer.spriteData[frame][3]-10,posY-GameScreen.renderer.spriteData[frame][4]-5,
                10,10,
                posX-5,posY2+bodyHeight-5,5,5, 27) && state == 0;


        if (state == 0) {

            if (isPlayerInside(posX2-GameScreen.renderer.spriteData[frame][3],
                    posY-GameScreen.renderer.spriteData[frame][4],
                    GameScreen.renderer.spriteData[frame][1], GameScreen.renderer.spriteData[frame][2]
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
        if (collides(posX2-GameScreen.renderer.spriteData[frame][3],
                posY-GameScreen.renderer.spriteData[frame][4],
                GameScreen.renderer.spriteData[frame][1],
                GameScreen.renderer.spriteData[frame][2] >> 1,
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

            GameScreen.renderer.queueSprite(posX2,posY, frame,1,0);


            GameScreen.renderer.queueGraphicsOp(255,67,65,99,0);



            GameScreen.renderer.queueGraphicsOp(posX2,posY-4+0,480,340,1);

            GameScreen.renderer.queueGraphicsOp(posX2,posY+5,480,345,1);

            GameScreen.renderer.queueGraphicsOp(255,149,165,199,0);

            // i % 3 cycles the last argument through 342, 343 and 341 for rows posY-3 to posY+4.
            for (int i = 1; i < 9 ; i++){

                GameScreen.renderer.queueGraphicsOp(posX2,posY-4+i,480,341+i%3,1);

            }

        }

        stateBuffer[4] = stateTimer;

        stateBuffer[3] = state;

        stateBuffer[1] = posX2;

        stateBuffer[2] = posY;

    }

}
