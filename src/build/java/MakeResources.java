import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Writes the resources the game reads into the build output (run by the build, see pom.xml):
 * blank placeholder images in flat colours, the sprite attributes and packs, the menu texts from
 * src/build/menus, minimal MIDI files and the stage files.
 *
 * usage: java MakeResources.java OUTPUT_DIR SOURCE_DIR MENU_DIR STAGE_DIR
 */
public class MakeResources {

    static File out;

    /** Sprite count that loadResources allocates. */
    static final int SPRITES = 293;

    /** First sprite of each sprPng pack: one pack a sprite area (areaSpriteRanges), 0 to 51 first. */
    static final int[] PACKS = {0, 51, 90, 121, 145, 183, 228, 255, 290};

    /** Sprite sizes: from, to (exclusive), width, height, reference x, reference y, colour. */
    static final int[][] SPRITE_SIZES = {
        {0, 4, 8, 8, 0, 0, 0xFFFFFF},        // menu and scroll arrows
        {4, 5, 9, 9, 4, 4, 0xFF2020},        // cursor over an object
        {5, 6, 9, 9, 4, 4, 0xFFFFFF},        // cursor
        {6, 10, 20, 8, 0, 4, 0x40C040},      // soft key icons
        {10, 45, 24, 24, 12, 0, 0xF0C080},   // the walker
        {45, 51, 24, 24, 12, 12, 0x80C0F0},  // intro pictures
        {51, 290, 24, 24, 0, 0, 0x8080FF},   // stage objects
        {290, 293, 16, 16, 8, 8, 0xFFFF00},  // ending
    };

