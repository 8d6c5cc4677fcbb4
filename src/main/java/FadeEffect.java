import javax.microedition.lcdui.Graphics;

/**
 * Full-screen colour fade driven once per paint call, plus a caption image whose brightness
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
     * direction 1 fades alpha up from 0, any other value fades down from 255. n is the duration in
     * frames: step = 20400 / n, e.g. n = 80 gives 255 per frame, so it finishes at once. n must
     * not be 0.
     */
    public static final void start(final byte direction, final int n) {
        if (direction == 1) {
            FadeEffect.alpha = 0;
        }
        else {
            FadeEffect.alpha = 255;
        }
        FadeEffect.direction = direction;
        FadeEffect.step = 20400 / n;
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
        final int n = FadeEffect.alpha << 24 | FadeEffect.color;
        graphics.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        GameMain.canvas.fillPolygon(FadeEffect.polyX, 0, FadeEffect.polyY, 0, 4, n);
    }

    public static final void paintLabel(final Graphics graphics) {
        if (!FadeEffect.active) {
            return;
        }
        int n = 0 + FadeEffect.alpha;
        boolean b = true;
        if (FadeEffect.direction == 1) {
            // Jump to full brightness near the end of a fade-in
            if (n + 100 >= 255) {
                n = 255;
            }
        }
        else if (n < 60) {
            b = false;
        }
        if (!b) {
            return;
        }
        // Sets blue to n and reads back the resulting packed colour so it can be passed as the
        // second text colour.
        graphics.setColor(0, 0, n);
        final int color = graphics.getColor();
        graphics.setColor(n, n, n);
        GameUtil.drawOutlinedText(graphics, GameMain.fadeImages[GameMain.imageIndex], UiConstants.offsetX, UiConstants.offsetY, 17, graphics.getColor(), color);
    }

    static {
        polyX = new int[] { 0, UiConstants.screenWidth, UiConstants.screenWidth, 0 };
        polyY = new int[] { 0, 0, UiConstants.screenHeight, UiConstants.screenHeight };
    }
}
