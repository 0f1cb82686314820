import java.util.Random;

public class GameScreen {
	static Renderer canvas;
	private static MainCanvas midlet;
	public static int gameMode;
	public static int titleCursor;
	public static String[][][] texts;
	public static Random random;
	public static int soundMode = 0;
	public static boolean showHints;
	boolean running;
	private static int level;
	private static int viewX;
	private static int viewY;
	private static int playerX = 0;
	private static int playerY = 1;
	private static int playerWidth = 2;
	private static int playerHeight = 3;
	private static int playerState = 6;
	public byte lives;
	public int targetX;
	public int targetY;
	public int score;
	boolean inputPending;
	byte maxLevelReached;
	private static short frameDelay;
	public byte health;
	short tick;
	byte loadState;
	private static int scrollMin = 0;
	private static int scrollMax = 90;
	byte loadedLevel;
	byte previousLevel;
	public byte difficulty;
	int flashBrightness;
	int meteorDelay;
	int meteorTimer;
	int meteorFade;
	int meteorDirX;
	int meteorDirY;
	int meteorX;
	int meteorY;
	int starX;
	int starY;
	private static byte[] altitudeData;
	static boolean inputLocked = false;
	short[][] levelSpriteRanges;
	boolean levelReady;
	byte hintTimer;
	boolean hintPending;
	short[] currentObject;
	short objectState;
	short objectFrame;
	short objectX;
	short objectY;
	boolean falling;
	boolean sliding;
	boolean crouching;
	byte jumpPhase;
	int jumpHeight;
	boolean climbing;
	boolean swimming;
	boolean dead;
	int pendingSound;
	int animFrame;
	int animDelay;
	int deathTimer;
	private boolean initialized;
	private static int comboCount = 0;
	private static int lastHitObject = -1;
	private static int hitTimer = 0;
	private static byte speedX = 1;
	private static byte speedY = 1;
	boolean leftPressed;
	boolean rightPressed;
	boolean canJump;
	private static byte facing = 1;
	short energy;
	boolean onLift;
	int liftOffset;
	boolean onPlatform;
	boolean visible;
	boolean hurt;
	int hurtTimer;
	boolean invincible;
	int invincibleTimer;
	boolean grabbed;
	int grabTimer;
	boolean bossActive;
	boolean bossDefeated;
	boolean gateOpen;
	byte[][] collectibles;
	byte collectedCount;
	byte bonusCount;
	byte keyCount;
	int bonusTimer;
	int keyTimer;
	boolean exitReached;
	boolean exitOpen;
	boolean levelComplete;
	boolean gameOver;
	byte exitState;
	boolean doorOpen;
	byte doorTimer;
	boolean inWater;
	boolean underwater;
	byte airLevel;
	boolean drowning;
	int bubbleTimer;
	int fallDistance;
	int oxygen;
	boolean sinking;
	public int bonusScore;
	int slideTimer;
	int climbTimer;
	byte turretState;
	int markerX;
	int markerY;
	int titleFrame;
	boolean markerVisible;
	boolean tutorialMove;
	boolean tutorialJump;
	boolean tutorialClimb;
	boolean tutorialSwim;
	boolean tutorialMode;
	boolean skipUpdate;
	byte tutorialStep;
	byte tutorialTimer;
	boolean hintShown;
	byte markerState;
	int bossHealth;
	int bossTimer;
	boolean frameDrawn;
	short[][] spawnTable;
	public static int[] highScores = {0, 0, 0, 0, 0};
	int spawnIndex;
	private static short[] levelOffsets = {0, 9, 15, 23, 29, 36, 36, 43};
	private static short[][] objects;
	byte weather;
	int startX;
	int startY;
	int startState;
	int startViewX;
	int startViewY;
	byte[] saveData;
	static String backLabel = "";
	static String menuLabel = "";
	static byte language = 1;
	boolean active;

