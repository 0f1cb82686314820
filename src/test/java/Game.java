import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.log.Logger;

/**
 * Runs the real MIDlet in MicroEmulator, headless, drives its keys and reads its state. The game's
 * classes come from MicroEmulator's MIDlet class loader, so they are reached by reflection.
 */
class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;

    /** The resources the game asked MicroEmulator for, in order. */
    static final List<String> resources = Collections.synchronizedList(new ArrayList<>());

    /** Starts GameMidlet and waits for the language screen that follows the loading and splash. */
    static void start() {
        MIDletResourceLoader.traceResourceLoading = true;
        Logger.addAppender(event -> {
            if ("Loading MIDlet resource".equals(event.getMessage())) {
                resources.add(event.getFormatedData());
            }
        });
        Headless.main(new String[] {"GameMidlet"});
        waitForStart(null);
    }

    /** Starts the MIDlet again in the same emulator, with the same record stores, once it ended. */
    static void restart() {
        MIDlet old = midlet;
        // initMIDlet must wait until the old MIDlet is gone.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old, "the end of the MIDlet", 10000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForStart(old);
    }

    private static void waitForStart(MIDlet old) {
        // With old null, as on the first start, any GameMidlet will do.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet"), "GameMidlet", 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        // The canvas and its fields may not exist yet; waitUntil treats those exceptions as not
        // yet.
        waitUntil(() -> canvas() != null && (boolean) get(canvas(), "gameReady") && screen() == 4, "language screen", 30000);
    }

    /** From the start: English, no sound, through the title screen to the main menu. */
    static void toMainMenu() {
        key(FIRE);
        waitUntil(() -> screen() == 8, "sound prompt", 5000);
        key(DOWN);
        key(FIRE);
        waitUntil(() -> screen() == 14, "title screen", 5000);
        key(FIRE);
        waitUntil(() -> screen() == 0, "main menu", 5000);
    }

    /** The stage list's row of each stage: the list names them in the order they are played. */
    static final int[] STAGE_ROW = {0, 1, 2, 6, 5, 4, 3};

    /**
     * From the main menu, unlocks a stage as finishing the one before would, chooses it (skipping
     * stage 0's intro pages with the right soft key) and waits for play (screen 13).
     */
    static void startStage(int stage) {
        ((byte[]) get(logic(), "levelFlags"))[stage] = 1;
        choose(0);
        waitUntil(() -> screen() == 2, "stage list", 5000);
        choose(STAGE_ROW[stage]);
        // Only stage 0 shows intro pages before play.
        if (stage == 0) {
            waitUntil(() -> screen() == 17, "intro page", 10000);
            key(SOFT_RIGHT);
        }
        waitUntil(() -> screen() == 13, "play", 30000);
    }

    /** From the main menu, sets sound mode 2 (the sounds of fired objects) in the options. */
    static void soundEffects() {
        choose(3);
        waitUntil(() -> screen() == 3, "options", 5000);
        choose(0);
        choose(0);
        key(SOFT_RIGHT);
        waitUntil(() -> screen() == 0, "main menu", 5000);
    }

    /** Leaves play through the in-game menu's quit row and its question, answered yes. */
    static void quitStage() {
        skipPan();
        key(SOFT_RIGHT);
        waitUntil(() -> screen() == 1, "in-game menu", 5000);
        choose(3);
        waitUntil(() -> screen() == 8, "quit question", 5000);
        // UP selects yes in the question.
        key(UP);
        key(FIRE);
    }

    /** Skips the opening pan, if it still runs, with the right soft key. */
    static void skipPan() {
        if (!(boolean) get("GameScreen", "introRunning")) {
            return;
        }
        key(SOFT_RIGHT);
        waitUntil(() -> !(boolean) get("GameScreen", "introRunning"), "end of the pan", 5000);
    }

    /** The walker's x, y (top), action, and the stage step (stepCount). */
    static int walkerX() {
        return (int) get("GameScreen", "walkerX");
    }

    static int walkerY() {
        return (int) get("GameScreen", "walkerY");
    }

    static int action() {
        return (int) get("GameScreen", "action");
    }

    static int step() {
        return (int) get(logic(), "stepCount");
    }

    /**
     * Moves the play cursor (cursorX, cursorY) to within 2 pixels of a point of the level with the
     * arrow keys; held, the cursor speeds up from 2 to 8 pixels a frame.
     */
    static void cursorTo(int x, int y) {
        // Up to 100 presses. Any overshoot is corrected on the next pass, across first, then up or
        // down.
        for (int tries = 0; tries < 100; tries++) {
            int dx = x - (int) get(logic(), "cursorX");
            int dy = y - (int) get(logic(), "cursorY");
            if (Math.abs(dx) <= 2 && Math.abs(dy) <= 2) {
                return;
            }
            boolean across = Math.abs(dx) > 2;
            int distance = Math.abs(across ? dx : dy);
            int code = across ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP);
            // the frames whose moves stay within the distance, as updateScrolling speeds up
            int frames = 0;
            // Mirrors updateScrolling in 1/256 pixels: speed gains boost, boost falls by 64 to 64,
            // speed caps at 2048 (8 pixels). Moves run 2, 3, 5, 6, 7, 8 pixels, so for a distance
            // of 10 three frames give 10 pixels and the fourth would overshoot.
            for (int speed = 1, boost = 512, moved = 0; ; frames++) {
                speed = Math.min(2048, speed + boost);
                boost = Math.max(64, boost - 64);
                moved += speed >> 8;
                // frames > 0 keeps the press at least one frame long.
                if (moved > distance + 1 && frames > 0) {
                    break;
                }
            }
            press(code);
            waitFrames(frames);
            release(code);
            waitFrames(1);
        }
        throw new AssertionError("cursor did not reach " + x + "," + y);
    }

    /** Waits on play, failing at once if the game thread died or the walker lost a life. */
    static void playUntil(BooleanSupplier condition, String what) {
        waitUntil(() -> {
            if (!alive()) {
                throw new AssertionError("the game thread died waiting for " + what);
            }
            // Screen 15 follows a lost life.
            if (screen() == 15) {
                throw new AssertionError("the walker lost a life waiting for " + what + " (step " + step()
                    + ", walker " + walkerX() + "," + walkerY() + ")");
            }
            return condition.getAsBoolean();
        }, what, 120000);
    }

    /** Waits for a moment of play, then presses fire. */
    static void fireWhen(BooleanSupplier condition, String what) {
        playUntil(condition, what);
        key(FIRE);
    }

    /** The levelData row of a stage's step: type, x, y, state, timer, ... */
    static short[] object(int step) {
        return ((short[][]) get("GameScreen", "levelData"))[step];
    }

    /** Records a value of the game, each change once, from now until the watch's until() ends. */
    static Watch watch(java.util.function.IntSupplier value) {
        return new Watch(value);
    }

    static final class Watch {
        /**
         * A copy-on-write list because the test thread reads it while the watcher appends.
         */
        private final List<Integer> values = new java.util.concurrent.CopyOnWriteArrayList<>();
        private final Thread thread;
        private volatile boolean stopped;
        /** The watcher's readings so far. */
        private volatile long passes;

        private Watch(java.util.function.IntSupplier value) {
            values.add(value.getAsInt());
            thread = new Thread(() -> {
                while (!stopped) {
                    int now = value.getAsInt();
                    // Only changes are kept; a value that changes and returns between two readings
                    // is not seen.
                    if (values.get(values.size() - 1) != now) {
                        values.add(now);
                    }
                    passes++;
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Waits for a condition of the game, then for a reading of the watcher begun after the
         * condition held, so that a slow watcher has caught up; stops the watcher and returns the
         * values it recorded.
         */
        List<Integer> until(BooleanSupplier condition, String what, long ms) {
            waitUntil(condition, what, ms);
            // the reading under way may have begun before the condition held; the next one has not
            long held = passes;
            waitUntil(() -> passes >= held + 2, "the watcher after " + what, 30000);
            stopped = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return List.copyOf(values);
        }
    }

    /** Moves the cursor to a point and presses fire there. */
    static void fireAt(int x, int y) {
        cursorTo(x, y);
        key(FIRE);
    }

    /** Moves the cursor of a menu screen to a row and presses fire. */
    static void choose(int row) {
        while ((byte) get(logic(), "menuSelection") != row) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** The game's saved record: names, scores, unlocked stages, reached stage, hints, language. */
    static Map<String, Object> savedRecord() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        if (stores == null) {
            return null;
        }
        // Reads the first store's record 1; the field order below must match the game's save.
        RecordStore store = RecordStore.openRecordStore(stores[0], false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        Map<String, Object> record = new TreeMap<>();
        List<String> names = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(in.readUTF());
            scores.add(in.readInt());
        }
        byte[] stages = new byte[8];
        in.readFully(stages);
        record.put("names", names);
        record.put("scores", scores);
        record.put("stages", stages);
        record.put("reachedStage", in.readByte());
        record.put("hints", in.readBoolean());
        record.put("language", in.readInt());
        return record;
    }

    /**
     * The text queued for the screen, one string a line from top to bottom, read from the
     * renderer's glyph commands, accents left out; the fullest of a few frames.
     */
    static List<String> screenText() {
        List<String> best = new ArrayList<>();
        int bestGlyphs = -1;
        for (int frame = 0; frame < 8; frame++) {
            Object renderer = get("GameScreen", "canvas");
            short[] commands;
            // Count and array are copied under the renderer's lock, so they come from the same
            // moment.
            synchronized (renderer) {
                int count = (int) get(renderer, "commandCount");
                commands = java.util.Arrays.copyOf((short[]) get(renderer, "commands"), count);
            }
            TreeMap<Integer, TreeMap<Integer, Character>> lines = new TreeMap<>();
            int glyphs = 0;
            // Commands are six shorts. A glyph has 4 in its last, x in its first, y in its second
            // and the character in its third.
            for (int i = 0; i + 5 < commands.length; i += 6) {
                // accent marks (glyphs past 'z') sit on lines of their own above the letters
                if (commands[i + 5] == 4 && commands[i + 2] < '{') {
                    lines.computeIfAbsent((int) commands[i + 1], y -> new TreeMap<>()).put((int) commands[i], (char) commands[i + 2]);
                    glyphs++;
                }
            }
            // The fullest of eight frames is kept, since a frame's queue may be read before it is
            // complete.
            if (glyphs > bestGlyphs) {
                bestGlyphs = glyphs;
                best = new ArrayList<>();
                for (TreeMap<Integer, Character> line : lines.values()) {
                    StringBuilder text = new StringBuilder();
                    line.values().forEach(text::append);
                    best.add(text.toString());
                }
            }
            sleep(30);
        }
        return best;
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object canvas() {
        return get(midlet, "screen");
    }

    static Object logic() {
        return get(canvas(), "gameLogic");
    }

    /** Whether the game thread still runs: an exception in the game's update ends it. */
    static boolean alive() {
        return ((Thread) get("GameScreen2", "gameThread")).isAlive();
    }

    static int screen() {
        return (int) get(type("GameScreen"), "screenState");
    }

    /** A field of an object, or a static field when the target is a class. */
    static Object get(Object target, String name) {
        try {
            // A Class target always means a static field, so a Class object's own fields cannot be
            // read.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(String type, String name) {
        return get(type(type), name);
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            // Only fields declared on the class itself; inherited ones are not found.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /**
     * Presses a key for two frames of the game loop, or until the screen changes (a stage load
     * holds the loop) or the game ends, then releases it for one.
     */
    static void key(int code) {
        int screen = screen();
        short start = tick();
        press(code);
        // A screen change also ends the press, since a stage load holds the loop and the frames
        // would not come.
        waitUntil(() -> screen() != screen || !alive() || framesSince(start) >= 2, "a key's frames", 30000);
        release(code);
        waitFrames(1);
    }

    /** Waits until the game loop has run some frames (a stage load holds the loop) or ended. */
    static void waitFrames(int frames) {
        short start = tick();
        waitUntil(() -> !alive() || framesSince(start) >= frames, frames + " frames", 30000);
    }

    /** The game loop's frame counter, which wraps. */
    private static short tick() {
        return (short) get(logic(), "tick");
    }

    private static int framesSince(short start) {
        // The mask undoes the short's wrap: start 32767 and tick -32768 give 1 frame.
        return (tick() - start) & 0xFFFF;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitUntil(BooleanSupplier condition, String what, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                // A RuntimeException counts as not yet. The AssertionError that playUntil throws
                // is an Error, so it fails the wait at once.
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the game is not that far yet
            }
            // Checked after the condition, so the condition is always tried at least once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }
}
