/*
 * Gives an animated character four queues of pop-up texts plus an end-of-life sequence entered
 * through state 7. Each queue entry is a String[] of {text, frame counter as a decimal string}.
 * The add methods append entries with the counter at "0". The draw methods, called once per frame,
 * parse the counter, advance it, and drop entries once their run is over. For state 7, setState
 * arms the timer, update then calls processDeath each tick, and processDeath either hides the
 * actor while the timer is positive or strips its active, collidable and visible flags and marks
 * it dying.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends CharacterBase {

    
    public Vector goldTexts;
    public Vector expTexts;
    /** Float text queues; each entry is {text, frame} */
    public Vector floatTexts;
    /**
     * Shared by every actor and incremented once per drawn exp entry; its value picks which of the
     * three ExpGolden images is used, and this class only ever increases it.
     */
    public static int expFrame;
    /**
     * Set to 50 when state 7 is entered with pendingReset on; while it stays positive,
     * processDeath only hides the actor instead of retiring it.
     */
    public byte timer;
    /**
     * Same role as expFrame, but advanced by drawGoldTexts.
     */
    public static int goldFrame;
    public Vector statusTexts;
    /**
     * Read only on entry to state 7, where it decides whether the timer is armed.
     */
    public boolean pendingReset;

    public Actor() {
        this.timer = 0;
        this.pendingReset = false;
        this.floatTexts = new Vector();
        this.statusTexts = new Vector();
        this.expTexts = new Vector();
        this.goldTexts = new Vector();
    }

    /**
     * The base class applies the state first; state 7 then switches to animation 0 and, if
     * pendingReset is set, loads the timer.
     */
    public void setState(final short state) {
        super.setState(state);
        switch (state) {
            case 7: {
                this.setInterval((short)0);
                if (this.pendingReset) {
                    this.timer = 50;
                    return;
                }
            }
        }
    }

    public Frame2 render(final Graphics graphics, final int x, final int y) {
        return super.render(graphics, x, y);
    }

    /**
     * The state in data[3] is consulted only when the base update returns false. In that case
     * state 4 and state 7 report true, and state 7 also runs processDeath. Any other state passes
     * the base result through.
     */
    public boolean update() {
        boolean result = super.update();
        if (!result) {
            switch (this.data[3]) {
                case 4: {
                    return true;
                }
                case 7: {
                    this.processDeath();
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing until the current action reports finished, so the retire step waits for the
     * last animation to complete.
     */
    public final void processDeath() {
        // Once the current action has finished, either hide and wait out the timer or retire the actor
        if (this.isActionFinished()) {
            if (this.timer > 0) {
                this.clearFlag(Sprite.FLAG_VISIBLE);
                this.setHidden(true);
            } else {
                this.clearFlag(Sprite.FLAG_ACTIVE);
                this.setFlag(Sprite.FLAG_DYING);
                this.clearFlag(Sprite.FLAG_COLLIDABLE);
                this.clearFlag(Sprite.FLAG_VISIBLE);
            }
        }
    }

    public final void resetState() {
        super.resetState();
    }

    /**
     * A null text falls back to the number value. The new entry always starts at frame 0, whatever
     * the counter of the last queued entry is.
     */
    public final void addFloatText(final int value, String text) {
        if (text == null) {
            text = String.valueOf(value);
        }
        int lastFrame = 0;
        if (this.floatTexts.size() > 0) {
            lastFrame = Integer.parseInt(((String[])this.floatTexts.elementAt(this.floatTexts.size() - 1))[1]);
        }
        this.floatTexts.addElement(new String[] { text, String.valueOf(0) });
    }

    /**
     * A null text defaults to "+" and the amount, e.g. value=15 gives "+15". Like the other add
     * methods, it starts the entry at frame 0.
     */
    public final void addGoldText(final int value, String text, final byte b) {
        if (text == null) {
            text = "+" + String.valueOf(value);
        }
        int lastFrame = 0;
        if (this.goldTexts.size() > 0) {
            lastFrame = Integer.parseInt(((String[])this.goldTexts.elementAt(this.goldTexts.size() - 1))[1]);
        }
        this.goldTexts.addElement(new String[] { text, String.valueOf(0) });
    }

    public final void addExpText(final int value, String text, final byte b) {
        if (text == null) {
            text = "+" + String.valueOf(value);
        }
        int lastFrame = 0;
        if (this.expTexts.size() > 0) {
            lastFrame = Integer.parseInt(((String[])this.expTexts.elementAt(this.expTexts.size() - 1))[1]);
        }
        this.expTexts.addElement(new String[] { text, String.valueOf(0) });
    }

    public final void addStatusText(final int value, String text) {
        if (text == null) {
            text = String.valueOf(value);
        }
        int lastFrame = 0;
        if (this.statusTexts.size() > 0) {
            lastFrame = Integer.parseInt(((String[])this.statusTexts.elementAt(this.statusTexts.size() - 1))[1]);
        }
        this.statusTexts.addElement(new String[] { text, String.valueOf(0) });
    }

    /**
     * x is the text's centre and y its base. Each call advances every entry it reaches by one
     * frame and lifts it 4 pixels per frame. Once any entry reaches frame 7, the whole queue is
     * emptied.
     */
    public final void drawFloatTexts(final Graphics graphics, int x, final int y) {
        if (this.floatTexts.size() <= 0) {
            return;
        }
        boolean expired = false;
        for (int i = 0, size = this.floatTexts.size(); i < size; ++i) {
            final String[] entry = (String[])this.floatTexts.elementAt(i);
            final int frame = Integer.parseInt(entry[1]) + 1;
            if (frame > 0) {
                // Keeps the text on screen. For example, with 4 characters and wideCharWidth 12
                // the half width is 24, so a centre at x=10 would spill left and is moved to 34.
                // The shifted x carries over to the entries after it.
                if (x - entry[0].length() * UiConstants.wideCharWidth / 2 < 0) {
                    x += entry[0].length() * UiConstants.wideCharWidth / 2;
                }
                else if (x + entry[0].length() * UiConstants.wideCharWidth / 2 > UiConstants.screenWidth) {
                    x -= entry[0].length() * UiConstants.wideCharWidth / 2;
                }
                // Anchor 33 is Graphics.HCENTER|BOTTOM, so (x, y) is the bottom-centre of the
                // text.
                GameUtil.drawOutlinedText(graphics, entry[0], x, y - frame * 4, 33, 15776265, 0);
            }
            // Frames 1 to 6 are stored back. Frame 7 ends the run for the whole queue rather than
            // just this entry.
            if (frame < 7) {
                entry[1] = String.valueOf(frame);
                this.floatTexts.setElementAt(entry, i);
            }
            else {
                expired = true;
                GameMain.floatTextShowing = false;
            }
            // Stops walking the queue while this entry has risen less than a font height. Later
            // entries therefore stay at their stored frame until the one before has cleared a
            // line. With a 16-pixel font, frames 1 to 3 break out here, and from frame 4 the next
            // entry is processed.
            if (frame * 4 < graphics.getFont().getHeight()) {
                break;
            }
        }
        // Both removals together leave the queue empty. The two global flags are cleared with it,
        // so nothing waits on an unfinished float text.
        if (expired) {
            this.floatTexts.removeElementAt(0);
            this.floatTexts.removeAllElements();
            GameMain.floatTextShowing = false;
            PlayerSprite.synthesized = false;
        }
    }

    /**
     * path holds one {dx, dy} offset per frame, and frame f draws at (x - half width + dx, y -
     * dy - 11). The path needs at least two rows, because the first drawn frame already indexes
     * row 1.
     */
    public final void drawFloatTextsAlongPath(final Graphics graphics, final int x, final int y, final int[][] path) {
        if (this.floatTexts.size() <= 0) {
            return;
        }
        boolean expired = false;
        for (int i = 0, size = this.floatTexts.size(); i < size; ++i) {
            final String[] entry = (String[])this.floatTexts.elementAt(i);
            final int frame = Integer.parseInt(entry[1]) + 1;
            // Half width assumes 5 pixels per character of the digit image font, e.g. "123" gives
            // 15>>1 = 7.
            final int halfWidth = String.valueOf(entry[0]).length() * 5 >> 1;
            GameUtil.drawImageText(graphics, GameMain.digitImage, String.valueOf(entry[0]), x - halfWidth + path[frame][0], y - path[frame][1] - 11, 0, 10, 0);
            // When an entry reaches the last row, only the head of the queue is removed and the
            // walk stops. Because every entry starts at 0 and advances on each call it reaches,
            // the head is the oldest entry.
            if (frame >= path.length - 1) {
                expired = true;
                break;
            }
            entry[1] = String.valueOf(frame);
            this.floatTexts.setElementAt(entry, i);
        }
        if (expired) {
            this.floatTexts.removeElementAt(0);
        }
    }

    /**
     * A stored counter of 0 becomes 1 on the first draw, which already meets the frame >= 1 limit.
     * So the first queued text is drawn for exactly one frame, then the whole queue is cleared.
     */
    public final void drawGoldTexts(final Graphics graphics, final int x, final int y, final byte b) {
        if (this.goldTexts.size() <= 0) {
            return;
        }
        Image image = null;
        boolean expired = false;
        for (int i = 0, size = this.goldTexts.size(); i < size; ++i) {
            final String[] entry = (String[])this.goldTexts.elementAt(i);
            final int frame = Integer.parseInt(entry[1]) + 1;
            ++Actor.goldFrame;
            final int halfWidth = String.valueOf(entry[0]).length() * 5 >> 1;
            // Picks the image by the shared counter: 0–2 uses ExpGolden0, 3–5 ExpGolden1, and 6
            // and above ExpGolden2.
            if (Actor.goldFrame >= 0 && Actor.goldFrame < 3) {
                image = GameUtil.loadImage("ExpGolden0");
            }
            else if (Actor.goldFrame >= 3 && Actor.goldFrame < 6) {
                image = GameUtil.loadImage("ExpGolden1");
            }
            else if (Actor.goldFrame >= 6) {
                image = GameUtil.loadImage("ExpGolden2");
            }
            GameUtil.drawImageText(graphics, image, String.valueOf(entry[0]), x - halfWidth, y - 11 + 1, 0, 11, 0);
            if (frame >= 1) {
                expired = true;
                break;
            }
            entry[1] = String.valueOf(frame);
            this.goldTexts.setElementAt(entry, i);
        }
        if (expired) {
            this.goldTexts.removeElementAt(0);
            this.goldTexts.removeAllElements();
        }
    }

    /**
     * Same one-frame draw-and-clear as drawGoldTexts, but driven by expFrame. There is no early
     * return, so an empty queue simply skips the loop.
     */
    public final void drawExpTexts(final Graphics graphics, final int x, final int y, final byte b) {
        Image image = null;
        boolean expired = false;
        for (int i = 0, size = this.expTexts.size(); i < size; ++i) {
            final String[] entry = (String[])this.expTexts.elementAt(i);
            final int frame = Integer.parseInt(entry[1]) + 1;
            ++Actor.expFrame;
            final int halfWidth = String.valueOf(entry[0]).length() * 5 >> 1;
            if (Actor.expFrame >= 0 && Actor.expFrame < 3) {
                image = GameUtil.loadImage("ExpGolden0");
            }
            else if (Actor.expFrame >= 3 && Actor.expFrame < 6) {
                image = GameUtil.loadImage("ExpGolden1");
            }
            else if (Actor.expFrame >= 6) {
                image = GameUtil.loadImage("ExpGolden2");
            }
            GameUtil.drawImageText(graphics, image, String.valueOf(entry[0]), x - halfWidth, y - 11 + 1, 0, 11, 0);
            if (frame >= 1) {
                expired = true;
                break;
            }
            entry[1] = String.valueOf(frame);
            this.expTexts.setElementAt(entry, i);
        }
        if (expired) {
            this.expTexts.removeElementAt(0);
            this.expTexts.removeAllElements();
        }
    }
}