	public void drawTitle() {
		if (gameMode != 23 && gameMode != 16 && gameMode != 1 && gameMode != 15 && (gameMode != 8 || titleCursor != 1)) {
			try {
				canvas.queueImage(canvas.camX, canvas.camY, 4, 20, 0);
			} catch (Exception ex) {
			}
		} else {
			canvas.unloadImage(4);
			canvas.paint(255, 166, 188, 231, 0);
			canvas.paint(canvas.camX, canvas.camY, 240, 320, 5);
			if (gameMode == 16 || gameMode == 23) {
				// loading text with animated dots, centred on the text without dots
				String s = texts[9][gameMode == 23 ? 56 : 16][0] + texts[9][19][0];
				drawText(texts[9][gameMode == 23 ? 56 : 16][0] + texts[9][17 + MainCanvas.loadProgress % 3][0], 120 - (measureText(s) >> 1), 160, 1, 36, 1);
			}
		}
		// Only mode 14 passes this test.
		if ((gameMode == 14 || gameMode == 0) && gameMode == 14) {
			canvas.queueImage(canvas.camX, canvas.camY, 3, 20, 0);
			// A new meteor starts only once the timer has passed the delay and tick is a multiple
			// of 200.
			if (meteorTimer++ > meteorDelay && tick % 200 == 0) {
				meteorTimer = 0;
				// % binds before >>, so nextInt() % 240 >> 1 lies in -119..119 and meteorX in
				// 20..139.
				meteorX = 20 + Math.abs(random.nextInt() % 240 >> 1);
				meteorY = 40 + Math.abs(random.nextInt() % 80);
				meteorDirX = 1;
				meteorDirY = Math.abs(random.nextInt() % 2) == 0 ? 1 : -1;
			}
			if (meteorTimer <= meteorDelay) {
				for (int i = 0; i < meteorTimer; ++i) {
					// The loop runs only when meteorTimer is at least 1, so the division is safe;
					// with meteorFade 55 and a timer of 4, segment 2 gets shade 55 + 2*200/4 =
					// 155.
					int shade = meteorFade + i * (255 - meteorFade) / meteorTimer;
					canvas.paint(255, shade, shade, shade, 0);
					canvas.paint(meteorX + i * 3 * meteorDirX, meteorY + i * 3 * meteorDirY, 2, 2, 5);
				}
			}
			if ((tick & 8) != 0) {
				starX = Math.abs(random.nextInt() % 240);
				starY = Math.abs(random.nextInt() % 160);
				flashBrightness = 0;
			} else {
				// Over the eight ticks with bit 8 clear, the steps are 0, 20, 40, 60, 0, -20, -40,
				// -60, so brightness runs 0, 20, 60, 120, 120, 100, 60, 0 and the colour peaks at
				// 246.
				flashBrightness += tick % 8 < 4 ? tick % 8 * 20 : (4 - tick % 8) * 20;
				canvas.paint(255, 126 + flashBrightness, 126 + flashBrightness, 126 + flashBrightness, 0);
				canvas.paint(canvas.camX + starX, canvas.camY + starY, 2 + Math.abs(random.nextInt() % 2), 2 + Math.abs(random.nextInt() % 2), 5);
			}
			if (tick % 5 == 0) {
				// titleFrame cycles 0 to 8, moving on every 5 ticks, which selects sprites 10 to
				// 18.
				titleFrame = titleFrame < 8 ? titleFrame + 1 : 0;
			}
			canvas.queueSprite(140, 280, 10 + titleFrame, 0, 4);
		}
	}

	private void loadLevel() {
		try {
			// Each increment moves the loading dots, which cycle on loadProgress % 3.
			++MainCanvas.loadProgress;
			updateInput();
			levelReady = true;
			if (maxLevelReached < level) {
				maxLevelReached = (byte) level;
			}
			spawnIndex = 0;
			++MainCanvas.loadProgress;
			updateInput();
			// All level data is dropped and collected before any new sprites load, so old and new
			// level data are not held at once.
			spawnTable = (short[][]) null;
			currentObject = null;
			objects = (short[][]) null;
			canvas.tileSheet = null;
			canvas.mapData = null;
			altitudeData = null;
			System.gc();
			canvas.unloadImage(4);
			// Sprites of the previously loaded level are removed using loadedLevel, and the new
			// level's range is loaded further down; loadedLevel changes only after that load.
			for (int i = levelSpriteRanges[loadedLevel][0]; i < levelSpriteRanges[loadedLevel][1]; ++i) {
				canvas.removeSprite(i);
				++MainCanvas.loadProgress;
				updateInput();
			}
			// Shared sprites 28 to 44 are always removed, and only levels 0, 1 and 6 load them
			// again below.
			for (int i = 28; i < 45; ++i) {
				canvas.removeSprite(i);
				++MainCanvas.loadProgress;
				updateInput();
			}
			if (level == 2) {
				for (int i = 6; i < 12; ++i) {
					canvas.loadImage(i);
					++MainCanvas.loadProgress;
					updateInput();
				}
			}
			if (level == 0) {
				canvas.loadSprites(28, 31);
			}
			if (level == 0 || level == 1) {
				canvas.loadSprites(32, 45);
			}
			if (level == 1 || level == 6) {
				canvas.loadSprites(31, 32);
			}
			canvas.loadSprites(levelSpriteRanges[level][0], levelSpriteRanges[level][1]);
			loadedLevel = (byte) level;
		} catch (Exception ex) {
		}
		canvas.zoomLevel = level;
		++MainCanvas.loadProgress;
		updateInput();
		loadTileSheet(canvas.zoomLevel);
		// resetState turns on the tutorial only for level 0 with loadState 10, so this must be set
		// before resetState is called.
		loadState = 10;
		inputLocked = true;
		// wait until the display shows the canvas again
		while (!midlet.isShown()) {
		}
		resetState();
		// resetState leaves the camera centred on 0,0, so this re-centres it on the level's start
		// view.
		canvas.centerOn(viewX, viewY);
		gameMode = 13;
		if (tutorialMode || inputLocked) {
			setTitles(4);
		}
		levelReady = true;
	}

