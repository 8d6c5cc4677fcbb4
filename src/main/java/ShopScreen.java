import javax.microedition.lcdui.Graphics;

/**
 * Shop menu state and logic, kept in static fields; shopType picks one of four shops (1 to 4) and
 * selected is the highlighted row.
 */
public final class ShopScreen
{
    public static String insufficientText;
    public static String successText;
    public static int shopType;
    public static int selected;
    public static boolean showFail;
    public static boolean showSuccess;
    public static int[][][] cursorPositions;

    /**
     * Called when entering the shop: clears the cursor and both message flags so no banner from a
     * previous visit remains.
     */
    public static final void reset() {
        ShopScreen.selected = 0;
        ShopScreen.showFail = false;
        ShopScreen.showSuccess = false;
        GameUtil.loadImage("img_back");
    }

    /**
     * While a result banner is up, any key only dismisses it and the menu ignores input for that
     * frame, so one press cannot both close the banner and buy again.
     */
    public static final void update() {
        if (ShopScreen.showFail) {
            if (KeyInput.isAnyPressed()) {
                ShopScreen.showFail = false;
            }
            return;
        }
        if (ShopScreen.showSuccess) {
            if (KeyInput.isAnyPressed()) {
                ShopScreen.showSuccess = false;
            }
            return;
        }
        // This key leaves to the previous scene but does not return, so the rest of this frame's
        // input handling still runs against the shop state.
        if (KeyInput.isKeyPressed(8192)) {
            GameMain.setState(GameMain.backScene);
            KeyInput.resetState();
        }
        // Index of the last entry, which leaves the shop
        int n = 0;
        // Shop 1 has two purchasable rows plus exit (n = 2); the other shops have three plus exit
        // (n = 3). This must match the row count in cursorPositions for each shop.
        if (ShopScreen.shopType == 1) {
            n = 2;
        }
        else {
            n = 3;
        }
        // Moving up from the top row wraps to the exit row, e.g. selected 0 becomes 3 in shop 2.
        if (KeyInput.isKeyPressed(1)) {
            if (ShopScreen.selected > 0) {
                --ShopScreen.selected;
            }
            else {
                ShopScreen.selected = n;
            }
            KeyInput.resetState();
            return;
        }
        // Moving down from the exit row wraps back to the first row.
        if (KeyInput.isKeyPressed(2)) {
            if (ShopScreen.selected < n) {
                ++ShopScreen.selected;
            }
            else {
                ShopScreen.selected = 0;
            }
            KeyInput.resetState();
            return;
        }
        // Either horizontal key toggles between the exit row and the first row, since exit sits in
        // a separate column on screen.
        if (KeyInput.isKeyPressed(4) || KeyInput.isKeyPressed(8)) {
            if (ShopScreen.selected == n) {
                ShopScreen.selected = 0;
            }
            else if (ShopScreen.selected != n) {
                ShopScreen.selected = n;
            }
            KeyInput.resetState();
            return;
        }
        // Confirm: each purchase checks the price against the currency stat before deducting, so
        // the currency never goes negative from a purchase here.
        if (KeyInput.isKeyPressed(16384)) {
            if (ShopScreen.shopType == 1) {
                // Shops 1 and 2 charge from stats[2]; shops 3 and 4 charge from stats[5].
                final int n2 = GameMain.player.stats[2];
                if (ShopScreen.selected == 0) {
                    if (n2 >= 100) {
                        final int[] stats = GameMain.player.stats;
                        final int n3 = 0;
                        // The reward is added before the cost is taken, but both happen in the
                        // same frame with no check in between, so the order has no visible effect.
                        stats[n3] += 800;
                        final int[] stats2 = GameMain.player.stats;
                        final int n4 = 2;
                        stats2[n4] -= 100;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (n2 >= 100) {
                        final int[] stats3 = GameMain.player.stats;
                        final int n5 = 4;
                        ++stats3[n5];
                        final int[] stats4 = GameMain.player.stats;
                        final int n6 = 0;
                        stats4[n6] += 200;
                        final int[] stats5 = GameMain.player.stats;
                        final int n7 = 7;
                        stats5[n7] += 3;
                        final int[] stats6 = GameMain.player.stats;
                        final int n8 = 8;
                        stats6[n8] += 3;
                        final int[] stats7 = GameMain.player.stats;
                        final int n9 = 13;
                        ++stats7[n9];
                        final int[] stats8 = GameMain.player.stats;
                        final int n10 = 2;
                        stats8[n10] -= 100;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    // The exit row hides the sprite and switches to scene 4, returning before
                    // resetState so that call is skipped on exit.
                    Sprite.visible = false;
                    GameMain.setState((byte)4);
                    return;
                }
            }
            else if (ShopScreen.shopType == 2) {
                final int n11 = GameMain.player.stats[2];
                if (ShopScreen.selected == 0) {
                    if (n11 >= 50) {
                        final int[] stats9 = GameMain.player.stats;
                        final int n12 = 7;
                        stats9[n12] += 5;
                        final int[] stats10 = GameMain.player.stats;
                        final int n13 = 2;
                        stats10[n13] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (n11 >= 50) {
                        final int[] stats11 = GameMain.player.stats;
                        final int n14 = 8;
                        stats11[n14] += 5;
                        final int[] stats12 = GameMain.player.stats;
                        final int n15 = 2;
                        stats12[n15] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    if (n11 >= 50) {
                        final int[] stats13 = GameMain.player.stats;
                        final int n16 = 0;
                        stats13[n16] += 500;
                        final int[] stats14 = GameMain.player.stats;
                        final int n17 = 2;
                        stats14[n17] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 3) {
                    Sprite.visible = false;
                    GameMain.setState((byte)4);
                    return;
                }
            }
            else if (ShopScreen.shopType == 3) {
                // The item shop grants Item ids 4, 5 and 6 at prices 30, 80 and 120 in stats[5].
                final int n18 = GameMain.player.stats[5];
                if (ShopScreen.selected == 0) {
                    if (n18 >= 30) {
                        final Item create = Item.create(4);
                        GameMain.player.addItem(create, 1);
                        final int[] stats15 = GameMain.player.stats;
                        final int n19 = 5;
                        stats15[n19] -= 30;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (n18 >= 80) {
                        final Item create2 = Item.create(5);
                        GameMain.player.addItem(create2, 1);
                        final int[] stats16 = GameMain.player.stats;
                        final int n20 = 5;
                        stats16[n20] -= 80;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    if (n18 >= 120) {
                        final Item create3 = Item.create(6);
                        GameMain.player.addItem(create3, 1);
                        final int[] stats17 = GameMain.player.stats;
                        final int n21 = 5;
                        stats17[n21] -= 120;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 3) {
                    Sprite.visible = false;
                    GameMain.setState((byte)4);
                    return;
                }
            }
            else if (ShopScreen.shopType == 4) {
                final int n22 = GameMain.player.stats[5];
                if (ShopScreen.selected == 0) {
                    if (n22 >= 25) {
                        final int[] stats18 = GameMain.player.stats;
                        final int n23 = 7;
                        stats18[n23] += 2;
                        final int[] stats19 = GameMain.player.stats;
                        final int n24 = 5;
                        stats19[n24] -= 25;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (n22 >= 25) {
                        final int[] stats20 = GameMain.player.stats;
                        final int n25 = 8;
                        stats20[n25] += 2;
                        final int[] stats21 = GameMain.player.stats;
                        final int n26 = 5;
                        stats21[n26] -= 25;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    // Only the third row of shop 4 gives an item; the first two raise stats[7] and
                    // stats[8] by 2 each.
                    if (n22 >= 50) {
                        final Item create4 = Item.create(7);
                        GameMain.player.addItem(create4, 1);
                        final int[] stats22 = GameMain.player.stats;
                        final int n27 = 5;
                        stats22[n27] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 3) {
                    Sprite.visible = false;
                    GameMain.setState((byte)4);
                    return;
                }
            }
            // Reached after any purchase attempt, success or failure, so the confirm key does not
            // repeat the purchase on the next frame.
            KeyInput.resetState();
        }
    }

    public static final void paint(final Graphics graphics) {
        paintCursor(graphics);
        paintMessages(graphics);
    }

    /**
     * Draws the shop's header icon at the centre of layout rect (4, 1); the icon frame is shopType
     * - 1. The global frame bank is swapped to the UI bank and restored afterwards so other
     * drawing is unaffected.
     */
    public static final void paintCursor(final Graphics graphics) {
        UiLayout.currentValue = UiLayout.getFrameValue(4, 1);
        final short[] layoutRect = UiLayout.getLayoutRect(4, 1);
        final int n = (int)layoutRect[0] + layoutRect[2] / 2;
        final int n2 = (int)layoutRect[1] + layoutRect[3] / 2;
        final Frame[] savedFrames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        if (ShopScreen.shopType >= 1 && ShopScreen.shopType <= 4) {
            UiLayout.iconSprite.drawFrame(graphics, UiLayout.currentValue, ShopScreen.shopType - 1, n, n2, false);
        }
        Frame2.setFrameBank(savedFrames);
    }

    /**
     * Draws the selection marker at the position looked up for this shop and row, then any result
     * banner on top.
     */
    public static final void paintMessages(final Graphics graphics) {
        final int n = 0;
        final int n2 = 0;
        // shopType must be 1 to 4 and selected within that shop's row count, or this lookup throws
        // an index exception.
        final int n3 = ShopScreen.cursorPositions[ShopScreen.shopType - 1][ShopScreen.selected][n];
        final int n4 = ShopScreen.cursorPositions[ShopScreen.shopType - 1][ShopScreen.selected][n2 + 1];
        UiLayout.currentValue = 0;
        final Frame[] savedFrames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        UiLayout.disabledSprite.drawFrame(graphics, UiLayout.currentValue, 0, (short)n3, (short)n4, false);
        Frame2.setFrameBank(savedFrames);
        if (ShopScreen.showFail) {
            GameUtil.drawMessageBanner(graphics, ShopScreen.insufficientText, 255, 16777215);
        }
        if (ShopScreen.showSuccess) {
            GameUtil.drawMessageBanner(graphics, ShopScreen.successText, 255, 16777215);
        }
    }

    static {
        ShopScreen.insufficientText = "\u6240\u9700\u6761\u4ef6\u4e0d\u8db3";
        ShopScreen.successText = "\u8d2d\u4e70\u6210\u529f";
        // Coordinates per shop and row as {x, y}; the last entry of each shop is the exit button,
        // placed at a larger x than the purchase rows.
        ShopScreen.cursorPositions = new int[][][] { { new int[] { 70, 154 }, new int[] { 70, 167 }, new int[] { 196, 181 } }, { new int[] { 70, 154 }, new int[] { 70, 166 }, new int[] { 70, 181 }, new int[] { 197, 181 } }, { new int[] { 64, 153 }, new int[] { 64, 167 }, new int[] { 64, 182 }, new int[] { 199, 182 } }, { new int[] { 71, 153 }, new int[] { 71, 167 }, new int[] { 71, 181 }, new int[] { 200, 180 } } };
    }
}
