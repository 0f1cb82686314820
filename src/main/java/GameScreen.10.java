import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Game screen: high-score table and name entry, save and load of records, level loading,
// text drawing with accents, scrolling lists and background music playback.
public class GameScreen {

    int menuType = 0;
    boolean active3 = false;
    static SceneRenderer canvas;
    private static GameScreen2 context;
    public static int screenState;
    public static String[][][] menuText;
    public static int gameMode = 0;
    public static boolean fireHeld;
    boolean firing;
    boolean firing2;
    private static int scrollX;
    private static int scrollY;
    public final int defaultValue;
    boolean downPressed;
    byte[] levelFlags;
    byte difficulty;
    public static byte pageIndex = 0;
    private static int menuX = 120;
    byte direction;
    int cooldown;
    boolean walking;
    boolean alive;
    int holdTime;
    int frame;
    short stepCount;
    boolean jumping;
    boolean jumping2;
    int delay;
    short[][] enemyTable;

    public static byte lastLevel = -1;

    public static int[] scores = { 0, 0, 0, 0, 0 };

    public static String[] playerNames = new String[]{"JACK","KATE","DAVE","SEAN","JOHN"};

    byte blinkTick;
    private static byte cursorColumn = 0;
    private static short[][] levelData;
    byte objectCount;
    int groundHeight;
    int ceiling;
    int ladderCount;
    int resetX;
    int resetY;
    byte[] charWidths;
    int listScroll;
    int scrollSpeed;
    int textColor;
    static String headerText = "";
    static String footerText = "";
    boolean dirty;
    Player music;
    int musicId;

