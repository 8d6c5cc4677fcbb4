import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Build-time generator: turns the text sources in the data directory into the resources the game
 * loads from /bin/. Usage: java src/build/DataBuilder.java src/main/data target/classes/bin
 */
public class DataBuilder {
    /** One non-empty source line, split into tokens, with its position for error messages. */
    record Line(String file, int no, String[] tok) {
        IllegalArgumentException error(String msg) {
            return new IllegalArgumentException(file + ":" + no + ": " + msg);
        }
        void expect(int n) {
            if (tok.length != n) throw error("expected " + n + " fields, found " + tok.length);
        }
        int num(int i, int min, int max) {
            int v = tok[i].matches("-?\\d{1,6}") ? Integer.parseInt(tok[i]) : Integer.MIN_VALUE;
            if (v < min || v > max) throw error("'" + tok[i] + "' must be a number in " + min + ".." + max);
            return v;
        }
        /** Checks "keyword N ..." where N must be the next index and at least minFields fields. */
        void index(int next, int minFields) {
            if (tok.length < minFields || num(1, 0, 999) != next) throw error("expected " + tok[0] + " " + next);
        }
    }

    interface Body { void write(DataOutputStream out) throws IOException; }

    /** Format 0 MIDI file, 96 ticks per beat, one track: a one-beat rest, then end of track. */
    static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                                'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0};

    /** Sprite entry token: sheet:from[-to][*ticks], one entry per frame of the range. */
    static final Pattern ENTRY = Pattern.compile("(\\w+):(\\d{1,4})(?:-(\\d{1,4}))?(?:\\*(\\d{1,4}))?");

    static Path dataDir, outDir;
    /** Placeholder images by name: {width, height}. */
    static final Map<String, int[]> images = new HashMap<>();

    public static void main(String[] args) {
        if (args.length != 2) fail("usage: java DataBuilder.java <data dir> <output dir>");
        try {
            dataDir = Path.of(args[0]);
            outDir = Path.of(args[1]);
            Files.createDirectories(outDir);
            writeImages("images.txt");
            writeSounds("sounds.txt");
            writeUiForm("uiform.txt", "uiform.bin");
            writeSprites("uires.txt", "uires.bin", 124);
            writeSprites("sprite.txt", "sprite.bin", 128);
        } catch (IllegalArgumentException e) {
            fail(e.getMessage());
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    static void fail(String msg) {
        System.err.println("DataBuilder: " + msg);
        System.exit(1);
    }

    /** Reads a source file, dropping '#' comments and blank lines. */
    static List<Line> read(String name) throws IOException {
        List<String> raw = Files.readAllLines(dataDir.resolve(name));
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            String s = raw.get(i).replaceFirst("#.*", "").trim();
            if (!s.isEmpty()) lines.add(new Line(name, i + 1, s.split("\\s+")));
        }
        return lines;
    }

    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        body.write(new DataOutputStream(buffer));
        return buffer.toByteArray();
    }

