import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless runner once per JVM, the way the program starts, and
 * runs each test inside the emulator's MIDlet class loader, where the game classes and their
 * resources live. There the game's own loop is stopped and the test drives its frames (tick, then
 * paint into a 240x320 image) and keys itself.
 */
final class Emulator {
    private static ClassLoader midletLoader;
    private static Graphics graphics;

    /** Outside the emulator: runs the same test method inside it and returns true. */
    static boolean forward(Object test, String method) throws Throwable {
        if (Emulator.class.getClassLoader() != ClassLoader.getSystemClassLoader()) {
            return false;
        }
        synchronized (Emulator.class) {
            if (midletLoader == null) {
                Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "CMIDlet" });
                midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            }
        }
        Class<?> inside = midletLoader.loadClass(test.getClass().getName());
        try {
            inside.getMethod(method).invoke(inside.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return true;
    }

    /** The running game, with its loop stopped so that the test owns the frames. */
    static GameMain game() throws InterruptedException {
        GameMain game = CMIDlet.instance.game;
        if (game.running) {
            game.running = false;
            Thread.sleep(200);
            graphics = Image.createImage(240, 320).getGraphics();
        }
        return game;
    }

    static void frames(int n) throws InterruptedException {
        GameMain game = game();
        for (int i = 0; i < n; ++i) {
            game.tick();
            game.paint(graphics);
        }
    }

    /** Presses and releases a key, one frame each. */
    static void press(int keyCode) throws InterruptedException {
        game().keyPressed(keyCode);
        frames(1);
        game().keyReleased(keyCode);
        frames(1);
    }

    /** Holds a key down for n frames. */
    static void hold(int keyCode, int n) throws InterruptedException {
        game().keyPressed(keyCode);
        frames(n);
        game().keyReleased(keyCode);
        frames(1);
    }

    /** A new game from the main menu, standing on floor 0. */
    static void newGame() throws InterruptedException {
        game();
        GameScreen.setScreen(-1);
        GameMain.setState((byte)2);
        GameMain.newGame();
        frames(1);
    }

    /** Stands the player on the centre of cell (column, row) facing dir (0 left, 1 right, 2 up, 3 down). */
    static void place(int column, int row, int dir) {
        PlayerSprite p = GameMain.player;
        p.setPosition((short)(column * 16 + 8), (short)(row * 16 + 8));
        p.turn(dir);
        p.direction = (byte)dir;
        p.setState((short)0);
    }

    /** Whether a sprite is still on the current floor. */
    static boolean inPlay(Sprite sprite) {
        for (int i = 0; i < GameMain.objects.length; ++i) {
            if (GameMain.objects[i] == sprite) {
                return true;
            }
        }
        return false;
    }

    /** The sprite other than the player standing on cell (column, row) of the current floor. */
    static Sprite at(int column, int row) {
        for (int i = 1; i < GameMain.objects.length; ++i) {
            Sprite s = GameMain.objects[i];
            if (s != null && s.data[8] == column * 16 + 8 && s.data[9] == row * 16 + 8) {
                return s;
            }
        }
        return null;
    }
}