	private void resetState() {
		try {
			pendingSound = 0;
			playerX = 0;
			playerY = 0;
			exitState = 0;
			grabTimer = 0;
			bossActive = false;
			bossDefeated = false;
			gameOver = false;
			gateOpen = false;
			drowning = false;
			hurt = false;
			doorOpen = false;
			doorTimer = 0;
			inWater = false;
			underwater = false;
			levelComplete = false;
			airLevel = 0;
			bubbleTimer = 0;
			bonusScore = 0;
			oxygen = 230;
			fallDistance = 0;
			sinking = false;
			++MainCanvas.loadProgress;
			updateInput();
			// The byte index limits this to 127 collectibles.
			for (byte i = 0; i < collectibles.length; ++i) {
				collectibles[i][3] = 1;
			}
			collectedCount = 0;
			bonusCount = 0;
			keyCount = 0;
			bonusTimer = 0;
			keyTimer = 0;
			exitReached = false;
			exitOpen = false;
			grabbed = false;
			invincibleTimer = 0;
			hurtTimer = 0;
			invincible = false;
			markerX = -100;
			markerY = -100;
			hintPending = false;
			hintTimer = 0;
			++MainCanvas.loadProgress;
			updateInput();
			tutorialStep = 0;
			tutorialTimer = 0;
			hintShown = false;
			slideTimer = 0;
			markerState = 0;
			onLift = false;
			canJump = true;
			swimming = false;
			climbing = false;
			jumpHeight = 0;
			int dataSize = 0;
			liftOffset = 0;
			onPlatform = false;
			facing = 1;
			leftPressed = false;
			rightPressed = false;
			lastHitObject = -1;
			comboCount = 0;
			hitTimer = 0;
			sliding = false;
			falling = false;
			crouching = false;
			jumpPhase = 0;
			speedX = 1;
			speedY = 1;
			leftPressed = false;
			rightPressed = false;
			score = 0;
			++MainCanvas.loadProgress;
			updateInput();
			if (level == 0 && loadState == 10) {
				tutorialMode = true;
				tutorialMove = true;
				tutorialJump = true;
				tutorialClimb = true;
				tutorialSwim = true;
				markerVisible = false;
				hintPending = true;
			} else {
				tutorialMove = false;
				tutorialJump = false;
				tutorialClimb = false;
				tutorialSwim = false;
				tutorialMode = false;
				hintPending = true;
				markerVisible = false;
			}
			// Input stays locked during the data load, so update skips movement and isPlayerInside
			// reports no hit.
			inputLocked = true;
			loadLevelData(canvas.zoomLevel);
			viewX = startViewX;
			viewY = startViewY;
			playerX = startX;
			playerY = startY;
			playerState = startState;
			playerWidth = 24;
			playerHeight = 24;
			// The target sits at the horizontal centre of the 240 wide view and 25 pixels above
			// its vertical middle; viewX 100 gives targetX 220.
			targetX = viewX + 120;
			targetY = viewY + 160 - 25;
			++MainCanvas.loadProgress;
			updateInput();
			// Levels not listed keep dataSize 0.
			switch (level) {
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
				altitudeData = loadResourceBytes("/alt" + canvas.zoomLevel, dataSize);
			} catch (Exception ex) {
			}
			++MainCanvas.loadProgress;
			updateInput();
			if (tutorialMode || inputLocked) {
				setTitles(4);
			}
			canvas.camX = 0;
			canvas.camY = 0;
			canvas.centerOn(0, 0);
			if (soundMode == 1) {
				playMusic(1, -1);
			}
			// The loader is marked idle only when no exception was thrown above.
			MainCanvas.loader.busy = false;
		} catch (Exception ex) {
		}
	}