    private void drawHighScores(int newScoreRank) {
        int scoreX = 100;
        int scoreY = 120;
        try {
            if (newScoreRank == -1) {
                drawText(menuText[9][48][0], 120, 45, 1, 17, 1);
                for (int i = 0; i < playerNames.length; i++) {
                    drawText("" + playerNames[i], scoreX, scoreY + (i * 12), 1, 17, 1);
                    drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                }
            }
            else {
                drawText(menuText[9][52][0], 120, 65, 1, 17, 1);
                if (blinkTick++ > 12) {
                    blinkTick = 0;
                }
                this.handleNameInput();
                for (int i = 0; i < playerNames.length; i++) {
                    if (i != newScoreRank || blinkTick % 4 != 0) {
                        drawText("" + playerNames[i], scoreX, scoreY + (i * 12), 1, 17, 1);
                        drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                    }
                    else {
                        // Blink the character under the cursor
                        final String text = playerNames[newScoreRank];
                        final StringBuffer sb2 = new StringBuffer(text);
                        sb2.setCharAt(cursorColumn, ' ');
                        drawText(sb2.toString(), scoreX, scoreY + (i * 12), 1, 17, 1);
                        drawText("" + scores[i], scoreX + 50, scoreY + (i * 12), 1, 17, 1);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    void handleNameInput() {
        if (isUpPressed()) {
            final StringBuffer sb = new StringBuffer(playerNames[lastLevel]);
            if (sb.charAt(cursorColumn) != 'A') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) - '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'Z');
            }
            playerNames[lastLevel] = new String(sb);
            this.clearKeys();
        }
        else if (isDownPressed()) {
            final StringBuffer sb = new StringBuffer(playerNames[lastLevel]);
            if (sb.charAt(cursorColumn) != 'Z') {
                sb.setCharAt(cursorColumn, (char)(sb.charAt(cursorColumn) + '\u0001'));
            }
            else {
                sb.setCharAt(cursorColumn, 'A');
            }
            playerNames[lastLevel] = new String(sb);
            this.clearKeys();
        }
        else if (isRightPressed()) {
            if (cursorColumn < playerNames[lastLevel].length() - 1) {
                ++cursorColumn;
            }
            this.clearKeys();
        }
        else if (isLeftPressed()) {
            if (cursorColumn > 0) {
                --cursorColumn;
            }
            this.clearKeys();
        }
    }

    private void insertScore(final int newScore) {
        try {
            int[] destinationArray = scores;
            final String[] array = playerNames;
            for (byte b = 0; b < destinationArray.length; ++b) {
                if (destinationArray[b] <= newScore) {
                    for (byte b2 = (byte)(destinationArray.length - 1); b2 > b; --b2) {
                        destinationArray[b2] = destinationArray[b2 - 1];
                        array[b2] = array[b2 - 1];
                    }
                    lastLevel = b;
                    destinationArray[b] = newScore;
                    if (newScore <= 0) {
                        lastLevel = -1;
                    }
                    break;
                }
                lastLevel = -1;
            }
        }
        catch (Exception ex) {}
    }

    // 0 loads the saved record, 1 writes it
    public void accessRecords(final byte b) {
        try {
            final RecordStore open = RecordStore.openRecordStore("SNOOZLEBERG", true);
            if (b == 0) {
                if (open.getNumRecords() > 0) {
                    final byte[] record = open.getRecord(1);
                    if (record != null) {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        byte i;
                        for (i = 0; i < scores.length; ++i) {
                            playerNames[i] = dataInputStream.readUTF();
                            scores[i] = dataInputStream.readInt();
                        }
                        for (i = 0; i < levelFlags.length; ++i) {
                            levelFlags[i] = dataInputStream.readByte();
                        }
                        difficulty = dataInputStream.readByte();
                        fireHeld = dataInputStream.readBoolean();
                        menuType = dataInputStream.readInt();
                        dataInputStream.close();
                        byteArrayInputStream.close();
                    }
                }
                else {
                    fireHeld = false;
                }
            }
            else if (b == 1) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                byte i;
                for (i = 0; i < scores.length; ++i) {
                    dataOutputStream.writeUTF(playerNames[i]);
                    dataOutputStream.writeInt(scores[i]);
                }
                for (i = 0; i < levelFlags.length; ++i) {
                    dataOutputStream.writeByte(levelFlags[i]);
                }
                dataOutputStream.writeByte(difficulty);
                dataOutputStream.writeBoolean(fireHeld);
                dataOutputStream.writeInt(menuType);
                final byte[] array4 = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                byteArrayOutputStream.close();
                if (open.getNumRecords() == 0) {
                    open.addRecord(array4, 0, array4.length);
                }
                else {
                    open.setRecord(1, array4, 0, array4.length);
                }
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    private void loadLevel(final int levelNumber) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/dat" + levelNumber));
            scrollX = dataInputStream.readShort();
            scrollY = dataInputStream.readShort();
            groundHeight = dataInputStream.readShort();
            ceiling = dataInputStream.readShort();
            ladderCount = dataInputStream.readByte();
            final byte enemyTypeCount = dataInputStream.readByte();
            enemyTable = new short[enemyTypeCount][4];
            for (int i = 0; i < enemyTypeCount; ++i) {
                final byte read = dataInputStream.readByte();
                for (int j = 0; j < read; ++j) {
                    enemyTable[i][j] = dataInputStream.readShort();
                }
            }
            this.objectCount = dataInputStream.readByte();
            levelData = new short[this.objectCount][11];
            resetX = scrollX;
            resetY = scrollY;
            for (int k = 0; k < this.objectCount; ++k) {
                final short[] array = levelData[k];
                array[0] = (short)dataInputStream.readByte();
                array[1] = dataInputStream.readShort();
                array[2] = dataInputStream.readShort();
                array[3] = dataInputStream.readShort();
                array[4] = dataInputStream.readShort();
                array[5] = dataInputStream.readShort();
                array[6] = dataInputStream.readShort();
                array[7] = dataInputStream.readShort();
                array[8] = dataInputStream.readShort();
                // Some object types carry two extra values
                if (array[0] == 2 || array[0] == 14 || array[0] == 17 || array[0] == 19 || array[0] == 28) {
                    array[9] = dataInputStream.readShort();
                    array[10] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    public void clearKeys() {
        if (!dirty) {
            return;
        }
        for (int i = 0; i < context.keyStates.length; ++i) {
            context.keyStates[i] = false;
        }
        dirty = false;
    }

    public static void printDebug(final String s) {
        System.out.println(s);
    }

    public char stripAccent(final char c) {
        switch (c) {
            case '\u00C0':
            case '\u00C1':
            case '\u00C4': {
                return 'A';
            }
            case '\u00C7': {
                return 'C';
            }
            case '\u00C8':
            case '\u00C9':
            case '\u00CA':
            case '\u00CB': {
                return 'E';
            }
            case '\u00CC':
            case '\u00CD':
            case '\u00CE':
            case '\u00CF': {
                return 'I';
            }
            case '\u00D1': {
                return 'N';
            }
            case '\u00D2':
            case '\u00D3':
            case '\u00D4':
            case '\u00D6': {
                return 'O';
            }
            case '\u00D9':
            case '\u00DA':
            case '\u00DB':
            case '\u00DC': {
                return 'U';
            }
            default: {
                return '$';
            }
        }
    }

    public int accentKind(final char c) {
        switch (c) {
            case '\u00C0':
            case '\u00C8':
            case '\u00CC':
            case '\u00D2':
            case '\u00D9': {
                return 2;
            }
            case '\u00C1':
            case '\u00C9':
            case '\u00CD':
            case '\u00D3':
            case '\u00DA': {
                return 1;
            }
            case '\u00C4':
            case '\u00CB':
            case '\u00CF':
            case '\u00D6':
            case '\u00DC': {
                return 4;
            }
            case '\u00C7': {
                return 6;
            }
            case '\u00CA':
            case '\u00CE':
            case '\u00D4':
            case '\u00DB': {
                return 3;
            }
            case '\u00D1': {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }

    public void drawText(String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = n + canvas.camX;
        final int lineY = n2 + canvas.camY;
        int measureText = 0;
        int i = 0;
        final int n9 = (n5 == 0) ? 109 : 135;
        switch (n4) {
            case 36: {
                break;
            }
            case 40: {
                measureText = this.measureText(s);
                n6 -= measureText;
                break;
            }
            case 17: {
                measureText = this.measureText(s);
                n6 -= measureText / 2;
                break;
            }
        }
        for (int j = 0; j < s.length(); ++j) {
            i = 0;
            char c = s.charAt(j);
            if (c == '\u00A1') {
                c = '\u0085';
            }
            else if (c == '\u00BF') {
                c = '\u0086';
            }
            if (c < ' ' || c > n9) {
                i = this.accentKind(c);
                c = this.stripAccent(c);
            }
            int n7 = lineY;
            // A backslash escape draws a mark glyph, optionally over the following character
            if (c == '\\') {
                i = 0;
                c = s.charAt(++j);
                if (c < ' ' || c > n9) {
                    i = this.accentKind(c);
                    c = this.stripAccent(c);
                }
                final int n10 = c;
                if (c <= 'l') {
                    if (c > 'j') {
                        n7 += 2;
                    }
                    else if (c > 'i') {
                        n7 += 5;
                    }
                    else {
                        n7 -= 9;
                    }
                }
                if (c < 'k') {
                    c = s.charAt(++j);
                    if (c == '\u00A1') {
                        c = '\u0085';
                    }
                    else if (c == '\u00BF') {
                        c = '\u0086';
                    }
                    if (c >= 'a' && c <= 'z' && ((1 << c - 'a' & 0x3F7F055) != 0x0)) {
                        n7 += 2;
                    }
                    this.canvas.queueGlyph(n6 + this.charWidths[c - ' '] / 2 - this.charWidths[n10 - ' '] / 2, n7, n10 + 58 - 32, n3, n5);
                    if (c < ' ' || c > n9) {
                        i = this.accentKind(c);
                        c = this.stripAccent(c);
                        if (c == '\u00A1') {
                            c = '\u0085';
                        }
                        else if (c == '\u00BF') {
                            c = '\u0086';
                        }
                    }
                    n7 = lineY;
                }
            }
            int n10 = 122;
            this.canvas.queueGlyph(n6, n7, c, n3, n5);
            if (i != 0) {
                switch (i) {
                    case 1: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(n6 + 1, n7 - 9, n10 + 4, n3, n5);
                            break;
                        }
                        this.canvas.queueGlyph(n6 + 2, n7 - 9, n10 + 4, n3, n5);
                        break;
                    }
                    case 2: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(n6, n7 - 9, n10 + 5, n3, n5);
                            break;
                        }
                        this.canvas.queueGlyph(n6 + 1, n7 - 9, n10 + 5, n3, n5);
                        break;
                    }
                    case 3: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(n6 - 1, n7 - 9, n10 + 2, n3, n5);
                            break;
                        }
                        this.canvas.queueGlyph(n6, n7 - 9, n10 + 2, n3, n5);
                        break;
                    }
                    case 4: {
                        if (c == 'I') {
                            this.canvas.queueGlyph(n6 - 1, n7 - 10, n10 + 6, n3, n5);
                            break;
                        }
                        this.canvas.queueGlyph(n6, n7 - 10, n10 + 6, n3, n5);
                        break;
                    }
                    case 5: {
                        this.canvas.queueGlyph(n6 - 1, n7 - 9, n10 + 9, n3, n5);
                        break;
                    }
                    case 6: {
                        this.canvas.queueGlyph(n6 + 1, n7 + 3, n10 + 4, n3, n5);
                        break;
                    }
                }
            }
            n6 += this.charWidths[c - ' '];
        }
    }

    int measureText(final String s) {
        int n = 0;
        final int n2 = 135;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c >= 'a' && c <= 'j') {
                    continue;
                }
            }
            else if (c == '\u00A1') {
                c = '\u0085';
            }
            else if (c == '\u00BF') {
                c = '\u0086';
            }
            if (c < ' ' || c > n2) {
                c = this.stripAccent(c);
            }
            n += this.charWidths[c - ' '];
        }
        return n;
    }

