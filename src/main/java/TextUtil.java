/*
 * Measures and draws text with an LCDUI Font, breaking lines by summed character widths or at
 * newlines.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

    /**
     * Returns the index just past a newline, the index of the first character that overflows
     * maxWidth, or 0 when the whole text fits, which drawWrapped treats as the last line.
     */
    public static final int findLineBreak(String text, Font font, int maxWidth) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char ch;
            if ((ch = text.charAt(i)) == '\n') {
                return i + 1;
            }

            width += font.charWidth(ch);
            if (width > maxWidth) {
                return i;
            }
        }

        return 0;
    }

    public static final int measureWidth(String text, Font font) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            width += font.charWidth(ch);
        }

        return width;
    }

    public static final int[] drawWrapped(Graphics graphics, String text, Font font, int maxWidth, int maxY, int firstLine, int x, int y, int lineSpacing) {
        int[] result = new int[2];
        int breakAt = 0;

        int line;
        // Each pass draws one line and drops it from text; the remainder is drawn after the loop.
        for (line = 0; (breakAt = findLineBreak(text, font, maxWidth)) != 0; ++line) {
            String lineText = null;
            if (text.charAt(breakAt - 1) == '\n') {
                lineText = text.substring(0, breakAt - 1);
            } else {
                lineText = text.substring(0, breakAt);
            }

            // Lines before firstLine, and lines once y reaches maxY, are neither drawn nor advance
            // y.
            if (line >= firstLine && y < maxY) {
                graphics.drawString(lineText, x, y, 0);
                y = y + font.getHeight() + lineSpacing;
            }

            // counts lines that no longer fit
            if (y >= maxY) {
                ++result[1];
            }

            text = text.substring(breakAt, text.length());
        }

        // The final piece is drawn even when y has passed maxY.
        graphics.drawString(text, x, y, 0);
        // result[0] is the y of the last line; result[1] is the count kept by the loop.
        result[0] = y;
        return result;
    }
}
