/*
 * Runs a shop menu. update moves a cursor over the current shop's rows and, on confirm, spends a
 * player stat to buy the selected entry, then raises a success or failure banner. paint draws the
 * shop's icon, a marker at the selected row and any banner. shopType (1 to 4) picks the rows,
 * prices and marker coordinates, and must be in that range before update or paint run. selected is
 * shared by update and paint and indexes cursorPositions. While a banner flag is set, update only
 * waits for a key to clear it.
 */
import javax.microedition.lcdui.Graphics;

public final class ShopScreen
{
    public static String insufficientText;
    public static String successText;
    public static int shopType;
    public static int selected;
    public static boolean showFail;
    public static boolean showSuccess;
    /**
     * Indexed as [shopType - 1][selected] to give the {x, y} of the cursor marker. Shop 1 has
     * three rows and the others have four, with the last row being exit.
     */
    public static int[][][] cursorPositions;

    /**
     * Zeroing selected matters when switching shops: a selected of 3 left from shop 2 would index
     * past shop 1's three rows in paintMessages.
     */
    public static final void reset() {
        ShopScreen.selected = 0;
        ShopScreen.showFail = false;
        ShopScreen.showSuccess = false;
        GameUtil.loadImage("img_back");
    }

    /**
     * Banners are handled first, then the back key, then up, down and side moves, which each end
     * the call, and finally confirm.
     */
    public static final void update() {
        // Any key only dismisses the banner and returns, so the press that clears it cannot also
        // move the cursor or buy again.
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
        // Key code 8192 switches to GameMain.backScene. The call does not return here, so the
        // checks below still run in this call.
        if (KeyInput.isKeyPressed(8192)) {
            GameMain.setState(GameMain.backScene);
            KeyInput.resetState();
        }
        // Index of the last entry, which leaves the shop
        int exitRow = 0;
        // Shop 1 has two purchasable rows plus exit (exitRow = 2); the other shops have three plus
        // exit (exitRow = 3). This must match the row count in cursorPositions for each shop.
        if (ShopScreen.shopType == 1) {
            exitRow = 2;
        }
        else {
            exitRow = 3;
        }
        // Up wraps from the first row to the exit row, e.g. in shop 3 selected goes 0 to 3.
        if (KeyInput.isKeyPressed(1)) {
            if (ShopScreen.selected > 0) {
                --ShopScreen.selected;
            }
            else {
                ShopScreen.selected = exitRow;
            }
            KeyInput.resetState();
            return;
        }
        // Down wraps from the exit row back to 0, e.g. in shop 1 selected goes 2 to 0.
        if (KeyInput.isKeyPressed(2)) {
            if (ShopScreen.selected < exitRow) {
                ++ShopScreen.selected;
            }
            else {
                ShopScreen.selected = 0;
            }
            KeyInput.resetState();
            return;
        }
        // Either side key toggles between the exit row and row 0. Any purchase row jumps to exit,
        // e.g. shop 2 row 1 goes to 3, and exit jumps to 0.
        if (KeyInput.isKeyPressed(4) || KeyInput.isKeyPressed(8)) {
            if (ShopScreen.selected == exitRow) {
                ShopScreen.selected = 0;
            }
            else if (ShopScreen.selected != exitRow) {
                ShopScreen.selected = exitRow;
            }
            KeyInput.resetState();
            return;
        }
        // Key code 16384 confirms. Each purchase compares its price with the balance read before
        // any change and only then adds stats and subtracts the price; otherwise it sets showFail.
        if (KeyInput.isKeyPressed(16384)) {
            if (ShopScreen.shopType == 1) {
                // Shops 1 and 2 charge stats[2]; shops 3 and 4 charge stats[5].
                final int exp = GameMain.player.stats[2];
                if (ShopScreen.selected == 0) {
                    if (exp >= 100) {
                        GameMain.player.stats[0] += 800;
                        GameMain.player.stats[2] -= 100;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (exp >= 100) {
                        ++GameMain.player.stats[4];
                        GameMain.player.stats[0] += 200;
                        GameMain.player.stats[7] += 3;
                        GameMain.player.stats[8] += 3;
                        ++GameMain.player.stats[13];
                        GameMain.player.stats[2] -= 100;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    // The exit row hides Sprite and switches to state 4, returning before
                    // resetState.
                    Sprite.visible = false;
                    GameMain.setState((byte)4);
                    return;
                }
            }
            else if (ShopScreen.shopType == 2) {
                final int exp = GameMain.player.stats[2];
                if (ShopScreen.selected == 0) {
                    if (exp >= 50) {
                        GameMain.player.stats[7] += 5;
                        GameMain.player.stats[2] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (exp >= 50) {
                        GameMain.player.stats[8] += 5;
                        GameMain.player.stats[2] -= 50;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    if (exp >= 50) {
                        GameMain.player.stats[0] += 500;
                        GameMain.player.stats[2] -= 50;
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
                final int coins = GameMain.player.stats[5];
                if (ShopScreen.selected == 0) {
                    if (coins >= 30) {
                        // Item rows add one item from Item.create with the given id, e.g. id 4
                        // costs 30 from stats[5].
                        GameMain.player.addItem(Item.create(4), 1);
                        GameMain.player.stats[5] -= 30;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (coins >= 80) {
                        GameMain.player.addItem(Item.create(5), 1);
                        GameMain.player.stats[5] -= 80;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    if (coins >= 120) {
                        GameMain.player.addItem(Item.create(6), 1);
                        GameMain.player.stats[5] -= 120;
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
                final int coins = GameMain.player.stats[5];
                if (ShopScreen.selected == 0) {
                    if (coins >= 25) {
                        GameMain.player.stats[7] += 2;
                        GameMain.player.stats[5] -= 25;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 1) {
                    if (coins >= 25) {
                        GameMain.player.stats[8] += 2;
                        GameMain.player.stats[5] -= 25;
                        ShopScreen.showSuccess = true;
                    }
                    else {
                        ShopScreen.showFail = true;
                    }
                }
                else if (ShopScreen.selected == 2) {
                    if (coins >= 50) {
                        GameMain.player.addItem(Item.create(7), 1);
                        GameMain.player.stats[5] -= 50;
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
            // Reached after any confirm that did not leave the shop, whether or not a purchase
            // happened.
            KeyInput.resetState();
        }
    }

    public static final void paint(final Graphics graphics) {
        paintShopIcon(graphics);
        paintMessages(graphics);
    }

    /**
     * The icon is centred in layout rect (4, 1): centre = x + width / 2, y + height / 2, e.g. rect
     * {10, 20, 100, 40} gives (60, 40).
     */
    public static final void paintShopIcon(final Graphics graphics) {
        UiLayout.currentValue = UiLayout.getFrameValue(4, 1);
        final short[] layoutRect = UiLayout.getLayoutRect(4, 1);
        final int centerX = layoutRect[0] + layoutRect[2] / 2;
        final int centerY = layoutRect[1] + layoutRect[3] / 2;
        // The frame bank is swapped to UiLayout.imageBank only for this draw. It is then restored
        // so later drawing uses the bank it expects.
        final Frame[] savedFrames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        // The frame index is shopType - 1, so values outside 1 to 4 draw no icon.
        if (ShopScreen.shopType >= 1 && ShopScreen.shopType <= 4) {
            UiLayout.iconSprite.drawFrame(graphics, UiLayout.currentValue, ShopScreen.shopType - 1, centerX, centerY, false);
        }
        Frame2.setFrameBank(savedFrames);
    }

    public static final void paintMessages(final Graphics graphics) {
        // shopType and selected must both be in range for this shop, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        final int x = ShopScreen.cursorPositions[ShopScreen.shopType - 1][ShopScreen.selected][0];
        final int y = ShopScreen.cursorPositions[ShopScreen.shopType - 1][ShopScreen.selected][1];
        UiLayout.currentValue = 0;
        final Frame[] savedFrames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        // The marker is frame 0 of disabledSprite, drawn at the cursor coordinates with the same
        // bank swap as the icon.
        UiLayout.disabledSprite.drawFrame(graphics, UiLayout.currentValue, 0, (short)x, (short)y, false);
        Frame2.setFrameBank(savedFrames);
        // Both banners are checked, but each confirm in update sets at most one of the two flags.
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
        ShopScreen.cursorPositions = new int[][][] { { new int[] { 70, 154 }, new int[] { 70, 167 }, new int[] { 196, 181 } }, { new int[] { 70, 154 }, new int[] { 70, 166 }, new int[] { 70, 181 }, new int[] { 197, 181 } }, { new int[] { 64, 153 }, new int[] { 64, 167 }, new int[] { 64, 182 }, new int[] { 199, 182 } }, { new int[] { 71, 153 }, new int[] { 71, 167 }, new int[] { 71, 181 }, new int[] { 200, 180 } } };
    }
}
