import javax.microedition.lcdui.Graphics;

/**
 * Full-screen colour fade driven once per paint call, plus a caption text whose brightness
 * follows the fade.
 */
public final class FadeEffect
{
    public static byte direction;
    public static int step;
    private static int alpha;
    private static int color;
    private static final int[] polyX;
    private static final int[] polyY;
    public static boolean active;

    /**
     * direction 1 fades alpha up from 0, any other value fades down from 255. duration is in
     * frames: step = 20400 / duration, e.g. duration = 80 gives 255 per frame, so it finishes at
     * once. duration must not be 0.
     */
    public static final void start(final byte direction, final int duration) {
        if (direction == 1) {
            FadeEffect.alpha = 0;
        }
        else {
            FadeEffect.alpha = 255;
        }
        FadeEffect.direction = direction;
        FadeEffect.step = 20400 / duration;
        FadeEffect.active = true;
    }

    public static final void paint(final Graphics graphics) {
        fillScreen(graphics);
        paintLabel(graphics);
    }

    public static final void fillScreen(final Graphics graphics) {
        if (!FadeEffect.active) {
            return;
        }
        if (FadeEffect.direction == 1) {
            FadeEffect.alpha += FadeEffect.step;
            if (FadeEffect.alpha >= 255) {
                FadeEffect.alpha = 255;
            }
        }
        else {
            FadeEffect.alpha -= FadeEffect.step;
            if (FadeEffect.alpha <= 0) {
                FadeEffect.alpha = 0;
            }
        }
        // Alpha goes in the top byte of an ARGB colour over the RGB in color.
        final int argb = FadeEffect.alpha << 24 | FadeEffect.color;
        graphics.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        GameMain.directGraphics.fillPolygon(FadeEffect.polyX, 0, FadeEffect.polyY, 0, 4, argb);
    }

    public static final void paintLabel(final Graphics graphics) {
        if (!FadeEffect.active) {
            return;
        }
        int level = FadeEffect.alpha;
        boolean visible = true;
        if (FadeEffect.direction == 1) {
            // Jump to full brightness near the end of a fade-in
            if (level + 100 >= 255) {
                level = 255;
            }
        }
        else if (level < 60) {
            visible = false;
        }
        if (!visible) {
            return;
        }
        // Sets blue to level and reads back the resulting packed colour so it can be passed as the
        // second text colour.
        graphics.setColor(0, 0, level);
        final int outlineColor = graphics.getColor();
        graphics.setColor(level, level, level);
        GameUtil.drawOutlinedText(graphics, GameMain.floorCaptions[GameMain.captionIndex], UiConstants.offsetX, UiConstants.offsetY, Graphics.TOP | Graphics.HCENTER, graphics.getColor(), outlineColor);
    }

    static {
        polyX = new int[] { 0, UiConstants.screenWidth, UiConstants.screenWidth, 0 };
        polyY = new int[] { 0, 0, UiConstants.screenHeight, UiConstants.screenHeight };
    }
}
