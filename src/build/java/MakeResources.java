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
 * usage: java MakeResources.java OUTPUT_DIR SOURCE_DIR MENU_DIR
 */
public class MakeResources {

    static File out;

    /** Sprite count that loadResources allocates. */
    static final int SPRITES = 293;

    /** First sprite of each sprPng pack: one pack a sprite area (areaBounds), 0 to 51 first. */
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

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        out.mkdirs();
        images(new File(args[1]));
        sprites();
        for (String language : new String[] {"E", "S", "G", "I", "F"}) {
            menu(new File(args[2], "MENU_" + language + ".txt"), "MENU_" + language);
        }
        for (int i = 0; i < 10; i++) {
            write(i + ".mid", midi(60 + i * 2));
        }
    }

    static void images(File sources) throws IOException {
        // the loading and splash pictures that GameScreen2 names
        String canvas = new String(Files.readAllBytes(new File(sources, "GameScreen2.java").toPath()), StandardCharsets.UTF_8);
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
            write(i + ".png", png(40, 40, 0x404040 + i * 0x101010));
        }
    }

    static void sprites() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream att = new DataOutputStream(bytes);
        att.writeShort(PACKS.length);
        for (int first : PACKS) {
            att.writeShort(first);
        }
        att.writeShort(SPRITES);
        byte[][] pngs = new byte[SPRITES][];
        for (int[] s : SPRITE_SIZES) {
            for (int i = s[0]; i < s[1]; i++) {
                att.writeByte(s[2]);
                att.writeByte(s[3]);
                att.writeByte(s[4]);
                att.writeByte(s[5]);
                pngs[i] = png(s[2], s[3], s[6]);
            }
        }
        write("pngAtt", bytes.toByteArray());
        for (int p = 0; p < PACKS.length; p++) {
            int first = PACKS[p];
            int end = p + 1 < PACKS.length ? PACKS[p + 1] : SPRITES;
            int n = end - first;
            // one int a sprite: the bytes to skip after it to reach that sprite's record
            bytes = new ByteArrayOutputStream();
            DataOutputStream pack = new DataOutputStream(bytes);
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
                if (line.startsWith("==")) {
                    screens.add(new ArrayList<>());
                } else if (line.startsWith("+")) {
                    List<List<String>> rows = screens.get(screens.size() - 1);
                    rows.get(rows.size() - 1).add(line.substring(Math.min(2, line.length())));
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    List<String> row = new ArrayList<>();
                    row.add(line.equals("-") ? "" : line);
                    screens.get(screens.size() - 1).add(row);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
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
        byte[] track = {0, (byte) 0x90, (byte) note, 0x50, 0x60, (byte) 0x80, (byte) note, 0x40, 0, (byte) 0xFF, 0x2F, 0};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBytes("MThd");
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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            file.write(data);
        }
    }
}
