/*
 * Runs the game's non-gameplay screens as one static state machine keyed by screenState: a timed
 * splash, a sound on/off prompt, a scripted image animation, a pause overlay, a three-item menu,
 * paged text screens, and exit and link dialogs. setScreen tears down what the outgoing state
 * loaded, records it in prevScreenState, drops the pending key and loads what the incoming state
 * needs; SCREEN_NONE marks the screen inactive. setKey stores the latest key code, and each paint
 * call lets the current state's key handler or timer act first, drawing only if the state is
 * unchanged. The constructor must run before any screen is chosen, because it derives layout,
 * paging and animation positions from screenWidth and screenHeight.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * All state is static, so there is one screen per application; creating an instance only runs the
 * constructor's layout setup.
 */
public final class GameScreen {
    /* 屏幕是否活跃 */
    private static boolean active = false;

    /* ================= 状态字段 ================= */

    /* 联网退出提示文本（常量） */
    private static final String[] exitLabels = {"\u8fde\u63a5\u7f51\u7edc", "\u5e76\u9000\u51fa\u6e38\u620f\uff1f"};
    /**
     * Three text lines that drawPromo stacks over the center image on the SCREEN_PROMO page.
     */
    private static final String[] promoLines = {
        "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
        "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
        "wap.gamechannel.example"
    };
    /**
     * Candidate images for SCREEN_FRAMES, tried in this order by loadFrames; images that fail to
     * load are skipped, so the shown sequence can be shorter than three.
     */
    private static final String[] splashPaths = {"/bin/hand.png", "/bin/logo3.png", "/bin/logo4.png"};
    /* 中心图片路径 */
    private static String lastImagePath = "/bin/last.png";
    /* 闪图时间点 30,60,90*/
    private static final short[] frameThresholds = {30, 60, 90};
    /**
     * Order matters: handleMenuKeys maps index 0, 1 and 2 to resume, SCREEN_HELP and
     * SCREEN_RETURN_ASK, and layoutMenu centers the list by its length.
     */
    private static final String[] menuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * drawPause places the first line just above the vertical center and the second just below it.
     */
    private static final String[] pauseTexts = {"\u6e38\u620f\u5df2\u6682\u505c", "\u63095\u952e\u7ee7\u7eed"};

    /* 闪图帧 */
    private static Image[] frames = null;
    /**
     * Frame drawn by drawFrames; advanceFrames moves it forward when frameCounter reaches a
     * threshold.
     */
    private static Image currentFrame = null;
    /**
     * Index into frames and frameThresholds of the frame now shown; its threshold is the tick
     * after which the sequence ends.
     */
    private static byte frameIndex = 0;
    /**
     * Paint ticks since the frame sequence began, counted up by advanceFrames.
     */
    private static short frameCounter = 0;

    /* ----------- 状态标志 ----------- */
    /* 是否开启声音 */
    private static boolean soundOn = false;

    /* ----------- 图片资源 ----------- */
    /* 声音询问图片 */
    private static Image soundPrompt = null;
    /* logo 图 */
    public static Image logoImage = null;
    /* 手图片 */
    private static Image handImage = null;
    /* logo 数组 */
    private static Image[] logoImages = null;
    /* 背景图 */
    private static Image bgImage = null;
    /**
     * Extra images that drawCredits uses when a column's selector is 5 and its value matches
     * imageIds[0] or imageIds[2].
     */
    private static Image logo51Image = null;
    private static Image logo52Image = null;

    /* ----------- 屏幕布局 ----------- */
    public static int screenWidth = 240;
    /**
     * Both sizes are read by the constructor, so changing them after construction leaves soft key
     * positions, paging sizes and animation columns at the old values.
     */
    public static int screenHeight = 320;
    /**
     * x of right-aligned soft key labels; softKeyY below is the bottom baseline for soft key rows.
     * Both sit 5 pixels in from the edge and are set by the constructor.
     */
    private static short backX = 0;
    private static short softKeyY = 0;

    /* ----------- 屏幕状态 ----------- */
    private static int screenState = -1;
    /**
     * State before the last setScreen call; handleTextKeys reads it so help opened from the menu
     * returns to the menu.
     */
    private static int prevScreenState = -1;

    /* ----------- 文本测量 ----------- */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Font height plus 2 pixels of spacing; the unit for menu rows, text rows and page size.
     */
    private static final short lineHeight = (short) (font.getHeight() + 2);
    /**
     * Width of one wide character in the small system font. paginate counts characters, so
     * charsPerLine assumes every character is this wide; drawTextPage also offsets the page arrows
     * by it.
     */
    private static final short yesWidth = (short) font.stringWidth("\u662f");
    /**
     * Loaded from lastImagePath on entering SCREEN_PROMO; stays null when loading fails.
     */
    private static Image centerImage = null;

    /* ----------- 暂停与退出标志 ----------- */
    /* 是否处于暂停状态 */
    public static boolean paused = false;
    /* 是否等待退出 */
    private static boolean exitPending = false;

    /* ----------- 按键状态 ----------- */
    /* 按键ID */
    private static int pressedKey = -1;
    /* 当前选中的菜单项 */
    private static byte menuIndex = 0;

    /* ----------- 菜单布局 ----------- */
    /* 菜单Y位置 */
    private static short[] menuY = null;

