/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member the game
 * calls, handing out a DirectGraphics over an ordinary MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
