/*
 * Entry point for the platform: the constructor stores the instance in a static field, startApp
 * builds and starts the game loop only on its first call but shows the canvas on every call, and
 * destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas once, starts its loop and shows it.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    GameMain game;

    public CMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (this.game == null) {
            this.game = new GameMain();
            this.game.running = true;
            new Thread(this.game).start();
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        if (this.game != null) {
            this.game.running = false;
        }
    }
}