    /* ----------- 分页数据 ----------- */
    /* 文本页 */
    private static String[][] pageLines = null;
    /* 最后一页剩余 */
    private static short lastPageRemainder;
    /* 每行字符数 */
    private static short charsPerLine = 0;
    /* 每页行数 */
    private static short linesPerPage = 0;
    /* 总页数 */
    private static short pageCount = 0;
    /* 当前页 */
    private static short pageIndex = 0;
    /* 关于界面文本 */
    private static String aboutText = GameMain.aboutText;
    /* 帮助界面文本（故事背景与操作指南），以 & 分段 */
    private static String storyText =
        "\u3010\u6545\u4e8b\u80cc\u666f\u3011&" +
        "\u53cc\u9c7c\u5ea7\u5b88\u62a4\u795e\u201c\u7231\u4e3d\u4e1d\u201d\u7231\u4e0a\u4e86\u51e1\u4eba\u201c\u4f0a\u8bfa\u201d\uff0c" +
        "\u5374\u88ab\u5ac9\u5992\u5fc3\u5f3a\u7684\u5929\u874e\u5ea7\u6293\u8d70\u4e86\u3002\u52c7\u6562\u7684\u730e\u4eba\u201c\u4f0a\u8bfa\u201d\u95ef\u5165\u661f\u5ea7\u795e\u6bbf\uff0c" +
        "\u4ee5\u52c7\u6c14\u548c\u7231\u5411\u795e \u754c\u6311\u6218\u3002\u5176\u5b9e\u795e\u754c\u65e9\u5df2\u5371\u673a\u91cd\u91cd\uff0c\u4f20\u8bf4\u4e2d\u7684\u6b63\u4e49\u4e4b\u5251\u662f\u5426\u53ef\u4ee5\u518d\u73b0\uff1f" +
        "&\u3010\u64cd\u4f5c\u6307\u5357\u3011&\u6570\u5b57\u952e2/\u5bfc\u822a\u952e\u4e0a\uff1a\u5411\u4e0a\u79fb\u52a8&\u6570\u5b57\u952e4/\u5bfc\u822a\u952e\u5de6\uff1a\u5411\u5de6\u79fb\u52a8&" +
        "\u6570\u5b57\u952e6/\u5bfc\u822a\u952e\u53f3\uff1a\u5411\u53f3\u79fb\u52a8&\u6570\u5b57\u952e8/\u5bfc\u822a\u952e\u4e0b\uff1a\u5411\u4e0b\u79fb\u52a8&\u6570\u5b57\u952e5/\u5bfc\u822a\u952e\u4e2d\u952e\uff1a" +
        "\u5bf9\u8bdd/\u6218\u6597/\u786e\u5b9a&\u7279\u6b8a\u952e\u201c*\u201d\uff1a\u4f7f\u7528\u80fd\u529b\u67e5\u770b\u5668&\u7279\u6b8a\u952e\u201c#\u201d\uff1a\u4f7f\u7528\u661f\u5ea7\u4e4b\u7ffc&" +
        "\u7279\u6b8a\u952e\u201c0\u201d\uff1a\u4fdd\u5b58\u6e38\u620f&\u5de6\u8f6f\u952e: \u6e38\u620f\u83dc\u5355/\u786e\u5b9a&\u53f3\u8f6f\u952e: \u6253\u5f00\u80cc\u5305/\u8fd4\u56de. ";
    /* 下一页 */
    private static boolean hasNextPage = false;
    /* 上一页 */
    private static boolean hasPrevPage = false;
    /* 页行数 */
    private static short pageLineCount = 0;

    /* 欢迎界面计数器 */
    private static short introTicks = 0;

    /* 播放器 */
    private static Player midiPlayer;

