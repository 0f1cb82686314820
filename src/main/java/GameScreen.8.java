public class GameScreen
{
  static SceneRenderer canvas;
  public static int menuCursor;
  public static int gameMode = 0;
  
  public static boolean fireHeld;
  private static int posX = 0;
  private static int posY2 = 1;
  private static int bodyHeight = 3;
  private static int action = 6;
  
  public byte moveSpeed;
  public int offsetX, offsetY;
  public int stepCount;
  public int tileBelow;
  public int groundType;
  short tick;
  
  private static int speedLimit = 90;
   static boolean actionKey = false;
  byte actorKind;
   static byte animCounter; 
   short[] stateBuffer;  
  short stateTimer;
  short state;
  int frame;
  short posX2;
  short posY;
  boolean dying;
  boolean active2;
  int animId;
  int frameOffset;
  int delay;
  short energy;
  boolean isStuck;
  boolean attacking;
  int blinkCount;
  int hopCount;
  int bodyFrame;
  boolean isSinking;
  public int screenX;  public int rowY, rowX;
  int cameraX, cameraY;
  byte cameraMode;
  int deadX, deadY;
  boolean active;
  
  int dashing;
  boolean alive;
   public static int[] scores = { 0, 0, 0, 0, 0 };
   
  boolean dirty;
  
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
        canvas.queueClip(canvas.cameraX, canvas.cameraY, 240, 320, 2);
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
     cameraMode = cameraMode > 10 ? (byte) 0 : ++cameraMode;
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
  
}