    private void drawScrollingList(String[] lines, int visibleCount, int x, int y, int anchor) {
        int length = lines.length;
        if (length < visibleCount) {
            visibleCount = length;
        }
        boolean upHeld = context.keyStates[1];
        boolean downHeld = context.keyStates[6];
        int visited = 0;
        for (int k = 0; k < menuText[0][pageIndex].length; k++) {
            drawText(menuText[0][pageIndex][k], 120, 65 + 10 * k, 1, 17, 1);
        }
        int shown = 0;
        for (int row = listScroll / 15; row < length; row++) {
            String line = lines[row];
            visited++;
            if (visited > visibleCount + 1) {
                break;
            }
            // Outside state 7 only "CONTROLS" is highlighted; in it a leading '_' or '*' picks the colour
            if (screenState != 7) {
                if (line.equals("CONTROLS")) {
                    textColor = 1;
                } else {
                    textColor = 0;
                }
            } else if (line.startsWith("_")) {
                textColor = 1;
                line = line.substring(1);
            } else if (line.startsWith("*")) {
                textColor = 0;
                line = line.substring(1);
            }
            drawText(line, 120, y + 12 + row * 15 - listScroll, textColor, 17, 1);
            shown++;
        }
        if (length > visibleCount - 1) {
            listScroll += scrollSpeed;
            if (listScroll < 0) {
                listScroll = 0;
                scrollSpeed = 0;
            } else if (listScroll >= (length - visibleCount) * 15) {
                listScroll = (length - visibleCount) * 15;
                scrollSpeed = 0;
            }
            if (downHeld) {
                scrollSpeed = 10;
            } else if (upHeld) {
                scrollSpeed = -10;
            } else if (scrollSpeed > 0) {
                scrollSpeed--;
            } else if (scrollSpeed < 0) {
                scrollSpeed++;
            }
        }
        // Jittering arrows show that more lines lie above or below
        if (listScroll / 15 > 0) {
            int upArrowX = 120 + (int) (System.currentTimeMillis() % 2L);
            canvas.drawIcon(canvas.camX + upArrowX - 5, canvas.camY + 290 - 2, 0, 0, 20);
        }
        if (shown + listScroll / 15 < length) {
            int downArrowX = 135 - (int) (System.currentTimeMillis() % 2L);
            canvas.drawIcon(canvas.camX + downArrowX + 5 - 13, canvas.camY + 290 - 2, 2, 0, 20);
        }
    }

