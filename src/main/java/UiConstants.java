/*
 * Holds shared UI values: the five main-menu labels, three system fonts, the screen size and
 * drawing offsets, and text metrics taken from the small font. Static fields initialise in
 * declaration order, so the metrics can read smallFont.
 */
import javax.microedition.lcdui.Font;

public final class UiConstants {

    // Menu labels
    public static final String[] menuItems = {
            "初入江湖",
            "再征沙场",
            "关于",
            "帮助",
            "卸甲归田"
        };

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static int screenWidth  = 240;
    public static int screenHeight = 320;
    public static int offsetX   = 0;
    public static int offsetY  = 0;

    public static final short fontHeight = (short)(smallFont.getHeight() - 1);
    public static final short wideCharWidth = (short)smallFont.stringWidth("宽");

    private static final short baseline = (short)smallFont.getBaselinePosition();
    /**
     * With a baseline of 12 and a fontHeight of 15, this gives 12 - 7 = 5.
     */
    public static final short textOffsetY = (short)(baseline - (fontHeight >> 1));
}
