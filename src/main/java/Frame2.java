import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One sprite's actions. Each action is a list of entries {frame, dx, dy, duration}: frame indexes
 * the current frame bank, dx/dy offset it from the draw point, duration counts ticks. An animation
 * state is short[2] {entry, tick}; it is finished once the last entry has shown its whole
 * duration, and the next step starts it over.
 */
public final class Frame2 {
    private static Frame[] frameBank;
    private short[][] actions;

    public static final Frame2 loadFromStream(DataInputStream stream) throws Exception {
        Frame2 sprite = new Frame2();
        sprite.actions = new short[stream.readShort()][];
        for (int a = 0; a < sprite.actions.length; ++a) {
            short[] entries = new short[stream.readShort() * 4];
            for (int i = 0; i < entries.length; ++i) {
                entries[i] = stream.readShort();
            }
            sprite.actions[a] = entries;
        }
        return sprite;
    }

    public final void markUsedFrames(long[] used) {
        for (int a = 0; a < this.actions.length; ++a) {
            for (int i = 0; i < this.actions[a].length; i += 4) {
                int frame = this.actions[a][i];
                used[frame >> 6] |= 1L << frame % 64;
            }
        }
    }

    public final void release() {
        this.actions = null;
    }

    public static final void setFrameBank(Frame[] bank) {
        frameBank = bank;
    }

    public static final Frame[] getFrameBank() {
        return frameBank;
    }

    public final int entryCount(int action) {
        return this.actions[action].length / 4;
    }

    public final void drawFrame(Graphics g, int action, int entry, int x, int y, boolean flip) {
        short[] entries = this.actions[action];
        int i = entry * 4;
        frameBank[entries[i]].draw(g, x + (flip ? -entries[i + 1] : entries[i + 1]), y + entries[i + 2], flip);
    }

    public final void drawAnimation(Graphics g, int action, short[] state, int x, int y, boolean flip) {
        if (this.isFinished(action, state)) {
            state[0] = state[1] = 0;
        }
        this.drawFrame(g, action, state[0], x, y, flip);
        this.step(action, state);
    }

    public final boolean isFinished(int action, short[] state) {
        short[] entries = this.actions[action];
        int last = entries.length / 4 - 1;
        return state[0] > last || state[0] == last && state[1] >= entries[last * 4 + 3];
    }

    /** Advances a state by one tick, starting a finished run over. */
    public final void step(int action, short[] state) {
        short[] entries = this.actions[action];
        if (this.isFinished(action, state)) {
            state[0] = state[1] = 0;
        }
        if (++state[1] >= entries[state[0] * 4 + 3] && state[0] < entries.length / 4 - 1) {
            ++state[0];
            state[1] = 0;
        }
    }
}
