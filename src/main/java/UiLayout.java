/*
 * Holds UI layout tables and sprite sheets as shared static state and draws UI pieces relative to
 * layout rectangles. The constructor loads uiform.bin (a name table, then 18-short frame records)
 * and then the sprite resources; the draw methods depend on both being loaded. Each draw looks up
 * a rectangle by form and entry index and computes a position. It swaps Frame2's shared frame bank
 * to imageBank for the draw and restores the previous bank afterwards. The flash and burst effects
 * share tickCounter and are switched on and off through flags on PlayerSprite.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiLayout {
    public static String[] names;
    public static short[][] nameSizes;
    /**
     * frameData[form][entry] is an 18-short record. getFrameValue reads index 3, and indices 9-12
     * form the rectangle whose x, y, width and height the draw methods use.
     */
    public static short[][][] frameData;
    //界面对应值
    public static short currentValue;
    /**
     * Both arrays are filled through SceneLoader.loadAllFrames; initResources reads only indices
     * 0-10.
     */
    public static Frame2[] bigImages = new Frame2[124];
    public static Frame[] imageBank = new Frame[124];

    public static Frame2 iconSprite;     // 0
    public static Frame2 buttonSprite;   // 1
    public static Frame2 titleSprite;    // 2
    public static Frame2 menuSprite;     // 3
    public static Frame2 scaledSprite;   // 4
    public static Frame2 pressedSprite;  // 5
    public static Frame2 disabledSprite; // 6
    public static Frame2 overlaySprite;  // 7
    public static Frame2 effectSprite;   // 9
    public static Frame2 flashSprite;    // 8
    public static Frame2 burstSprite;    // 10

    /**
     * Two-short state arrays passed to drawAnimation. drawSpriteAtSlot and the effects replace
     * slotD, slotF and slotG with new zeroed arrays.
     */
    public static short[] slotA;
    public static short[] slotB;
    public static short[] slotC;
    public static short[] slotD;
    public static short[] slotE;
    public static short[] slotF;
    public static short[] slotG;

    static {
        new Vector();
    }

    /**
     * Incremented and reset by both drawFlashEffect and drawBurstEffect.
     */
    public static int tickCounter = 0;

    /**
     * Filled by loadLayoutRect with the latest entry's x, y, width and height.
     */
    public static int[] layoutRect = new int[4];

    public UiLayout() {
        loadUiForm("uiform.bin");
        initResources();
    }

    /**
     * Any read error is printed and swallowed, which can leave names or frameData unset or partly
     * filled.
     */
    public static final void loadUiForm(String path) {
        DataInputStream dis = null;

        try {
            //读取文件，初始化数据
            dis = GameUtil.openResourceStream(path);
            readNames(dis);
            readFrames(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format: a short name count, then for each name a short count, that many shorts, and a UTF
     * string.
     */
    private static void readNames(DataInputStream dis) throws IOException{
        short size;

        size = dis.readShort();
        names = new String[size];
        nameSizes = new short[size][];

        for(int i = 0; i < size; i++) {
            short count = dis.readShort();
            nameSizes[i] = new short[count];
            for(int j = 0; j < count; j++) {
                nameSizes[i][j] = dis.readShort();
            }
            names[i] = dis.readUTF();
        }
    }

    /**
     * Format: a short form count, then for each form a short entry count followed by 18 shorts per
     * entry.
     */
    private static void readFrames(DataInputStream dis) throws IOException{
        short size;
        size = dis.readShort();
        frameData = new short[size][][];

        for(int i = 0; i < size; i++) {
            short count = dis.readShort();
            frameData[i] = new short[count][];

            for(int j = 0; j < count; j++) {
                frameData[i][j] = new short[18];

                for(int k = 0; k < 18; k++) {
                    frameData[i][j][k] = dis.readShort();
                }
            }
        }
    }

    public static final void initResources() {
        // Passes a fixed index order and both target arrays to SceneLoader.loadAllFrames, then
        // caches sprites 0-10 under named fields.
        SceneLoader.loadAllFrames("uires.bin", new int[]{3, 4, 2, 0, 5, 6, 1, 8, 9, 10, 11, 7}, bigImages, imageBank);

        menuSprite      = bigImages[3];
        titleSprite     = bigImages[2];
        overlaySprite   = bigImages[7];
        iconSprite      = bigImages[0];
        scaledSprite    = bigImages[4];
        pressedSprite   = bigImages[5];
        disabledSprite  = bigImages[6];
        buttonSprite    = bigImages[1];
        flashSprite     = bigImages[8];
        burstSprite     = bigImages[10];
        effectSprite    = bigImages[9];

        slotA = new short[2];
        slotB = new short[2];
        slotC = new short[2];
        slotD = new short[2];
        slotE = new short[2];
        slotF = new short[2];
        slotG = new short[2];
    }

    /**
     * drawIconLeft and drawIconRight store this record value in currentValue.
     */
    public static final short getFrameValue(int index, int idx) {
        return frameData[index][idx][3];
    }

    /**
     * Returns a new array, so changes to the result leave frameData untouched.
     */
    public static final short[] getLayoutRect(int index, int idx) {
        short[] rect = new short[4];
        System.arraycopy(frameData[index][idx], 9, rect, 0, 4);
        return rect;
    }

    public static final void drawIconLeft(Graphics g, int action, short[] state, int index, int framePos) {
        int x,y;
        currentValue = getFrameValue(index, framePos);
        short[] rect = getLayoutRect(index, framePos);
        // The icon is centred in the rect and shifted 2 pixels down. Unlike the other draw
        // methods, it ignores GameMain screen offsets.
        x = rect[0] + (rect[2] >> 1);
        y = rect[1] + (rect[3] >> 1);

        // The previous bank is saved and restored so later draws elsewhere use their own bank.
        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        UiLayout.buttonSprite.drawAnimation(g, (short)action, state
                            , (short)x, (short)(y + 2), false);
        Frame2.setFrameBank(bank);
    }

    public static final void drawIconRight(Graphics g, int action, short[] state, int index, int framePos) {
        int x, y;
        currentValue = getFrameValue(index, framePos);
        short[] rect = getLayoutRect(index, framePos);
        // The icon sits 14 pixels left of the rect's right edge. Only the x position receives
        // GameMain.screenOffsetX.
        x = rect[0] + rect[2] - 14;
        // At draw time y gains 22 (20 plus the 2-pixel shift also used by drawIconLeft) and no
        // GameMain.screenOffsetY.
        y = rect[1] + (rect[3] >> 1);

        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        UiLayout.buttonSprite.drawAnimation(g, (short)action, state
                            , (short)x + GameMain.screenOffsetX, (short)(y + 20 + 2), false);
        Frame2.setFrameBank(bank);
    }

    /**
     * Unlike the icon methods, currentValue comes from action rather than the record. The sprite
     * is drawn at the rect centre plus both screen offsets.
     */
    public static final void drawSpriteCentered(Graphics g, Frame2 uiFrame, short action, short frame, short index, short frameIdx) {
        int x,y;
        currentValue = action;
        short[] rect = getLayoutRect(index, frameIdx);
        x = rect[0] + rect[2] / 2;
        y = rect[1] + rect[3] / 2;

        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        uiFrame.drawFrame(g, currentValue, frame, x + GameMain.screenOffsetX, y + GameMain.screenOffsetY, false);
        Frame2.setFrameBank(bank);
    }

    /**
     * A rect (10, 20, 40, 30) with px = py = 0 gives centre (30, 35), drawn at (30, 34) before the
     * screen offsets are added.
     */
    public static final void drawSpriteOffset(Graphics g, short action, short frame, short index, short idx, int px, int py) {
        int x,y;
        currentValue = action;
        short[] rect = getLayoutRect(index, idx);
        x = rect[0] + rect[2] / 2;
        y = rect[1] + rect[3] / 2;

        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        UiLayout.scaledSprite.drawFrame(g, currentValue, frame, x + px + GameMain.screenOffsetX, y + py - 1 + GameMain.screenOffsetY, false);
        Frame2.setFrameBank(bank);
    }

    public static final void drawSpriteAt(Graphics g, short action, short frame, short index, short idx) {
        int x,y;
        currentValue = action;
        short[] rect = getLayoutRect(index, idx);
        x = rect[0] + rect[2] / 2;
        y = rect[1] + rect[3] / 2;

        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        UiLayout.overlaySprite.drawFrame(g, currentValue, frame, x + GameMain.screenOffsetX, y + GameMain.screenOffsetY, false);
        Frame2.setFrameBank(bank);
    }

    /**
     * slotD is replaced on every call, so its animation state is zeroed at each draw. The position
     * gets no screen offsets.
     */
    public static final void drawSpriteAtSlot(Graphics g, short action, short index, short idx) {
        UiLayout.slotD = new short[2];
        int x,y;
        currentValue = action;
        short[] rect = getLayoutRect(index, idx);
        x = rect[0] + rect[2] / 2;
        y = rect[1] + rect[3] / 2;

        Frame[] bank = Frame2.getFrameBank();
        Frame2.setFrameBank(imageBank);
        UiLayout.overlaySprite.drawAnimation(g, action, UiLayout.slotD, x, y, false);
        Frame2.setFrameBank(bank);
    }

    public static final void drawFlashEffect(Graphics g, int offsetX, int y) {
        if(PlayerSprite.showFlash) {
            tickCounter++;

            // The flash runs for 6 ticks. The frame is still drawn on the tick that clears
            // showFlash.
            if (tickCounter >= 6) {
                PlayerSprite.showFlash = false;
                tickCounter = 0;
                // A new slotF zeroes the animation state for the next flash.
                slotF = new short[2];
            }

            Frame[] bank = Frame2.getFrameBank();
            Frame2.setFrameBank(imageBank);
            // x is 240 plus the caller's offset; y comes from the caller unchanged.
            flashSprite.drawAnimation(g, 1, slotF, 240 + offsetX, y, false);
            Frame2.setFrameBank(bank);
        }
    }

    public static final void drawBurstEffect(Graphics g) {
        if(PlayerSprite.showBurst) {
            tickCounter++;

            // The burst lasts 27 ticks, and ScreenState.itemIndex 4, 5 or 6 selects animation 0, 1 or
            // 2. Any other type advances the counter without drawing.
            if (tickCounter >= 27) {
                PlayerSprite.showBurst = false;
                tickCounter = 0;
                slotG = new short[2];
            }

            if (ScreenState.itemIndex == 4) {
                Frame[] bank = Frame2.getFrameBank();
                Frame2.setFrameBank(imageBank);
                // The burst is drawn at the fixed point (120, 161) with no screen offsets.
                burstSprite.drawAnimation(g, 0, slotG, 120, 161, false);
                Frame2.setFrameBank(bank);
            } else if(ScreenState.itemIndex == 5) {
                Frame[] bank = Frame2.getFrameBank();
                Frame2.setFrameBank(imageBank);
                burstSprite.drawAnimation(g, 1, slotG, 120, 161, false);
                Frame2.setFrameBank(bank);
            } else if(ScreenState.itemIndex == 6) {
                Frame[] bank = Frame2.getFrameBank();
                Frame2.setFrameBank(imageBank);
                burstSprite.drawAnimation(g, 2, slotG, 120, 161, false);
                Frame2.setFrameBank(bank);
            }
        }
    }

    /**
     * Widens the entry's rectangle into the shared int array layoutRect, overwriting the previous
     * values.
     */
    public static final void loadLayoutRect(int index, int idx) {
        short[] rect = getLayoutRect(index, idx);
        UiLayout.layoutRect[0] = rect[0];
        UiLayout.layoutRect[1] = rect[1];
        UiLayout.layoutRect[2] = rect[2];
        UiLayout.layoutRect[3] = rect[3];
    }
}