    /** Each sprite's width, height and reference point; a stage file may set its own. */
    static int[][] sizes = new int[SPRITES][];

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        out.mkdirs();
        images(new File(args[1]));
        List<Stage> stages = new ArrayList<>();
        // Stages are numbered from 0; the first missing number ends the list.
        for (int n = 0; new File(args[3], "stage" + n + ".txt").exists(); n++) {
            stages.add(new Stage(new File(args[3], "stage" + n + ".txt")));
        }
        // All stages must set their sizes before sprites() writes pngAtt, or their sizes are lost.
        // A later stage overrides an earlier one for the same sprite.
        for (Stage stage : stages) {
            stage.sprites();
        }
        sprites();
        for (int n = 0; n < stages.size(); n++) {
            stages.get(n).write(n);
        }
        for (String language : new String[] {"E", "S", "G", "I", "F"}) {
            menu(new File(args[2], "MENU_" + language + ".txt"), "MENU_" + language);
        }
        for (int i = 0; i < 10; i++) {
            // Notes 60 (middle C) to 78 in whole steps, one file each.
            write(i + ".mid", midi(60 + i * 2));
        }
    }

    /**
     * A stage source: "view X Y" (start scroll), "walker X Y ACTION", "pan DX DY CALLS" (at least
     * four), "object TYPE C1 .. C8 [C9 C10]" (a levelData row), "types COUNT" (the length of the
     * type table), "type T ID .." (tiles of type T; all others are 0, air), "tile C ID" (the tile
     * id of a map character), "sprite FROM TO W H RX RY" (sprite sizes), then "map" and its rows.
     */
    static class Stage {
        List<int[]> words = new ArrayList<>();
        List<String> map = new ArrayList<>();
        int[] tiles = new int[128];

        Stage(File source) throws IOException {
            boolean inMap = false;
            for (String line : Files.readAllLines(source.toPath(), StandardCharsets.UTF_8)) {
                if (inMap) {
                    map.add(line);
                    continue;
                }
                if (line.startsWith("tile ")) {
                    // Handled before comments are stripped, so '#' can itself be a map character.
                    // The character must be below 128 or the tiles lookup throws. The id after it
                    // may carry a comment.
                    tiles[line.charAt(5)] = Integer.parseInt(line.substring(6).replaceAll("#.*", "").trim());
                    continue;
                }
                line = line.replaceAll("#.*", "").trim();
                // After "map" every line is a row as it stands, comments and blank lines included.
                if (line.equals("map")) {
                    inMap = true;
                } else if (!line.isEmpty()) {
                    String[] f = line.split("\\s+");
                    int[] values = new int[f.length];
                    // The keyword's index in this list is the number that all() and write() look
                    // for: view 0 up to sprite 6.
                    values[0] = List.of("view", "walker", "pan", "object", "types", "type", "sprite").indexOf(f[0]);
                    if (values[0] < 0) {
                        throw new IOException(source + ": " + line);
                    }
                    for (int i = 1; i < f.length; i++) {
                        values[i] = Integer.parseInt(f[i]);
                    }
                    words.add(values);
                }
            }
        }

        List<int[]> all(int word) {
            List<int[]> found = new ArrayList<>();
            for (int[] w : words) {
                if (w[0] == word) {
                    found.add(w);
                }
            }
            return found;
        }

        void sprites() {
            for (int[] s : all(6)) {
                for (int i = s[1]; i < s[2]; i++) {
                    sizes[i] = new int[] {s[3], s[4], s[5], s[6]};
                }
            }
        }

        void write(int n) throws IOException {
            // A stage needs a "types" line (the first one counts), or get(0) throws. A type line
            // naming an id at or past COUNT throws too.
            byte[] types = new byte[all(4).get(0)[1]];
            for (int[] t : all(5)) {
                for (int i = 2; i < t.length; i++) {
                    types[t[i]] = (byte) t[1];
                }
            }
            MakeResources.write("alt" + n, types);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // The width comes from the first row only. Each row then writes as many shorts as it
            // has characters.
            data.writeShort(map.get(0).length());
            data.writeShort(map.size());
            for (String row : map) {
                for (char c : row.toCharArray()) {
                    // A character no tile line named writes tile 0.
                    data.writeShort(tiles[c]);
                }
            }
            MakeResources.write("" + n, bytes.toByteArray());
            bytes = new ByteArrayOutputStream();
            data = new DataOutputStream(bytes);
            // Only the first view and walker lines count. Without one, write fails.
            int[] view = all(0).get(0);
            int[] walker = all(1).get(0);
            data.writeShort(view[1]);
            data.writeShort(view[2]);
            data.writeShort(walker[1]);
            data.writeShort(walker[2]);
            data.writeByte(walker[3]);
            // Counts are written as one byte, so more than 255 pans or objects wrap.
            data.writeByte(all(2).size());
            for (int[] pan : all(2)) {
                data.writeByte(3);
                // Only DX, DY and CALLS are written; any further numbers on a pan line are
                // dropped.
                for (int i = 1; i < 4; i++) {
                    data.writeShort(pan[i]);
                }
            }
            data.writeByte(all(3).size());
            for (int[] row : all(3)) {
                // The type is a byte and every other value a short, so a row gives 8 or 10 shorts.
                data.writeByte(row[1]);
                for (int i = 2; i < row.length; i++) {
                    data.writeShort(row[i]);
                }
            }
            MakeResources.write("dat" + n, bytes.toByteArray());
            // the tile sheet: 32 tiles of 8 x 8 a row, each in the colour of its type
            int[] colours = {0x182848, 0x806040, 0x408040, 0x804040};
            // 32 tiles of 8 pixels make the width 256. The height rounds up to whole rows: 70
            // tiles give (70 + 31) / 32 = 3 rows, 24 pixels.
            BufferedImage sheet = new BufferedImage(256, (types.length + 31) / 32 * 8, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = sheet.getGraphics();
            for (int id = 0; id < types.length; id++) {
                // The type's low two bits pick the colour. id % 4 lightens it by up to 3 steps so
                // neighbouring tiles differ.
                g.setColor(new Color(colours[types[id] & 3] + (id % 4) * 0x080808));
                g.fillRect((id & 31) * 8, id / 32 * 8, 8, 8);
            }
            g.dispose();
            MakeResources.write("til" + n + ".png", encode(sheet));
        }
    }

    static void images(File sources) throws IOException {
        // the loading and splash pictures that GameScreen2 names
        String canvas = new String(Files.readAllBytes(new File(sources, "GameScreen2.java").toPath()), StandardCharsets.UTF_8);
        // Every createImage("/x.png") literal in GameScreen2, in the order it appears, gets a 120
        // x 60 picture.
        Matcher m = Pattern.compile("createImage\\(\"/([^\"]+\\.png)\"\\)").matcher(canvas);
        int[] loading = {0x203060, 0x206030};
        for (int i = 0; m.find(); i++) {
            write(m.group(1), png(120, 60, loading[i % 2]));
        }
        // font sheets: 13 glyphs of 11 x 11 a row from the space character to 135
        write("0.png", png(143, 88, 0xFFFFFF));
        write("1.png", png(143, 88, 0xFFD000));
        write("2.png", png(100, 80, 0xFF8000));  // sound prompt
        write("3.png", png(240, 320, 0x101848)); // title
        write("4.png", png(240, 320, 0x104040)); // menus
        write("5.png", png(240, 320, 0x401050)); // ending
        for (int i = 6; i < 12; i++) {
            // Greys from 0xA0A0A0 up to 0xF0F0F0; no channel passes 0xFF.
            write(i + ".png", png(40, 40, 0x404040 + i * 0x101010));
        }
    }

    static void sprites() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream att = new DataOutputStream(bytes);
        // pngAtt: pack count, each pack's first sprite, sprite count, then 4 bytes a sprite.
        // writeByte keeps the low 8 bits, so sizes must stay within 0 to 255.
        att.writeShort(PACKS.length);
        for (int first : PACKS) {
            att.writeShort(first);
        }
        att.writeShort(SPRITES);
        byte[][] pngs = new byte[SPRITES][];
        // The ranges ascend and together cover 0 to SPRITES, so records come out in sprite order
        // and no pngs entry stays null.
        for (int[] s : SPRITE_SIZES) {
            for (int i = s[0]; i < s[1]; i++) {
                // A stage size replaces the size only; the colour stays the area's.
                int[] size = sizes[i] != null ? sizes[i] : new int[] {s[2], s[3], s[4], s[5]};
                for (int v : size) {
                    att.writeByte(v);
                }
                pngs[i] = png(size[0], size[1], s[6]);
            }
        }
        write("pngAtt", bytes.toByteArray());
        for (int p = 0; p < PACKS.length; p++) {
            int first = PACKS[p];
            // The last pack runs to SPRITES: 290 to 293, 3 sprites.
            int end = p + 1 < PACKS.length ? PACKS[p + 1] : SPRITES;
            int n = end - first;
            // one int a sprite: the bytes to skip after it to reach that sprite's record
            bytes = new ByteArrayOutputStream();
            DataOutputStream pack = new DataOutputStream(bytes);
            // Each pack starts with one int a sprite, then each sprite's record (4-byte length and
            // PNG). Entry i is the distance from the end of int i to sprite i's record. With n = 3
            // and PNGs of 100 and 200 bytes, entry 0 is 8 and entry 1 is 12 - 8 + 104 = 108.
            int offset = 4 * n;
            for (int i = 0; i < n; i++) {
                pack.writeInt(offset - 4 * (i + 1));
                offset += 4 + pngs[first + i].length;
            }
            for (int i = first; i < end; i++) {
                pack.writeInt(pngs[i].length);
                pack.write(pngs[i]);
            }
            write("sprPng" + p, bytes.toByteArray());
        }
    }

    /**
     * Menu text source: "== ..." starts a screen, "+ text" adds a line to the row before ("+" an empty one), "#"
     * starts a comment, any other line starts a row.
     */
    static void menu(File source, String name) throws IOException {
        List<List<List<String>>> screens = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(source, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The file must open with "==", and a "+" line needs a row before it in its
                // screen; otherwise get(-1) throws.
                if (line.startsWith("==")) {
                    screens.add(new ArrayList<>());
                } else if (line.startsWith("+")) {
                    List<List<String>> rows = screens.get(screens.size() - 1);
                    // Drops "+ "; a lone "+" adds an empty line.
                    rows.get(rows.size() - 1).add(line.substring(Math.min(2, line.length())));
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    List<String> row = new ArrayList<>();
                    // A "-" row stands for an empty row.
                    row.add(line.equals("-") ? "" : line);
                    screens.get(screens.size() - 1).add(row);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Screen, row and line counts are single bytes. writeUTF takes a 2-byte length, so a text
        // over 65535 encoded bytes throws.
        data.writeByte(screens.size());
        for (List<List<String>> rows : screens) {
            data.writeByte(rows.size());
            for (List<String> row : rows) {
                data.writeByte(row.size());
                for (String text : row) {
                    data.writeUTF(text);
                }
            }
        }
        write(name, bytes.toByteArray());
    }

    /** A format 0 MIDI file that plays one note. */
    static byte[] midi(int note) throws IOException {
        // Delta 0 note on at velocity 0x50, note off 0x60 ticks later, then the end-of-track meta
        // event.
        byte[] track = {0, (byte) 0x90, (byte) note, 0x50, 0x60, (byte) 0x80, (byte) note, 0x40, 0, (byte) 0xFF, 0x2F, 0};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBytes("MThd");
        // Header of length 6: format 0, one track, 96 ticks a quarter note, so the note lasts one
        // quarter.
        data.writeInt(6);
        data.writeShort(0);
        data.writeShort(1);
        data.writeShort(96);
        data.writeBytes("MTrk");
        data.writeInt(track.length);
        data.write(track);
        return bytes.toByteArray();
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return encode(image);
    }

    static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * main must set out first. An existing file is overwritten.
     */
    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            file.write(data);
        }
    }
}
