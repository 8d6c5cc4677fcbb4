import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image piece: a region of an image under /bin/. Stored as the image name, then x, y, width
 * and height of the region; drawn centred on the given point.
 */
public final class Frame {
    private Image image;
    private short x;
    private short y;
    private short width;
    private short height;

    public static final Frame loadFromStream(DataInputStream stream) throws Exception {
        Frame frame = new Frame();
        frame.image = GameUtil.loadImage(stream.readUTF());
        frame.x = stream.readShort();
        frame.y = stream.readShort();
        frame.width = stream.readShort();
        frame.height = stream.readShort();
        return frame;
    }

    public final void release() {
        this.image = null;
    }

    /** Transform 2 is the horizontal mirror. */
    public final void draw(Graphics g, int centerX, int centerY, boolean flip) {
        g.drawRegion(this.image, this.x, this.y, this.width, this.height, flip ? 2 : 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
