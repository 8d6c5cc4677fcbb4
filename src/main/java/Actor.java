/*
 * Gives an animated character four queues of pop-up texts plus an end-of-life sequence entered
 * through state 7. Each queue entry is a String[] of {text, frame counter as a decimal string}.
 * The add methods append entries with the counter at "0". The draw methods, called once per frame,
 * parse the counter, advance it, and drop entries once their run is over. For state 7, setState
 * arms the timer, update then calls processTurn each tick, and processTurn either hides the actor
 * while the timer is positive or strips its active, collidable and visible flags and marks it
 * dying.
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
     * Set to 50 when state 7 is entered with pendingReset on; while it stays positive, processTurn
     * only hides the actor instead of retiring it.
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

    public Frame2 render(final Graphics graphics, final int n, final int n2) {
        final Frame2 a = super.render(graphics, n, n2);
        return a;
    }

    /**
     * The state in params[3] is consulted only when the base update returns false. In that case
     * state 4 and state 7 report true, and state 7 also runs processTurn. Any other state passes
     * the base result through.
     */
    public boolean update() {
        boolean generateRandomNumbers = super.update();
        if (!generateRandomNumbers) {
            switch (this.data[3]) {
                case 4: {
                    return true;
                }
                case 7: {
                    this.processTurn();
                    return true;
                }
            }
        }
        return generateRandomNumbers;
    }

    /**
     * Does nothing until the current action reports finished, so the retire step waits for the
     * last animation to complete.
     */
    public final void processTurn() {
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
     * A null text falls back to the number n. The new entry always starts at frame 0, whatever the
     * counter of the last queued entry is.
     */
    public final void addFloatText(final int n, String s) {
        if (s == null) {
            s = String.valueOf(n);
        }
        int n2 = 0;
        if (this.floatTexts.size() > 0) {
            n2 = Integer.parseInt(((String[])this.floatTexts.elementAt(this.floatTexts.size() - 1))[1]);
        }
        this.floatTexts.addElement(new String[] { s, String.valueOf(0) });
    }

    /**
     * A null text defaults to "+" and the amount, e.g. n=15 gives "+15". Like the other add
     * methods, it starts the entry at frame 0.
     */
    public final void addGoldText(final int n, String s, final byte b) {
        if (s == null) {
            s = "+" + String.valueOf(n);
        }
        int n2 = 0;
        if (this.goldTexts.size() > 0) {
            n2 = Integer.parseInt(((String[])this.goldTexts.elementAt(this.goldTexts.size() - 1))[1]);
        }
        this.goldTexts.addElement(new String[] { s, String.valueOf(0) });
    }

    public final void addExpText(final int n, String s, final byte b) {
        if (s == null) {
            s = "+" + String.valueOf(n);
        }
        int n2 = 0;
        if (this.expTexts.size() > 0) {
            n2 = Integer.parseInt(((String[])this.expTexts.elementAt(this.expTexts.size() - 1))[1]);
        }
        this.expTexts.addElement(new String[] { s, String.valueOf(0) });
    }

    public final void addStatusText(final int n, String s) {
        if (s == null) {
            s = String.valueOf(n);
        }
        int n2 = 0;
        if (this.statusTexts.size() > 0) {
            n2 = Integer.parseInt(((String[])this.statusTexts.elementAt(this.statusTexts.size() - 1))[1]);
        }
        this.statusTexts.addElement(new String[] { s, String.valueOf(0) });
    }

    /**
     * n is the text's centre x and n2 its base y. Each call advances every entry it reaches by one
     * frame and lifts it 4 pixels per frame. Once any entry reaches frame 7, the whole queue is
     * emptied.
     */
    public final void drawFloatTexts(final Graphics graphics, int n, final int n2) {
        if (this.floatTexts.size() <= 0) {
            return;
        }
        int n3 = 0;
        boolean b = false;
        for (int i = 0, size = this.floatTexts.size(); i < size; ++i) {
            final String[] array = (String[])this.floatTexts.elementAt(i);
            int int1 = Integer.parseInt(array[1]);
            final int n4 = int1 + 1;
            if (n4 > 0) {
                // Keeps the text on screen. For example, with 4 characters and wideCharWidth 12
                // the half width is 24, so a centre at n=10 would spill left and is moved to 34.
                // The shifted n carries over to the entries after it.
                if (n - array[0].length() * UiConstants.wideCharWidth / 2 < 0) {
                    n += array[0].length() * UiConstants.wideCharWidth / 2;
                }
                else if (n + array[0].length() * UiConstants.wideCharWidth / 2 > UiConstants.screenWidth) {
                    n -= array[0].length() * UiConstants.wideCharWidth / 2;
                }
                // Anchor 33 is Graphics.HCENTER|BOTTOM, so (n, y) is the bottom-centre of the
                // text.
                GameUtil.drawOutlinedText(graphics, array[0], n, n2 - n4 * 4, 33, 15776265, 0);
            }
            // Frames 1 to 6 are stored back. Frame 7 ends the run for the whole queue rather than
            // just this entry.
            if (n4 < 7) {
                array[1] = String.valueOf(n4);
                this.floatTexts.setElementAt(array, i);
            }
            else {
                b = true;
                GameMain.floatTextShowing = false;
            }
            // Stops walking the queue while this entry has risen less than a font height. Later
            // entries therefore stay at their stored frame until the one before has cleared a
            // line. With a 16-pixel font, frames 1 to 3 break out here, and from frame 4 the next
            // entry is processed.
            if (n4 * 4 < graphics.getFont().getHeight()) {
                break;
            }
        }
        // Both removals together leave the queue empty. The two global flags are cleared with it,
        // so nothing waits on an unfinished float text.
        if (b) {
            this.floatTexts.removeElementAt(0);
            this.floatTexts.removeAllElements();
            GameMain.floatTextShowing = false;
            PlayerSprite.synthesized = false;
        }
    }

    /**
     * array holds one {dx, dy} offset per frame, and frame f draws at (n - half width + dx, n2 -
     * dy - 11). The array needs at least two rows, because the first drawn frame already indexes
     * row 1.
     */
    public final void drawFloatTextsAlongPath(final Graphics graphics, final int n, final int n2, final int[][] array) {
        if (this.floatTexts.size() <= 0) {
            return;
        }
        int n3 = 0;
        boolean b = false;
        for (int i = 0, size = this.floatTexts.size(); i < size; ++i) {
            final String[] array2 = (String[])this.floatTexts.elementAt(i);
            final int int1 = Integer.parseInt(array2[1]);
            final int n4 = int1 + 1;
            final int n5 = 0;
            // Half width assumes 5 pixels per character of the digit image font, e.g. "123" gives
            // 15>>1 = 7.
            final int n6 = String.valueOf(array2[0]).length() * 5 >> 1;
            GameUtil.drawImageText(graphics, GameMain.digitImage, String.valueOf(array2[0]), n - n6 + array[n4][0], n2 - array[n4][1] - 11, 0, 10, 0);
            // When an entry reaches the last row, only the head of the queue is removed and the
            // walk stops. Because every entry starts at 0 and advances on each call it reaches,
            // the head is the oldest entry.
            if (n4 >= array.length - 1) {
                b = true;
                break;
            }
            array2[1] = String.valueOf(n4);
            this.floatTexts.setElementAt(array2, i);
        }
        if (b) {
            this.floatTexts.removeElementAt(0);
        }
    }

    /**
     * A stored counter of 0 becomes 1 on the first draw, which already meets the n4 >= 1 limit. So
     * the first queued text is drawn for exactly one frame, then the whole queue is cleared.
     */
    public final void drawGoldTexts(final Graphics graphics, final int n, final int n2, final byte b) {
        if (this.goldTexts.size() <= 0) {
            return;
        }
        int n3 = 0;
        Image image = null;
        boolean b2 = false;
        for (int i = 0, size = this.goldTexts.size(); i < size; ++i) {
            final String[] array = (String[])this.goldTexts.elementAt(i);
            int int1 = Integer.parseInt(array[1]);
            final int n4 = (int1 = int1) + 1;
            ++Actor.goldFrame;
            final int n5 = 0;
            final int n6 = String.valueOf(array[0]).length() * 5 >> 1;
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
            GameUtil.drawImageText(graphics, image, String.valueOf(array[0]), n - n6, n2 - 11 + 1, 0, 11, 0);
            if (n4 >= 1) {
                b2 = true;
                break;
            }
            array[1] = String.valueOf(n4);
            this.goldTexts.setElementAt(array, i);
        }
        if (b2) {
            this.goldTexts.removeElementAt(0);
            this.goldTexts.removeAllElements();
        }
    }

    /**
     * Same one-frame draw-and-clear as drawGoldTexts, but driven by expFrame. There is no early
     * return, so an empty queue simply skips the loop.
     */
    public final void drawExpTexts(final Graphics graphics, final int n, final int n2, final byte b) {
        int n3 = 0;
        Image image = null;
        boolean b2 = false;
        for (int i = 0, size = this.expTexts.size(); i < size; ++i) {
            final String[] array = (String[])this.expTexts.elementAt(i);
            int int1 = Integer.parseInt(array[1]);
            final int n4 = (int1 = int1) + 1;
            ++Actor.expFrame;
            final int n5 = 0;
            final int n6 = String.valueOf(array[0]).length() * 5 >> 1;
            if (Actor.expFrame >= 0 && Actor.expFrame < 3) {
                image = GameUtil.loadImage("ExpGolden0");
            }
            else if (Actor.expFrame >= 3 && Actor.expFrame < 6) {
                image = GameUtil.loadImage("ExpGolden1");
            }
            else if (Actor.expFrame >= 6) {
                image = GameUtil.loadImage("ExpGolden2");
            }
            GameUtil.drawImageText(graphics, image, String.valueOf(array[0]), n - n6, n2 - 11 + 1, 0, 11, 0);
            if (n4 >= 1) {
                b2 = true;
                break;
            }
            array[1] = String.valueOf(n4);
            this.expTexts.setElementAt(array, i);
        }
        if (b2) {
            this.expTexts.removeElementAt(0);
            this.expTexts.removeAllElements();
        }
    }
}
