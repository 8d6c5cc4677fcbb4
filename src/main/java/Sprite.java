import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object on a floor. data holds the type's slots (0 type, 1 container, 2 default
 * action, 3 state, 8/9 position, 10-13 box extents left/top/right/bottom, 15 facing, 16-25 type
 * parameters); stats is allocated by each subclass before init. The drawn action comes from
 * animTable[state][facing], or from playAction, and runs in the container data[1] of
 * SceneLoader.sprite_containers.
 */
public class Sprite {
    public static final int FLAG_ACTIVE = 1;
    public static final int FLAG_VISIBLE = 2;
    public static final int FLAG_COLLIDABLE = 4;
    public static final int FLAG_DYING = 8;
    public static final int FLAG_BUSY = 16;

    public static short tempX;
    public static short tempY;
    public static boolean cameraBusy;
    public static boolean visible = true;
    public static short actionOpen = 1;
    public static short actionHurt = 0;
    public static short actionKnockback = 0;

    public short[] data;
    public int[] stats;
    public short[][] animTable;
    public short[] extra;
    public int typeId;
    public byte direction;
    public boolean triggered;
    public boolean frozen;

    private int flags;
    private boolean hidden;
    private short action = -1;
    private final short[] anim = new short[2];
    private int interval;
    private int elapsed;

    /** Copies the type parameters data[16..25] into the lower stats slots and puts the sprite in play. */
    public void init() {
        if (this.stats == null) {
            this.stats = new int[10];
        }
        for (int i = 0; i < 10 && i < this.stats.length; ++i) {
            this.stats[i] = this.data[16 + i];
        }
        this.direction = (byte)this.data[15];
        this.flags = FLAG_ACTIVE | FLAG_VISIBLE | FLAG_COLLIDABLE;
        this.setState(this.data[3]);
    }

    /** Advances the animation; false while out of play or in state 7. */
    public boolean update() {
        if (!this.hasFlag(FLAG_ACTIVE)) {
            return false;
        }
        Frame2 frames = this.getFrames();
        if (frames != null && (this.elapsed += 50) >= this.interval) {
            this.elapsed = 0;
            frames.step(this.currentAction(), this.anim);
        }
        return this.data[3] != 7;
    }

    public void setState(short state) {
        this.data[3] = state;
        this.action = -1;
        this.anim[0] = this.anim[1] = 0;
        this.clearFlag(FLAG_BUSY);
    }

    public final void setInterval(short interval) {
        this.interval = interval;
    }

    public final void turn(int dir) {
        this.data[15] = (short)dir;
        this.anim[0] = this.anim[1] = 0;
    }

    public final void setPosition(short x, short y) {
        this.data[8] = x;
        this.data[9] = y;
    }

    /** Plays an action in place of the one the state gives, busy until the state changes. */
    public final void playAction(short a) {
        this.setFlag(FLAG_BUSY);
        if (this.action != a) {
            this.action = a;
            this.anim[0] = this.anim[1] = 0;
        }
    }

    public final boolean isActionFinished() {
        Frame2 frames = this.getFrames();
        return frames == null || frames.isFinished(this.currentAction(), this.anim);
    }

    public final boolean isActionFinished(short a) {
        return this.currentAction() == a && this.isActionFinished();
    }

    public final void setHidden(boolean b) {
        this.hidden = b;
    }

    public final void setFlag(int f) {
        this.flags |= f;
    }

    public final void clearFlag(int f) {
        this.flags &= ~f;
    }

    public final boolean hasFlag(int f) {
        return (this.flags & f) != 0;
    }

    public final short[] getBounds() {
        return new short[] { (short)(this.data[8] - this.data[10]), (short)(this.data[9] - this.data[11]), (short)(this.data[8] + this.data[12]), (short)(this.data[9] + this.data[13]) };
    }

    public final boolean overlaps(Sprite other) {
        return GameUtil.rectsOverlap(this.getBounds(), other.getBounds());
    }

    /** Draws the sprite with its centre at (x, y) on the screen; subclasses draw their texts there. */
    public Frame2 render(Graphics g, int x, int y) {
        Frame2 frames = this.getFrames();
        if (frames != null && this.hasFlag(FLAG_VISIBLE) && !this.hidden) {
            short[] row = this.getRow();
            boolean flip = this.action < 0 && row != null && this.data[15] == 1 && row.length > 1 && row[1] == row[0];
            frames.drawFrame(g, this.currentAction(), Math.min(this.anim[0], frames.entryCount(this.currentAction()) - 1), x, y, flip);
        }
        return frames;
    }

    public void writeState(DataOutputStream stream) throws Exception {
        GameUtil.writeShortArray(this.data, stream);
        GameUtil.writeIntArray(this.stats, stream);
    }

    public void readState(DataInputStream stream) throws Exception {
        this.data = GameUtil.readShortArray(stream);
        this.stats = GameUtil.readIntArray(stream);
    }

    /** Enters state 7, once; Actor's death sequence then retires the sprite. */
    public final void die() {
        if (this.data[3] != 7) {
            this.setState((short)7);
        }
    }

    /** Takes the sprite out of play at once. */
    public final void despawn() {
        this.clearFlag(FLAG_ACTIVE | FLAG_VISIBLE | FLAG_COLLIDABLE);
        this.setFlag(FLAG_DYING);
    }

    /** Undoes despawn and death: back in play in state 0. */
    public void resetState() {
        this.flags = FLAG_ACTIVE | FLAG_VISIBLE | FLAG_COLLIDABLE;
        this.hidden = false;
        this.setState((short)0);
    }

    /** Brings a sprite whose data was just read by readState back into play. */
    public void refresh() {
        this.flags = FLAG_ACTIVE | FLAG_VISIBLE | FLAG_COLLIDABLE;
        this.hidden = false;
        this.direction = (byte)this.data[15];
        this.setState(this.data[3]);
        GameMap.setCell((byte)2, this.data[8], this.data[9], (byte)1);
    }

    private Frame2 getFrames() {
        return this.data[1] < 0 ? null : SceneLoader.sprite_containers[this.data[1]];
    }

    private short[] getRow() {
        int state = this.data[3];
        if (this.animTable == null || state >= this.animTable.length || this.animTable[state].length == 0) {
            return null;
        }
        return this.animTable[state];
    }

    private short currentAction() {
        if (this.action >= 0) {
            return this.action;
        }
        short[] row = this.getRow();
        if (row == null) {
            return this.data[2];
        }
        return this.data[15] < row.length ? row[this.data[15]] : row[0];
    }
}
