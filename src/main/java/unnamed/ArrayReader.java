package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Array, table, image and math helpers shared by the actors and the ending.
 */
public final class ArrayReader {
    // 256 steps a circle, amplitude 256
    private static final int[] SINE = new int[256];
    private static final Random RANDOM = new Random();

    static {
        for (int i = 0; i < 256; i++) {
            SINE[i] = (int) Math.floor(256 * Math.sin(Math.PI * i / 128) + 0.5);
        }
    }

    /** Zeroes count entries of a from index from on. */
    public static void clear(int[] a, int from, int count) {
        for (int i = from; i < from + count; i++) {
            a[i] = 0;
        }
    }

    public static int sin(int angle) {
        return SINE[angle & 255];
    }

    public static int cos(int angle) {
        return SINE[(angle + 64) & 255];
    }

    public static int random() {
        return RANDOM.nextInt();
    }

    /** The whole resource at path, or null when there is none. */
    public static byte[] readBytes(String path) {
        InputStream in = ArrayReader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /** The resource at path as big-endian ints, or null when there is none. */
    public static int[] readInts(String path) {
        byte[] data = readBytes(path);
        return data == null ? null : ByteUtils.bytesToInts(data, data.length & ~3, 0);
    }

    /** A table of big-endian ints: the number of rows, of columns, then the values row by row. */
    public static int[][] readTable(String path) {
        int[] ints = readInts(path);
        int[][] table = new int[ints[0]][ints[1]];
        for (int row = 0; row < table.length; row++) {
            System.arraycopy(ints, 2 + row * ints[1], table[row], 0, ints[1]);
        }
        return table;
    }

    public static void loadImages(String[] names, Image[] out) {
        for (int i = 0; i < names.length; i++) {
            out[i] = findImage(names[i]);
        }
    }

    /** The image resource at path, or null when there is none. */
    public static Image findImage(String path) {
        InputStream in = ArrayReader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /** The top of a line of the small font whose design y is y. */
    public static int lineY(int y) {
        return y;
    }

    /**
     * Draws the region (sx, sy, w, h) of img with its top left at (x, y), mirrored when flag is
     * 1, and leaves the clip at the full screen.
     */
    public static void drawFrame(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int flag, int extra) {
        g.setClip(0, 0, 176, 220);
        g.drawRegion(img, sx, sy, w, h, flag == 1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