	public final void update() {
		// checkPhaseEnd runs even on skipped frames, and skipUpdate is cleared afterwards, so a
		// skip lasts a single frame.
		checkPhaseEnd();
		if (!skipUpdate) {
			updateScrolling();
			if (!inputLocked) {
				updateMovement();
			}
			canvas.scrollTo(viewX, viewY);
			drawObjects();
			render();
			renderSprites();
		}
		skipUpdate = false;
		frameDrawn = true;
		inputPending = false;
		// These labels are compared by reference, so they match only when they hold the very
		// String object taken from texts.
		if (menuLabel == texts[9][14][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 7, 1, 0);
		} else if (backLabel == texts[9][13][0]) {
			canvas.queueSprite(canvas.camX + 240 - 30, canvas.camY + 320 - 4, 8, 1, 0);
		}
		if (tutorialMode && tick % 20 > 10) {
			// The text is drawn twice, offset by one pixel, to give it a shadow.
			drawText(texts[9][45][0], 119, 59, 0, 17, 1);
			drawText(texts[9][45][0], 120, 60, 1, 17, 1);
		}
	}

	public void drawObjects() {
		int skipped = 0;
		if (level == 2) {
			skipped = 2;
		}
		// On level 2 the last two objects are neither updated nor drawn.
		for (int i = 0; i < objects.length - skipped; ++i) {
			// Object rows hold type, x, y, frame and state at indices 0 to 4.
			currentObject = objects[i];
			objectState = currentObject[4];
			objectFrame = currentObject[3];
			objectX = currentObject[1];
			objectY = currentObject[2];
			switch (currentObject[0]) {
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
				updateExplosion();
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
				updateRolling();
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
				updateBlast();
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
		if (pendingSound != 0 && soundMode == 2) {
			playMusic(pendingSound, 1);
			pendingSound = 0;
		}
		if (markerVisible && markerState == 1 && tick % 20 < 10) {
			canvas.queueSprite(targetX, targetY - 30, 46, 1, 0);
		}
		if (hintPending) {
			hintShown = false;
			// Outside level 0 the hint is dropped at once when hints are off; on level 0 it always
			// stays for about 50 frames.
			if (!showHints && level != 0) {
				hintShown = true;
				hintTimer = 0;
				hintPending = false;
			} else {
				if (hintTimer++ > 50) {
					hintShown = true;
					hintTimer = 0;
					hintPending = false;
				}
				// framed box holding the hint lines
				int boxHeight = 12 * texts[9][44].length;
				canvas.paint(255, 0, 0, 102, 0);
				canvas.paint(canvas.camX + 20, canvas.camY + 160 - 8, 200, boxHeight + 16, 5);
				canvas.paint(255, 166, 188, 231, 0);
				canvas.paint(canvas.camX + 20, canvas.camY + 160 - 8, 200, boxHeight + 16, 4);
				for (int i = 0; i < texts[9][44].length; ++i) {
					drawText("" + texts[9][44][i], 120, 156 + 12 * i, 1, 17, 1);
				}
			}
		}
	}

	public boolean isOnScreen(int x, int y) {
		// Culling applies only on level 0, with a 60 pixel margin around the 240 by 320 view.
		if (level != 0) {
			return true;
		}
		return x > canvas.camX - 60 && x < canvas.camX + 240 + 60 && y > canvas.camY - 60
				&& y < canvas.camY + 320 + 60;
	}

	public boolean collidesWith(int x, int y, int width, int height) {
		int px = playerX;
		// Hits are tested at the player's feet (playerY + playerHeight), with a 20 pixel margin
		// around the rectangle.
		int py = playerY + playerHeight;
		return px > x - 20 && x + width + 20 > px && py > y - 20 && y + height + 20 > py;
	}

	public boolean isPlayerInside(int x, int y, int width, int height) {
		if (inputLocked) {
			return false;
		}
		// There are 4 pixels of slack horizontally but none vertically, and no hit at all while
		// input is locked.
		return targetX > x - 4 && targetX < x + width + 4 && targetY > y && targetY < y + height;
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
}