    /** images.txt: "name width height rrggbb", one flat colour PNG each. */
    static void writeImages(String list) throws IOException {
        for (Line l : read(list)) {
            l.expect(4);
            String name = l.tok()[0];
            int w = l.num(1, 1, 4096), h = l.num(2, 1, 4096);
            if (!l.tok()[3].matches("[0-9a-fA-F]{6}")) throw l.error("colour must be rrggbb");
            if (images.put(name, new int[] {w, h}) != null) throw l.error("duplicate image " + name);
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, Integer.parseInt(l.tok()[3], 16));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, pixels, 0, w);
            ImageIO.write(img, "png", outDir.resolve(name + ".png").toFile());
        }
    }

    /** sounds.txt: one file name a line; .mid gets a silent MIDI file, .wav 0.1 s of silence. */
    static void writeSounds(String list) throws IOException {
        for (Line l : read(list)) {
            l.expect(1);
            String name = l.tok()[0];
            byte[] data = name.endsWith(".mid") ? MIDI : name.endsWith(".wav") ? wav(800) : null;
            if (data == null) throw l.error("sound must end in .mid or .wav: " + name);
            Files.write(outDir.resolve(name), data);
        }
    }

    /** PCM WAV, 8 kHz 8-bit mono; unsigned 8-bit silence is 0x80. */
    static byte[] wav(int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000); // PCM, mono, rate, bytes/s
        b.putShort((short) 1).putShort((short) 8); // block align, bits per sample
        b.put("data".getBytes()).putInt(samples);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    /** uiform.txt: "group index value x y w h"; missing groups and indices become zero records. */
    static void writeUiForm(String src, String dst) throws IOException {
        TreeMap<Integer, TreeMap<Integer, short[]>> groups = new TreeMap<>();
        for (Line l : read(src)) {
            l.expect(7);
            short[] rec = new short[18];
            rec[3] = (short) l.num(2, -32768, 32767);
            for (int k = 0; k < 4; k++) rec[9 + k] = (short) l.num(3 + k, k < 2 ? -999 : 0, 999);
            TreeMap<Integer, short[]> group = groups.computeIfAbsent(l.num(0, 0, 255), g -> new TreeMap<>());
            if (group.put(l.num(1, 0, 255), rec) != null) throw l.error("duplicate record");
        }
        if (groups.isEmpty()) throw new IllegalArgumentException(src + ": no records");
        int count = groups.lastKey() + 1;
        Files.write(outDir.resolve(dst), bytes(out -> {
            out.writeShort(count);
            for (int g = 0; g < count; g++) {
                out.writeShort(0);
                out.writeUTF("group" + g);
            }
            out.writeShort(count);
            for (int g = 0; g < count; g++) {
                TreeMap<Integer, short[]> recs = groups.getOrDefault(g, new TreeMap<>());
                int n = recs.isEmpty() ? 0 : recs.lastKey() + 1;
                out.writeShort(n);
                for (int i = 0; i < n; i++) for (short v : recs.getOrDefault(i, new short[18])) out.writeShort(v);
            }
        }));
    }

    /**
     * Sprite sources: "sheet key image cellW cellH count" cuts count frames left to right from an
     * image; "sprite N" starts container N; "action N entry..." adds action N to it.
     */
    static void writeSprites(String src, String dst, int maxFrames) throws IOException {
        Map<String, int[]> sheets = new HashMap<>(); // key -> {first frame, frame count}
        List<byte[]> frames = new ArrayList<>();
        List<List<List<short[]>>> sprites = new ArrayList<>(); // sprite -> action -> entries
        for (Line l : read(src)) {
            String[] t = l.tok();
            switch (t[0]) {
                case "sheet" -> {
                    l.expect(6);
                    int[] size = images.get(t[2]);
                    if (size == null) throw l.error("image " + t[2] + " is not in images.txt");
                    int w = l.num(3, 1, size[0]), h = l.num(4, 1, size[1]), n = l.num(5, 1, 999);
                    if (n * w > size[0]) throw l.error("cells do not fit image " + t[2]);
                    if (sheets.put(t[1], new int[] {frames.size(), n}) != null) throw l.error("duplicate sheet");
                    for (int i = 0; i < n; i++) {
                        int sx = i * w;
                        frames.add(bytes(out -> {
                            out.writeUTF(t[2]);
                            for (int v : new int[] {sx, 0, w, h}) out.writeShort(v);
                        }));
                    }
                }
                case "sprite" -> {
                    l.index(sprites.size(), 2);
                    sprites.add(new ArrayList<>());
                }
                case "action" -> {
                    if (sprites.isEmpty()) throw l.error("action before the first sprite");
                    List<List<short[]>> actions = sprites.get(sprites.size() - 1);
                    l.index(actions.size(), 3);
                    List<short[]> entries = new ArrayList<>();
                    for (int i = 2; i < t.length; i++) addEntries(l, t[i], sheets, entries);
                    actions.add(entries);
                }
                default -> throw l.error("unknown keyword " + t[0]);
            }
        }
        if (sprites.isEmpty() || sprites.stream().anyMatch(List::isEmpty)) {
            throw new IllegalArgumentException(src + ": no sprites, or a sprite without actions");
        }
        if (frames.size() > maxFrames) {
            throw new IllegalArgumentException(src + ": " + frames.size() + " frames, at most " + maxFrames);
        }
        List<byte[]> containers = new ArrayList<>();
        for (List<List<short[]>> actions : sprites) {
            containers.add(bytes(out -> {
                out.writeShort(actions.size());
                for (List<short[]> entries : actions) {
                    out.writeShort(entries.size());
                    for (short[] e : entries) for (short v : e) out.writeShort(v);
                }
            }));
        }
        Files.write(outDir.resolve(dst), bytes(out -> {
            out.writeByte(1);
            out.writeShort(containers.size());
            out.writeShort(frames.size());
            writeBlocks(out, containers);
            writeBlocks(out, frames);
        }));
    }

    /** Expands one entry token into {frame, dx, dy, ticks} records. */
    static void addEntries(Line l, String token, Map<String, int[]> sheets, List<short[]> entries) {
        Matcher m = ENTRY.matcher(token);
        if (!m.matches()) throw l.error("bad entry '" + token + "', expected sheet:from[-to][*ticks]");
        int[] sheet = sheets.get(m.group(1));
        if (sheet == null) throw l.error("unknown sheet " + m.group(1));
        int from = Integer.parseInt(m.group(2));
        int to = m.group(3) == null ? from : Integer.parseInt(m.group(3));
        short ticks = Short.parseShort(m.group(4) == null ? "1" : m.group(4));
        if (from > to || to >= sheet[1] || ticks < 1) throw l.error("entry '" + token + "' out of range");
        for (int i = from; i <= to; i++) entries.add(new short[] {(short) (sheet[0] + i), 0, 0, ticks});
    }

    /** Writes count + 1 cumulative byte offsets, then the blocks in order. */
    static void writeBlocks(DataOutputStream out, List<byte[]> blocks) throws IOException {
        int offset = 0;
        out.writeInt(offset);
        for (byte[] b : blocks) out.writeInt(offset += b.length);
        for (byte[] b : blocks) out.write(b);
    }
}