    private static byte[] readBytes(final DataInputStream dataInputStream, final int n) throws IOException {
        final byte[] array = new byte[n];
        dataInputStream.readFully(array);
        return array;
    }

    private byte[] loadResourceBytes(final String s, final int n) {
        byte[] readBytes = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
            readBytes = readBytes(dataInputStream, n);
            dataInputStream.close();
        }
        catch (IOException ex) {}
        return readBytes;
    }

    private void updateInput() {
        context.paintFrame();
    }

    void setTitles(final int n) {
        try {
            if (n == 0) {
                GameScreen.headerText = menuText[9][9][0];
                GameScreen.footerText = "";
            }
            else if (n == 1) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = "";
            }
            else if (n == 2) {
                GameScreen.headerText = menuText[9][12][0];
                GameScreen.footerText = "";
            }
            else if (n == 3) {
                GameScreen.headerText = menuText[9][15][0];
                GameScreen.footerText = "";
            }
            else if (n == 6) {
                GameScreen.headerText = "";
                GameScreen.footerText = menuText[9][14][0];
            }
            else if (n == 5) {
                GameScreen.headerText = "";
                GameScreen.footerText = menuText[9][10][0];
            }
            else if (n == 4) {
                GameScreen.headerText = menuText[9][13][0];
                GameScreen.footerText = "";
            }
            else if (n == 7) {
                GameScreen.headerText = menuText[9][0][0];
                GameScreen.footerText = menuText[9][1][0];
            }
            else if (n == 8) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = menuText[9][10][0];
            }
            else if (n == 10) {
                GameScreen.headerText = menuText[9][8][0];
                GameScreen.footerText = menuText[9][13][0];
            }
        }
        catch (Exception ex) {}
    }

    void clearTitles() {
        GameScreen.headerText = "";
        GameScreen.footerText = "";
    }

    private boolean isUpPressed() {
        return context.keyStates[1];
    }

    private boolean isRightPressed() {
        return context.keyStates[5];
    }

    private boolean isLeftPressed() {
        return context.keyStates[2];
    }

    private boolean isDownPressed() {
        return context.keyStates[6];
    }

    private boolean isFirePressed() {
        return context.keyStates[8];
    }

    public void onHide() {
    }

    public void playMusic(final int musicId, final int loopCount) {
        if (gameMode == 0) {
            return;
        }
        this.stopMusic();
        try {
            (this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/" + musicId + ".mid"), "audio/midi")).realize();
            this.music.setLoopCount(loopCount);
            this.music.start();
            this.musicId = musicId;
        }
        catch (Exception ex) {}
    }

    public void stopMusic() {
        if (gameMode != 0 && this.music != null) {
            try {
                if (this.music.getState() == 400) {
                    this.music.stop();
                }
                Thread.sleep(100L);
                this.music.deallocate();
                Thread.sleep(100L);
                this.music.close();
                Thread.sleep(100L);
                this.music = null;
                this.musicId = -1;
                System.gc();
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
    }
}
