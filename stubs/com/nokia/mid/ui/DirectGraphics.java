/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the two members the
 * game calls, done with plain MIDP 2.0 drawing. Polygons are filled through their bounding box (the
 * callers only fill axis-aligned rectangles), blended by drawing an RGB image with alpha
 * (the emulator's drawRGB drops the alpha).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            x1 = Math.min(x1, xs[xOff + i]);
            x2 = Math.max(x2, xs[xOff + i]);
            y1 = Math.min(y1, ys[yOff + i]);
            y2 = Math.max(y2, ys[yOff + i]);
        }
        int w = x2 - x1, h = y2 - y1;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x1, y1, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            case 8192: transform = Sprite.TRANS_MIRROR; break;
            case 16384: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 8282: transform = Sprite.TRANS_MIRROR_ROT270; break;
            case 8462: transform = Sprite.TRANS_MIRROR_ROT90; break;
            default: transform = Sprite.TRANS_NONE; break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