    /* ----------- 动画状态 ----------- */
    /* 片头动画当前步骤 */
    private static int creditStep = 0;
    /* 默认延迟 */
    private static int defaultDelay = 40;
    /* 片头动画各列的X位置 */
    private static int[] columnX = null;
    /* 片头动画各列的Y位置 */
    private static int columnY = 0;
    /* 纵向偏移数组 */
    private static int[] yOffsets = {16, 14, 5, 1, -3, -2, 2};
    /* 片头动画图片标记 */
    private static int[] imageIds = {18, 15, -2, 0};
    /* 片头动画脚本：每步三列的(图片, 偏移)及延迟 */
    private static int[][] animScript = {
        {2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], defaultDelay}, {2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], 800},
        {2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], defaultDelay}, {2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], defaultDelay, 2},
        {-1, imageIds[0], -1, imageIds[0], -1, imageIds[0], defaultDelay}, {-1, imageIds[0], 5, imageIds[0], -1, imageIds[0], defaultDelay},
        {-1, imageIds[0], 5, imageIds[1], -1, imageIds[0], defaultDelay}, {-1, imageIds[0], 5, imageIds[2], -1, imageIds[0], defaultDelay},
        {-1, imageIds[0], 5, imageIds[3], -1, imageIds[0], defaultDelay}, {-1, imageIds[0], 5, imageIds[0], -1, imageIds[0], defaultDelay},
        {-1, imageIds[0], 5, imageIds[1], 5, imageIds[0], defaultDelay, 1}, {-1, imageIds[0], 5, imageIds[2], 5, imageIds[1], defaultDelay},
        {5, imageIds[0], 5, imageIds[3], 5, imageIds[2], defaultDelay}, {5, imageIds[1], 5, imageIds[0], 5, imageIds[3], defaultDelay},
        {5, imageIds[2], 5, imageIds[1], 5, imageIds[0], defaultDelay}, {5, imageIds[3], 5, imageIds[2], 5, imageIds[1], defaultDelay},
        {5, imageIds[0], 5, imageIds[3], 5, imageIds[2], defaultDelay}, {5, imageIds[1], 5, imageIds[0], 5, imageIds[3], defaultDelay},
        {5, imageIds[2], 2, yOffsets[0], 5, imageIds[0], defaultDelay}, {5, imageIds[3], 2, yOffsets[1], 5, imageIds[1], defaultDelay},
        {5, imageIds[0], 2, yOffsets[2], 5, imageIds[2], defaultDelay}, {5, imageIds[1], 2, yOffsets[3], 5, imageIds[3], defaultDelay},
        {5, imageIds[2], 2, yOffsets[4], 5, imageIds[0], defaultDelay}, {5, imageIds[3], 2, yOffsets[5], 5, imageIds[1], defaultDelay},
        {3, yOffsets[0], 2, yOffsets[6], 5, imageIds[2], defaultDelay}, {3, yOffsets[1], 2, yOffsets[6], 5, imageIds[3], defaultDelay},
        {3, yOffsets[2], 2, yOffsets[6], 5, imageIds[0], defaultDelay}, {3, yOffsets[3], 2, yOffsets[6], 5, imageIds[1], defaultDelay},
        {3, yOffsets[4], 2, yOffsets[6], 5, imageIds[2], defaultDelay}, {3, yOffsets[5], 2, yOffsets[6], 5, imageIds[3], defaultDelay},
        {4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], defaultDelay}, {4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], defaultDelay},
        {4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], defaultDelay}, {4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000}
    };

    /* 状态常量定义 */
    private static final int SCREEN_SPLASH      = 0;
    private static final int SCREEN_SOUND       = 1;
    private static final int SCREEN_CREDITS     = 2;
    private static final int SCREEN_EXIT_DIALOG = 3;
    private static final int SCREEN_PROMO       = 4;
    private static final int SCREEN_EXIT_CONFIRM = 5;
    private static final int SCREEN_EXIT_SOFT    = 6;
    private static final int SCREEN_QUIT_OPTION  = 7;
    private static final int SCREEN_HELP        = 9;
    private static final int SCREEN_ABOUT       = 10;
    private static final int SCREEN_FRAMES      = 11;
    private static final int SCREEN_MENU        = 13;
    private static final int SCREEN_RETURN_ASK  = 14;
    private static final int SCREEN_PAUSE       = 15;
    private static final int SCREEN_NONE        = -1;

    /**
     * 创建游戏屏幕对象
     */
    public GameScreen() {
        backX = (short) (screenWidth - 5);
        softKeyY = (short) (screenHeight - 5);
        // With a 12-pixel character on the default 240-pixel width this gives 240 / 12 - 1 = 19
        // characters per line, one fewer than fit.
        charsPerLine = (short) (screenWidth / yesWidth - 1);
        // Four rows are held back for the title area and soft key row: with lineHeight 16 on a
        // 320-pixel height, (320 - 64) / 16 = 16 lines per page.
        linesPerPage = (short) ((screenHeight - 4 * lineHeight) / lineHeight);
        // Three animation columns around the middle; on a 240-pixel width they sit at x 67, 120
        // and 172.
        columnX = new int[] {
            (screenWidth >> 1) - 53,
            screenWidth >> 1,
            (screenWidth >> 1) + 52
        };
        // Top reference for the animation, 127 on a 320-pixel height; drawCredits adds 24 plus
        // each row's offset to it.
        columnY = (screenHeight >> 1) - 33;
    }

    /* 标记屏幕为活跃状态 */
    private static final void markActive() {
        active = true;
    }

    /* 判断屏幕是否活跃 */
    public static final boolean isActive() {
        // True from any setScreen to a visible state until SCREEN_NONE is set.
        return active;
    }

    /* 切换屏幕状态 */
    public static final void setScreen(int state) {
        // Pause is an overlay. It sets paused, and if another screen is showing it returns here,
        // so that screen keeps its state and resources and carries on once handlePauseKey clears
        // paused. Only when nothing is showing does SCREEN_PAUSE become the state itself.
        if (state == SCREEN_PAUSE) {
            paused = true;
            if (screenState != SCREEN_NONE) {
                return;
            }
        }
        // Teardown runs before screenState changes. releaseImages depends on this order, because
        // its passSoundChoice call checks that screenState is still SCREEN_CREDITS.
        switch (screenState) {
            case SCREEN_CREDITS:
                releaseImages();
                break;
            case SCREEN_HELP:
            case SCREEN_ABOUT:
                clearText();
                break;
            case SCREEN_FRAMES:
                releaseFrames();
                break;
            case SCREEN_MENU:
                clearMenuLayout();
                break;
        }
        prevScreenState = screenState;
        screenState = state;
        // The key pressedKey holds when the switch happens is dropped, so the new screen does not
        // act on it in its first paint.
        clearKey();
        // Setup for the incoming state. States without a case here, such as the sound prompt and
        // the animation, reuse images loaded on entering SCREEN_SPLASH, so that state must have
        // come first.
        switch (screenState) {
            case SCREEN_SPLASH:
                loadImages();
                break;
            case SCREEN_PROMO:
                loadCenterImage();
                break;
            case SCREEN_HELP:
                paginate(storyText);
                break;
            case SCREEN_ABOUT:
                paginate(aboutText);
                break;
            case SCREEN_FRAMES:
                loadFrames();
                break;
            case SCREEN_MENU:
                layoutMenu();
                break;
            // SCREEN_NONE returns before markActive and leaves the screen inactive for isActive
            // callers.
            case SCREEN_NONE:
                markInactive();
                return;
        }
        markActive();
    }

    private static void openWebsite() {
        try {
            // Any exception from the platform request is ignored, so the exit path that follows
            // still runs.
            CMIDlet.instance.platformRequest("http://portal.example/go/channel");
        } catch (Exception e) {
        }
    }

    /**
     * paint calls this for SCREEN_EXIT_CONFIRM and SCREEN_EXIT_SOFT without waiting for a key.
     * Both set exitPending, so the page request is made and the application is then destroyed;
     * SCREEN_EXIT_CONFIRM closes the screen first.
     */
    private static void onExitConfirm() {
        switch (screenState) {
            case SCREEN_EXIT_CONFIRM:
                exitPending = true;
                setScreen(SCREEN_NONE);
                break;
            case SCREEN_EXIT_SOFT:
            case SCREEN_QUIT_OPTION:
                exitPending = true;
                break;
        }
        openWebsite();
        if (exitPending) {
            exitApp();
        }
    }

    private static void clearKey() {
        // -1 is the no-key value; pressedKey otherwise keeps its code across paints until
        // something clears it.
        pressedKey = -1;
    }

    private static boolean isKey(int k) {
        return pressedKey == k;
    }

    private static boolean isConfirmKey() {
        // Codes 5 and 6 both confirm; handleMenuKeys also accepts 53, the MIDP code of the number
        // 5 key.
        return pressedKey == 5 || pressedKey == 6;
    }

    public static final void setKey(int k) {
        // Negative codes are stored as their absolute value, so -6 matches the same checks as 6.
        // Only the latest key is kept.
        pressedKey = Math.abs(k);
    }

    /* 处理暂停界面按键 */
    private static void handlePauseKey() {
        // Resumes only on 5 or 53. passSoundChoice runs before paused is cleared. A standalone
        // pause screen is closed, while a pause over another screen leaves that screen in place.
        if (isKey(5) || isKey(53)) {
            clearKey();
            passSoundChoice();
            paused = false;
            if (screenState == SCREEN_PAUSE) {
                setScreen(SCREEN_NONE);
            }
        }
    }

    /* 绘制暂停界面 */
    private static void drawPause(Graphics g) {
        clearScreen(g);
        g.setColor(65535);
        g.drawString(pauseTexts[0], screenWidth >> 1, (screenHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(pauseTexts[1], screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
    }

    /* 处理退出相关按键 */
    private static void handleExitKeys() {
        // Shared by SCREEN_EXIT_DIALOG and SCREEN_QUIT_OPTION: key 6 closes the screen and key 7
        // moves to SCREEN_PROMO.
        if (isKey(6)) {
            setScreen(SCREEN_NONE);
            clearKey();
        } else if (isKey(7)) {
            setScreen(SCREEN_PROMO);
            clearKey();
        }
    }

    /* 处理确认相关按键 */
    private static void handleConfirmKeys() {
        // Key 6 closes this screen and passes state 2 to GameMain; key 7 goes back to the menu,
        // whose layout setScreen rebuilds. setScreen also clears the key in both cases.
        if (isKey(6)) {
            setScreen(SCREEN_NONE);
            GameMain.setState((byte) 2);
        } else if (isKey(7)) {
            setScreen(SCREEN_MENU);
        }
    }

    /* 绘制返回主菜单提示 */
    private static void drawReturnPrompt(Graphics g) {
        clearScreen(g);
        g.setColor(16777215);
        // The question sits just above the center, and the two answer labels go to the left and
        // right soft key corners.
        g.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u662f", 5, softKeyY, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u5426", backX, softKeyY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /* 布局菜单项 */
    private static void layoutMenu() {
        // One slot beyond the items holds the screen height.
        menuY = new short[menuItems.length + 1];
        menuY[menuItems.length] = (short) screenHeight;
        // Centers the list. For an odd count it first moves up half a row so the middle item
        // straddles the center, then up one row per pair. With three items and lineHeight 16: 160
        // - 8 - 16 = 136, so rows land at 136, 152 and 168.
        int startY = screenHeight >> 1;
        if (menuItems.length % 2 == 1) {
            startY -= lineHeight / 2;
        }
        startY -= menuItems.length / 2 * lineHeight;
        for (int i = 0; i < menuItems.length; i++) {
            menuY[i] = (short) (startY + lineHeight * i);
        }
    }

    /* 绘制菜单 */
    private static void drawMenu(Graphics g) {
        // All items are drawn white, then the selected one is drawn again in red on top. menuY
        // must exist, which setScreen ensures by running layoutMenu on entering SCREEN_MENU.
        clearScreen(g);
        g.setColor(16777215);
        for (int i = 0; i < menuItems.length; i++) {
            g.drawString(menuItems[i], screenWidth >> 1, menuY[i], Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(16711680);
        g.drawString(menuItems[menuIndex], screenWidth >> 1, menuY[menuIndex], Graphics.TOP | Graphics.HCENTER);
    }

    /* 处理菜单按键 */
    private static void handleMenuKeys() {
        // Keys 3, 1, 52 and 50 move the selection back, wrapping from 0 to 2; keys 4, 2, 54 and 56
        // move it forward, wrapping from 2 to 0. menuIndex is never reset, so the menu reopens on
        // the last selection.
        if (isKey(3) || isKey(1) || isKey(52) || isKey(50)) {
            // Clearing the key makes one press move one step; otherwise the still-held code would
            // move the selection on every paint.
            clearKey();
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = (byte) (menuItems.length - 1);
            }
        } else if (isKey(4) || isKey(2) || isKey(54) || isKey(56)) {
            clearKey();
            menuIndex++;
            if (menuIndex > menuItems.length - 1) {
                menuIndex = 0;
            }
        }
        // Item 0 closes the menu, item 1 opens help, which returns here through prevScreenState,
        // and item 2 asks before going back to the main menu.
        if (isConfirmKey() || isKey(53)) {
            switch (menuIndex) {
                case 0:
                    setScreen(SCREEN_NONE);
                    return;
                case 1:
                    setScreen(SCREEN_HELP);
                    return;
                case 2:
                    setScreen(SCREEN_RETURN_ASK);
                    return;
            }
        }
    }

    /* 清除菜单布局 */
    private static void clearMenuLayout() {
        menuY = null;
    }

    /* 绘制退出确认对话框 */
    private static void drawExitDialog(Graphics g) {
        clearScreen(g);
        g.setColor(16777215);
        // The question uses GameUtil's outlined text; the first answer label goes to the right
        // corner in red and the second to the left corner in green.
        GameUtil.drawOutlinedText(g, "\u662f\u5426\u786e\u5b9a\u9000\u51fa\uff1f", screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.TOP | Graphics.HCENTER, 16777215, 6961408);
        g.setColor(16711680);
        g.drawString("\u662f", backX, softKeyY, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(65280);
        g.drawString("\u5426", 5, softKeyY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /* 加载中心图片 */
    private static void loadCenterImage() {
        // lastImagePath is read on entry, so it must be set before SCREEN_PROMO is chosen.
        centerImage = loadImage(lastImagePath);
    }

    /* 处理推广界面按键 */
    private static void handlePromoKeys() {
        // Key 6 requests the page and then exits; key 7 exits without the request. Either key
        // destroys the application.
        if (isKey(6)) {
            openWebsite();
            exitApp();
            return;
        }
        if (isKey(7)) {
            exitApp();
        }
    }

    /* 绘制推广界面 */
    private static void drawPromo(Graphics g) {
        clearScreen(g);
        g.drawImage(centerImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(16777215);
        // Lines are stacked around the center: with lineHeight 16 on a 320-pixel height, the first
        // line ends at 147, the second starts at 152 and the third at 152 + 16 - 3 = 165.
        g.drawString(promoLines[0], screenWidth >> 1, (screenHeight >> 1) - (lineHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(promoLines[1], screenWidth >> 1, (screenHeight >> 1) - (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
        g.drawString(promoLines[2], screenWidth >> 1, (screenHeight >> 1) - (lineHeight >> 1) + lineHeight - 3, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16711680);
        g.drawString("\u786e\u8ba4", 5, softKeyY, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(65280);
        g.drawString("\u9000\u51fa", backX, softKeyY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /* 绘制退出询问对话框 */
    private static void drawQuitPrompt(Graphics g) {
        clearScreen(g);
        g.setColor(16777215);
        // With lineHeight 16 on a 320-pixel height, the first line ends at 152 and the second
        // starts at 168, leaving one row of gap across the center.
        g.drawString(exitLabels[0], screenWidth >> 1, (screenHeight >> 1) - (lineHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(exitLabels[1], screenWidth >> 1, (screenHeight >> 1) + (lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
        g.setColor(16711680);
        g.drawString("\u662f", backX, softKeyY, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(65280);
        g.drawString("\u5426", 5, softKeyY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /* loadFrames 加载帧 */
    private static void loadFrames() {
        // Tries each path once and packs the images that load to the front: if only the second
        // fails, temp holds the first and third and frames gets length two.
        int idx = 0;
        int pos = 0;
        Image[] temp = new Image[3];
        while (pos < 3 && idx <= 2) {
            temp[pos] = loadImage(splashPaths[idx]);
            if (temp[pos] != null) {
                pos++;
            }
            idx++;
        }
        // frames is sized to the number loaded, and advanceFrames uses that length to limit which
        // thresholds switch frames.
        frames = new Image[pos];
        for (int i = 0; i < pos; i++) {
            frames[i] = temp[i];
        }
        currentFrame = frames[0];
    }

    /* advanceFrames 进入下一帧 */
    private static void advanceFrames() {
        // One tick per paint. The sequence ends once frameCounter passes the current frame's
        // threshold. With three frames, ticks 1 to 29 show frame 0, tick 30 switches to frame 1,
        // tick 60 to frame 2, and tick 91 exceeds 90 and closes the screen. With one frame it
        // closes at tick 31.
        frameCounter++;
        if (frameCounter > frameThresholds[frameIndex]) {
            setScreen(SCREEN_NONE);
            return;
        }
        // Only thresholds before the last frame switch frames, so with two frames the switch comes
        // at 30 and the end at tick 61.
        for (int i = 0; i < frames.length - 1; i++) {
            if (frameCounter == frameThresholds[i]) {
                currentFrame = frames[i + 1];
                frameIndex = (byte) (i + 1);
                break;
            }
        }
        if (frames[frameIndex] == null) {
            setScreen(SCREEN_NONE);
        }
    }

    /* 绘制帧 */
    private static void drawFrames(Graphics g) {
        clearScreen(g);
        g.drawImage(currentFrame, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    /* 释放帧 */
    private static void releaseFrames() {
        frames = null;
        currentFrame = null;
    }

    /* 清屏 */
    private static void clearScreen(Graphics g) {
        // Black fill over the full screen size.
        fillBackground(g, 0);
    }

    /**
     * 填充背景
     *
     * @param g Graphics
     * @param color int
     */
    public static final void fillBackground(Graphics g, int color) {
        // The color stays set to the given value for any drawing the caller does next.
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 文本分页
     *
     * @param s String
     */
    private static void paginate(String s) {
        // begin and end bound the next chunk in characters; begin is reset to 0 after each split
        // paragraph.
        int begin = 0;
        int end = 0;
        // Keeps the standard width so a doubled width lasts for one paragraph only.
        short normalChars = charsPerLine;
        pageIndex = 0;
        Vector lines = new Vector();
        int tailTaken = 0;
        // Each pass takes one paragraph: the text up to the next '&' is cut off, and s keeps the
        // rest. When no '&' is left, tailTaken lets the remaining tail be split once; the next pass
        // then builds the pages and returns.
        do {
            int idx = s.indexOf('&');
            // Undoes any doubled width left by the previous paragraph. normalChars holds the normal
            // width.
            charsPerLine = normalChars;
            String paragraph;
            // The text after the last '&' is handled once as a paragraph; the pass after that
            // finds tailTaken set and builds the pages.
            if (idx < 0) {
                if (tailTaken == 0) {
                    paragraph = s;
                    tailTaken = 1;
                } else {
                    int size;
                    // The page count is lines over linesPerPage, rounded up: 40 lines at 16 per
                    // page gives 2 plus a remainder of 8, so 3 pages with 8 lines on the last.
                    pageCount = (short) ((size = lines.size()) / linesPerPage);
                    lastPageRemainder = (short) (size % linesPerPage);
                    if (lastPageRemainder > 0) { ++pageCount; }
                    pageLines = null;
                    // Slots after the last line of the final page stay null; pageLineCount keeps
                    // drawTextPage from reading them.
                    pageLines = new String[pageCount][linesPerPage];
                    int lineIndex = 0;
                    // Lines fill the pages in order, one page at a time.
                    for (int m = 0; m < pageCount; m++) {
                        for (int n = 0; n < linesPerPage; n++) {
                            if (lineIndex < size) pageLines[m][n] = (String)lines.elementAt(lineIndex++);
                        }
                    }
                    // A single page gets no arrows and shows only its real line count. Otherwise
                    // the view starts on a full first page with only the forward arrow.
                    if (pageCount < 2) {
                        hasNextPage = hasPrevPage = false;
                        updatePageLineCount();
                        return;
                    }
                    hasNextPage = true;
                    hasPrevPage = false;
                    pageLineCount = linesPerPage;
                    return;
                }
            } else {
                paragraph = s.substring(0, idx);
                s = s.substring(idx + 1);
            }
            int len = paragraph.length();
            // 含 '@' 或 '-' 的段落本段使用双倍行宽
            if (paragraph.indexOf('@') > 0 || paragraph.indexOf('-') > 0) {
                normalChars = charsPerLine;
                charsPerLine = (short) (2 * charsPerLine);
            }
            // Lines are cut by character count, not pixel width. An empty paragraph, as from two
            // '&' in a row, becomes a blank line.
            if (len <= charsPerLine) {
                lines.addElement(paragraph);
            } else {
                // Cuts fixed chunks of charsPerLine, clamping end to len for the last piece: a
                // 45-character paragraph at 19 per line yields [0,19), [19,38) and [38,45).
                end = charsPerLine;
                do {
                    lines.addElement(paragraph.substring(begin, end));
                    end += charsPerLine;
                    begin += charsPerLine;
                    if (end > len) end = len;
                } while (begin < len);
                begin = 0;
            }
        } while (true);
    }

    /**
     * Line count of the final page: the remainder if that page is partial, otherwise a full page.
     */
    private static void updatePageLineCount() {
        if (lastPageRemainder > 0) {
            pageLineCount = lastPageRemainder;
            return;
        }
        pageLineCount = linesPerPage;
    }

    private static void handleTextKeys() {
        // Back returns to the menu when the previous screen was SCREEN_MENU; otherwise it closes
        // the screen.
        if (isKey(7)) {
            if (prevScreenState == SCREEN_MENU) {
                setScreen(SCREEN_MENU);
                return;
            }
            setScreen(SCREEN_NONE);
            return;
        }
        // Single-page text ignores the paging keys, and only back works.
        if (pageCount < 2) return;
        // Forward keys. With 3 pages, pressing on page 0 shows page 1 with both arrows and full
        // lines. The next press reaches page 2, which is clamped as the last page, loses the
        // forward arrow and shows only its remainder lines.
        if (isKey(4) || isKey(2) || isKey(54) || isKey(56)) {
            pageIndex++;
            if (pageIndex >= pageCount - 1) {
                hasNextPage = false;
                hasPrevPage = true;
                pageIndex = (short) (pageCount - 1);
                updatePageLineCount();
            } else {
                hasNextPage = true;
                hasPrevPage = true;
                pageLineCount = linesPerPage;
            }
            // The key is cleared after each turn, so one press moves one page rather than one page
            // per paint.
            clearKey();
        } else if (isKey(3) || isKey(1) || isKey(52) || isKey(50)) {
            // Backward keys clamp at page 0, where only the forward arrow remains. Every page
            // before the last is full, so pageLineCount goes back to linesPerPage.
            pageIndex--;
            if (pageIndex <= 0) {
                hasNextPage = true;
                hasPrevPage = false;
                pageIndex = 0;
                pageLineCount = linesPerPage;
            } else {
                hasNextPage = true;
                hasPrevPage = true;
                pageLineCount = linesPerPage;
            }
            clearKey();
        }
    }

    /**
     * Draws the title at the top, the current page's lines from the third row down, the paging
     * arrows and back label at the bottom, and then a border. Each arrow is drawn twice, one pixel
     * apart, to thicken it.
     */
    private static void drawTextPage(Graphics g, String s) {
        clearScreen(g);
        g.setColor(16763904);
        g.drawString(s, screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16764023);
        for (int i = 0; i < pageLineCount; i++) {
            // Row i sits at lineHeight * (2 + i), so with lineHeight 16 the first line starts at y
            // 32.
            g.drawString(pageLines[pageIndex][i], screenWidth >> 1, lineHeight * (2 + i), Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(16777215);
        if (hasNextPage) {
            g.drawString(">>", (screenWidth >> 1) + yesWidth, softKeyY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(">>", (screenWidth >> 1) + yesWidth + 1, softKeyY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (hasPrevPage) {
            g.drawString("<<", (screenWidth >> 1) - yesWidth, softKeyY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("<<", (screenWidth >> 1) - yesWidth - 1, softKeyY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setColor(16763904);
        g.drawString("\u8fd4\u56de", backX, softKeyY, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(4211247);
        g.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
    }

    private static void clearText() {
        // pageCount and pageIndex are left as they are; paginate resets pageIndex and recomputes
        // pageCount for the next text screen.
        pageLines = null;
        hasNextPage = false;
        hasPrevPage = false;
    }

    public static final void paint(Graphics g) {
        g.setFont(font);
        // Pause takes priority. While paused, no state handler runs, so the timers and animations
        // of the screen underneath stand still.
        if (paused) {
            handlePauseKey();
            drawPause(g);
            return;
        }
        // Each case runs its key handler or timer first and draws only if the state is unchanged.
        // A transition may have released the images, text or menu layout the drawer reads, and the
        // new state is drawn on the next call.
        switch (screenState) {
            case SCREEN_SPLASH:
                tickIntro();
                if (screenState == SCREEN_SPLASH) {
                    drawLogo(g);
                }
                break;
            case SCREEN_SOUND:
                handleSoundKeys();
                if (screenState == SCREEN_SOUND) {
                    drawSoundPrompt(g);
                }
                break;
            case SCREEN_CREDITS:
                tickCredits();
                if (screenState == SCREEN_CREDITS) {
                    drawCredits(g);
                }
                break;
            case SCREEN_EXIT_DIALOG:
                handleExitKeys();
                if (screenState == SCREEN_EXIT_DIALOG) {
                    drawExitDialog(g);
                }
                break;
            case SCREEN_PROMO:
                handlePromoKeys();
                if (screenState == SCREEN_PROMO) {
                    drawPromo(g);
                }
                break;
            // The exit states draw nothing; onExitConfirm acts at once on their first paint.
            case SCREEN_EXIT_CONFIRM:
            case SCREEN_EXIT_SOFT:
                onExitConfirm();
                break;
            case SCREEN_QUIT_OPTION:
                handleExitKeys();
                if (screenState == SCREEN_QUIT_OPTION) {
                    drawQuitPrompt(g);
                }
                break;
            case SCREEN_HELP:
                handleTextKeys();
                if (SCREEN_HELP == screenState) {
                    drawTextPage(g, "\u5e2e\u52a9");
                }
                break;
            case SCREEN_ABOUT:
                handleTextKeys();
                if (screenState == SCREEN_ABOUT) {
                    drawTextPage(g, "\u5173\u4e8e");
                }
                break;
            case SCREEN_FRAMES:
                advanceFrames();
                if (screenState == SCREEN_FRAMES) {
                    drawFrames(g);
                }
                break;
            case SCREEN_MENU:
                handleMenuKeys();
                if (screenState == SCREEN_MENU) {
                    drawMenu(g);
                }
                break;
            case SCREEN_RETURN_ASK:
                handleConfirmKeys();
                if (screenState == SCREEN_RETURN_ASK) {
                    drawReturnPrompt(g);
                }
        }
    }

    /**
     * Returns null on any load failure, so callers get null for a missing image.
     */
    private static Image loadImage(String src) {
        try {
            return Image.createImage(src);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads every asset for the splash, the sound prompt and the animation at once, including
     * logo0 to logo5, and prepares the music. They stay loaded until releaseImages runs on leaving
     * SCREEN_CREDITS.
     */
    private static void loadImages() {
        logoImage = loadImage("/bin/gameLogo.png");
        handImage = loadImage("/bin/hand.png");
        bgImage = loadImage("/bin/bg.png");
        logoImages = new Image[6];
        for (int i = 0; i < 6; i++) {
            logoImages[i] = loadImage("/bin/logo" + i + ".png");
        }
        logo51Image = loadImage("/bin/logo51.png");
        logo52Image = loadImage("/bin/logo52.png");
        soundPrompt = loadImage("/bin/soundAsk.png");
        startMusic();
    }

    private static void tickIntro() {
        // Post-increment: calls 1 to 31 see 0 to 30 and keep the logo. Call 32 sees 31 and
        // switches to the sound prompt, so the logo is drawn 31 times.
        if (introTicks++ > 30) {
            setScreen(SCREEN_SOUND);
        }
    }

    private static void drawLogo(Graphics g) {
        clearScreen(g);
        g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 2, Graphics.VCENTER | Graphics.HCENTER);
        // On 320 pixels the hand image is centered at 160 + 32 = 192, a little below the middle,
        // while the logo sits at a quarter of the height.
        g.drawImage(handImage, screenWidth >> 1, (screenHeight >> 1) + (screenHeight >> 1) / 5, Graphics.VCENTER | Graphics.HCENTER);
    }

    private static void startMusic() {
        try {
            // The resource stream is opened through a String's class. The player is realized, its
            // volume set to 60 when a VolumeControl exists, and prefetched but not started;
            // toggleMusic starts it later. Any failure is ignored and leaves the game silent.
            midiPlayer = Manager.createPlayer("\u662f".getClass().getResourceAsStream("/bin/gp.mid"), "audio/midi");
            midiPlayer.realize();
            VolumeControl vc;
            if ((vc = (VolumeControl) midiPlayer.getControl("VolumeControl")) != null) {
                vc.setLevel(60);
            }
            midiPlayer.prefetch();
        } catch (Exception e) {
        }
    }

    private static void toggleMusic() {
        try {
            // Called once, when the animation begins. With sound on, it starts the prefetched
            // player if there is one; otherwise it closes the player and drops it. Exceptions are
            // ignored.
            if (soundOn) {
                if (midiPlayer != null) {
                    midiPlayer.start();
                }
            } else {
                midiPlayer.close();
                midiPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    private static void handleSoundKeys() {
        // Key 6 turns sound on and key 7 turns it off. Both go on to the animation, where
        // toggleMusic applies the choice on the first step.
        if (isKey(6)) {
            soundOn = true;
            setScreen(SCREEN_CREDITS);
        } else if (isKey(7)) {
            soundOn = false;
            setScreen(SCREEN_CREDITS);
        }
    }

    private static void drawSoundPrompt(Graphics g) {
        clearScreen(g);
        g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 2, Graphics.VCENTER | Graphics.HCENTER);
        // Same logo and hand layout as drawLogo, with the prompt image anchored to the bottom
        // edge.
        g.drawImage(soundPrompt, screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(handImage, screenWidth >> 1, (screenHeight >> 1) + (screenHeight >> 1) / 5, Graphics.VCENTER | Graphics.HCENTER);
    }

    private static void tickCredits() {
        try {
            // Paces the animation by sleeping the painting thread for the current row's delay at
            // index 6: 40 ms for most rows, 800 and 1000 for two of them. After the last row the
            // screen closes and releases its images, and paint then skips drawing, so drawCredits
            // never indexes past the script.
            if (creditStep == 0) {
                toggleMusic();
            }
            Thread.sleep(animScript[creditStep][6]);
            ++creditStep;
            if (creditStep >= animScript.length) {
                setScreen(SCREEN_NONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void drawCredits(Graphics g) {
        clearScreen(g);
        g.drawImage(bgImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        // Each row holds three (selector, value) pairs, one per column. Selector -1 leaves the
        // column empty. Selectors 3 and 4 draw at the first or third column's x, whatever column
        // they are in. Selectors other than 5 draw logoImages[selector] with the value as a y
        // offset below columnY + 24.
        for (int i = 0; i < 3; i++) {
            if (animScript[creditStep][i * 2] != -1) {
                int x = columnX[i];
                if (animScript[creditStep][i * 2] == 3) {
                    x = columnX[0];
                } else if (animScript[creditStep][i * 2] == 4) {
                    x = columnX[2];
                }
                if (animScript[creditStep][i * 2] == 5) {
                    int[] offsetX = {0,-1,-1};
                    // For selector 5 the value is a tag. imageIds[0] draws logo51Image and
                    // imageIds[2] draws logo52Image at columnY, one pixel left in columns 1 and 2.
                    // imageIds[1] draws logoImages[5] at the base height, and imageIds[3] draws
                    // nothing.
                    if (animScript[creditStep][i * 2 + 1] == imageIds[0]) {
                        g.drawImage(logo51Image, x + offsetX[i], columnY, Graphics.TOP | Graphics.HCENTER);
                    } else if (animScript[creditStep][i * 2 + 1] == imageIds[1]) {
                        g.drawImage(logoImages[animScript[creditStep][i * 2]], x, columnY + 24, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (animScript[creditStep][i * 2 + 1] == imageIds[2]) {
                        g.drawImage(logo52Image, x + offsetX[i], columnY, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // First row on a 240x320 screen: logoImages 2, 0 and 1 at x 67, 120 and 172,
                    // each centered at y 2 + 127 + 24 = 153.
                    g.drawImage(logoImages[animScript[creditStep][i * 2]], x, animScript[creditStep][i * 2 + 1] + columnY + 24, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /* markInactive 标记为非活动状态 */
    private static void markInactive() {
        active = false;
    }

    /**
     * 声音开启且处于片头动画时，设置主程序的音乐标志
     */
    public static final void passSoundChoice() {
        // Reached from handlePauseKey and from releaseImages during setScreen's teardown, before
        // screenState moves on from the animation.
        if (soundOn && screenState == SCREEN_CREDITS) {
            GameMain.soundOn = true;
        }
    }

    /**
     * Drops the splash, prompt and animation images and the player reference. passSoundChoice is
     * called while screenState is still SCREEN_CREDITS, so the sound choice reaches GameMain when
     * the animation ends.
     */
    private static void releaseImages() {
        logoImage = null;
        handImage = null;
        passSoundChoice();
        soundPrompt = null;
        midiPlayer = null;
        bgImage = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
    }

    private static void exitApp() {
        // Tells the MIDlet framework the application is finished; this class does no cleanup
        // first.
        CMIDlet.instance.notifyDestroyed();
    }
}
