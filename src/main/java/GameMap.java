import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tile layers of one floor, 16x16 pixel cells, addressed in pixels. Layer 0 is the ground (0 floor,
 * 1 wall, 2 shop counter), layer 1 the shop number of a counter, layer 2 marks the cells sprites
 * hold. A floor is read from /bin/floorN.txt: a line "columns rows", one line of tile characters
 * per row ('#' wall, '.' floor, '1'-'4' shop counter), then one line per sprite.
 */
public final class GameMap {
    private static final int TILE = 16;
    private static final int[] COLORS = { 0x303848, 0x8a6a3a, 0x2f6fb0 };
    private static byte[][] layers = new byte[3][0];
    private static int columns;
    private static int rows;

    /** Loads floor n and returns its sprite lines, each as the numbers it holds. */
    public static final Vector load(int floor) throws Exception {
        String[] lines = readLines("/bin/floor" + floor + ".txt");
        int[] size = parseInts(lines[0]);
        columns = size[0];
        rows = size[1];
        layers = new byte[3][columns * rows];
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                char ch = lines[1 + r].charAt(c);
                int i = r * columns + c;
                if (ch == '#') {
                    layers[0][i] = 1;
                } else if (ch >= '1' && ch <= '4') {
                    layers[0][i] = 2;
                    layers[1][i] = (byte)(ch - '0');
                }
            }
        }
        Vector sprites = new Vector();
        for (int i = 1 + rows; i < lines.length; ++i) {
            sprites.addElement(parseInts(lines[i]));
        }
        return sprites;
    }

    public static final int getCell(int layer, int x, int y) {
        int i = index(x, y);
        return i < 0 ? 0 : layers[layer][i];
    }

    public static final void setCell(byte layer, int x, int y, byte value) {
        int i = index(x, y);
        if (i >= 0) {
            layers[layer][i] = value;
        }
    }

    /** Non-zero for walls, counters and everything outside the map. */
    public static final int getObstacle(int x, int y) {
        int i = index(x, y);
        return i < 0 ? 1 : layers[0][i];
    }

    public static final int getMapWidth() {
        return columns * TILE;
    }

    public static final int getMapHeight() {
        return rows * TILE;
    }

    public static final int getTileWidth() {
        return TILE;
    }

    public static final int getTileHeight() {
        return TILE;
    }

    public static final void draw(Graphics g, int viewX, int viewY) {
        for (int i = 0; i < columns * rows; ++i) {
            g.setColor(COLORS[layers[0][i]]);
            g.fillRect(i % columns * TILE - viewX, i / columns * TILE - viewY, TILE - 1, TILE - 1);
        }
    }

    private static int index(int x, int y) {
        if (x < 0 || y < 0 || x >= columns * TILE || y >= rows * TILE) {
            return -1;
        }
        return y / TILE * columns + x / TILE;
    }

    /** The non-empty lines of a UTF-8 text resource that are not '#' comments followed by a space. */
    public static final String[] readLines(String path) throws Exception {
        InputStream in = path.getClass().getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8") + '\n';
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                if (line.length() > 0 && !line.startsWith("# ")) {
                    lines.addElement(line);
                }
                start = i + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Every number in a line; any other character separates them. */
    public static final int[] parseInts(String line) {
        Vector numbers = new Vector();
        int i = 0;
        while (i < line.length()) {
            int start = i;
            if (line.charAt(i) == '-') {
                ++i;
            }
            while (i < line.length() && Character.isDigit(line.charAt(i))) {
                ++i;
            }
            if (i > start && Character.isDigit(line.charAt(i - 1))) {
                numbers.addElement(line.substring(start, i));
            } else {
                ++i;
            }
        }
        int[] result = new int[numbers.size()];
        for (int k = 0; k < result.length; ++k) {
            result[k] = Integer.parseInt((String)numbers.elementAt(k));
        }
        return result;
    }
}
