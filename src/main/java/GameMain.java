/*
 * Runs the game on its own thread: each pass of run calls tick, asks for a repaint, waits for
 * paint to finish, then sleeps out the rest of about 50 ms. tick and paint both branch on the
 * static gameState, and setState releases the panel of the old state before setting up the new
 * one. Each floor becomes the objects array, with enterFloor putting the player in slot 0 and one
 * sprite per map line after it; collectActive rebuilds the y-sorted activeIndices after every play
 * update. Leaving a floor stores its remaining sprites in GameStorage.blobCache by slot, and
 * entering it again restores them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The game: one frame about every 50 ms reads the keys, updates the current state and repaints.
 * gameState is one of 0 front end, 2 main menu, 4 play, 5 game over, 6 item panel, 7 monster
 * manual, 9 floor fly, 17 shop, 18 SMS order, 23 battle. While GameScreen is active it takes the
 * keys and the painting. A floor's sprites live in objects (the player first), activeIndices lists
 * those in play in y order.
 */
public final class GameMain extends Canvas implements Runnable {
    public static PlayerSprite player;
    public static Sprite[] objects = new Sprite[0];
    /**
     * Slot numbers into objects in ascending data[9] order; only the first objectCount are valid,
     * and collectActive rebuilds both together.
     */
    public static byte[] activeIndices = new byte[0];
    public static int objectCount;
    /**
     * Column 3 of each types row, indexed by type id.
     */
    public static byte[] typeFlags;
    /**
     * -1 means no floor is loaded; saveMapState ignores negative maps, and newGame resets to -1
     * before entering floor 0.
     */
    public static int currentMap = -1;
    public static int previousMap = -1;
    public static int progress;
    public static byte gameState;
    public static byte backScene = 4;
    public static int gameMode = 1;
    public static boolean cheatMode = false;
    public static boolean soundOn;
    public static Image font;
    public static Image digitImage;
    public static Image iconImage;
    public static String[] floorCaptions = { "\u7b2c\u4e00\u5c42", "\u7b2c\u4e8c\u5c42", "\u7b2c\u4e09\u5c42" };
    public static int captionIndex;
    public static DirectGraphics directGraphics;
    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static PartyPanel partyPanel;
    public static byte emptyCellValue = 0;
    public static boolean requestState17;
    public static boolean requestState18;
    public static boolean requestReady;
    public static boolean floatTextShowing;
    public static String aboutText = "\u7248\u672c 1.0&\u4e00\u5ea7\u4e09\u5c42\u7684\u5854\uff0c\u5e26\u7740\u94a5\u5319\u3001\u9053\u5177\u4e0e\u602a\u7269\u3002&\u6570\u636e\u4e0e\u56fe\u7247\u5747\u4e3a\u5360\u4f4d\u3002";
    public static short[] variables = new short[32];
    public static short[] switches = new short[32];
    public static short[] counters = new short[32];
    public static Vector groups = new Vector();
    public static byte[] variableScopes = new byte[32];

    /** Rows of /bin/types.txt by type id: id, class, container, flags, typeId, then slot=value pairs. */
    private static int[][] types;
    /** Rows of /bin/monsters.txt by kind: the values of data[16..25]. */
    private static int[][] monsters;
    /**
     * Cell centre of the floor's start marker, written by createSprite and read by newGame to
     * place the player.
     */
    private static short startX;
    private static short startY;
    private static byte menuIndex;
    /**
     * Painted frames left in the arrival fade; paintPlay counts it down and switches FadeEffect
     * off at zero.
     */
    private static int fadeTicks;
    /**
     * Loop flag polled by run; startApp sets it and destroyApp clears it.
     */
    boolean running;

    public GameMain() {
        this.setFullScreenMode(true);
        UiConstants.screenWidth = this.getWidth();
        UiConstants.screenHeight = this.getHeight();
        // Half the screen size, used as the centre point for layout.
        UiConstants.offsetX = UiConstants.screenWidth >> 1;
        UiConstants.offsetY = UiConstants.screenHeight >> 1;
        // Created only for what their constructors do; the references are not kept.
        new GameScreen();
        new SoundPlayer();
        new UiLayout();
        font = GameUtil.loadImage("number");
        digitImage = GameUtil.loadImage("digit");
        iconImage = GameUtil.loadImage("icon");
        try {
            // Both tables are parsed one int row per line; createSprite addresses types rows by
            // type id and monsters rows by monster kind.
            types = readTable("/bin/types.txt");
            monsters = readTable("/bin/monsters.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        typeFlags = new byte[types.length];
        for (int i = 0; i < types.length; ++i) {
            typeFlags[i] = (byte)types[i][3];
        }
        // 18 containers and 128 frame slots; 128 matches the frame limit the build tool checks for
        // sprite.bin.
        SceneLoader.sprite_containers = new Frame2[18];
        SceneLoader.frames = new Frame[128];
        // Requests every container, 0 through 17, in order.
        int[] wanted = new int[SceneLoader.sprite_containers.length];
        for (int i = 0; i < wanted.length; ++i) {
            wanted[i] = i;
        }
        SceneLoader.loadAllFrames("sprite.bin", wanted, SceneLoader.sprite_containers, SceneLoader.frames);
        // paintPlay sets this bank again before each frame's sprites are drawn.
        Frame2.setFrameBank(SceneLoader.frames);
        gameState = 0;
        // Screen 0 starts active, so tick returns early until it ends; the first tick after that
        // finds gameState 0, saves the config record and opens the menu.
        GameScreen.setScreen(0);
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            try {
                this.tick();
                this.repaint();
                // Waits for the pending paint, so the frame is painted before the next tick
                // starts.
                this.serviceRepaints();
            } catch (Throwable e) {
                // Catching Throwable keeps the loop running after a failing frame; that frame is
                // just skipped.
                e.printStackTrace();
            }
            try {
                // Sleeps out the rest of a 50 ms frame but at least 5 ms: 30 ms of work gives 20
                // ms of sleep, 70 ms of work gives 5.
                Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                // An interrupt ends the loop thread even while running is still true.
                return;
            }
        }
    }

    /** One frame of game logic; GameScreen's own logic runs in paint. */
    final void tick() {
        KeyInput.update();
        // While GameScreen is active, keyPressed hands keys to it and its logic runs inside paint,
        // so nothing here updates.
        if (GameScreen.isActive()) {
            return;
        }
        switch (gameState) {
            case 0:
                // the front end has ended: the sound choice is kept
                GameStorage.saveRecord("MT_RMS_CONFIG", 1);
                setState((byte)2);
                break;
            case 2:
                this.updateMenu();
                break;
            case 4:
                this.updatePlay();
                break;
            case 5:
                // Game over waits for any key, then returns to the menu.
                if (KeyInput.isAnyPressed()) {
                    KeyInput.resetState();
                    setState((byte)2);
                }
                break;
            case 6:
                ItemPanel.handleInput();
                break;
            case 7:
                PartyPanel.handleInput();
                break;
            case 9:
                MenuView.handleInput();
                break;
            case 17:
                ShopScreen.update();
                break;
            case 23:
                BattleManager.update();
                break;
        }
        // A pointer press counts for one tick only; -1 means none.
        pointerX = pointerY = -1;
    }

    public static final void setState(byte state) {
        // Only states 6, 7 and 9 hold panels that are released on leaving them.
        switch (gameState) {
            case 6:
                ItemPanel.release();
                break;
            case 7:
                PartyPanel.release();
                break;
            case 9:
                MenuView.release();
                break;
        }
        byte previous = gameState;
        gameState = state;
        // Clears held keys so the press that caused the change is not acted on again by the new
        // state.
        KeyInput.resetState();
        switch (state) {
            case 2:
                menuIndex = 0;
                SoundPlayer.stopAll();
                break;
            case 4:
                // Returning to play from battle levels the player up only when the enemy was
                // defeated.
                if (previous == 23 && BattleManager.enemyDefeated) {
                    player.levelUp();
                }
                break;
            case 6:
                ItemPanel.init();
                break;
            case 7:
                partyPanel = new PartyPanel();
                PartyPanel.setupParty();
                break;
            case 9:
                MenuView.init();
                break;
            case 18:
                // Shows the SMS order canvas in place of the game, giving it the displayable that
                // was current and PayCallback as its listener.
                Display display = Display.getDisplay(CMIDlet.instance);
                SmsOrderCanvas order = new SmsOrderCanvas(CMIDlet.instance, display.getCurrent(), "101", "102", "01", "003", 4, "\u5b8c\u6574\u7248", "\u5168\u90e8\u697c\u5c42", "010-00000000");
                order.listener = new PayCallback();
                display.setCurrent(order);
                break;
            case 23:
                BattleManager.resetBattle();
                break;
        }
    }

    private void updateMenu() {
        if (KeyInput.isKeyPressed(1)) {
            // Moves back with wrap-around: with five items, index 0 becomes (0 + 5 - 1) % 5 = 4.
            menuIndex = (byte)((menuIndex + UiConstants.menuItems.length - 1) % UiConstants.menuItems.length);
        } else if (KeyInput.isKeyPressed(2)) {
            menuIndex = (byte)((menuIndex + 1) % UiConstants.menuItems.length);
        } else if (KeyInput.isKeyPressed(16384)) {
            // Entries 0 and 1 start or continue a game, and a false result from continueGame
            // leaves the menu as it is; 2 to 4 open GameScreen screens 10, 9 and 3.
            switch (menuIndex) {
                case 0:
                    newGame();
                    break;
                case 1:
                    continueGame();
                    break;
                case 2:
                    GameScreen.setScreen(10);
                    break;
                case 3:
                    GameScreen.setScreen(9);
                    break;
                case 4:
                    GameScreen.setScreen(3);
                    break;
            }
        }
    }

    public static final void newGame() {
        BattleManager.levelIndex = 0;
        GameStorage.blobCache.clear();
        switches = new short[32];
        MenuView.total = 1;
        progress = 0;
        player = new PlayerSprite();
        // 26 data slots as for floor sprites, with the same defaults createSprite gives: slots 10
        // to 13 at 8 and facing slot 15 at 3, the facing updatePlay probes as +16 in y.
        player.data = new short[26];
        player.data[1] = 1;
        player.data[10] = player.data[11] = player.data[12] = player.data[13] = 8;
        player.data[15] = 3;
        player.init();
        // With currentMap at -1, enterFloor records previousMap as -1.
        currentMap = -1;
        enterFloor(0);
        // startX and startY were just set by the start-marker line of floor 0.
        player.setPosition(startX, startY);
        setState((byte)4);
    }

    /** Loads the three saved records and enters the saved floor; with nothing saved the menu stays. */
    public static final boolean continueGame() {
        // Role and game records must both load, in that order; the config record's result is
        // ignored.
        if (!GameStorage.hasSavedRole() || !GameStorage.loadRecord("MT_RMS_ROLE", 1) || !GameStorage.loadRecord("MT_RMS_GAME", 1)) {
            return false;
        }
        GameStorage.loadRecord("MT_RMS_CONFIG", 1);
        player = GameStorage.roleState;
        player.refresh();
        // currentMap is taken as the saved floor, then reset so enterFloor sees no previous floor.
        int floor = currentMap;
        currentMap = -1;
        enterFloor(floor);
        setState((byte)4);
        return true;
    }

    /** Leaves the floor for level, arriving on the cell centre (x, y) facing facing. */
    public static final void spawnEffect(int level, short x, short y, int facing, boolean fade) {
        // the purchase gate: floors 0 and 1 are free
        if (level >= 2 && Stats.get(Stats.payCount) <= 0) {
            // A blocked move only raises requestState18; the player stays where it is and nothing
            // is saved.
            requestState18 = true;
            return;
        }
        // Saves the current floor before enterFloor replaces objects.
        saveMapState(currentMap);
        enterFloor(level);
        player.setPosition(x, y);
        // Both the turned sprite and the stored direction get the new facing.
        player.turn(facing);
        player.direction = (byte)facing;
        // arrive as at the end of a move, so the walk stops on the arrival cell
        player.setState((short)3);
        // MenuView.total counts floors reached: arriving on level 2 makes it at least 3.
        if (MenuView.total < level + 1) {
            MenuView.total = level + 1;
        }
        if (fade) {
            captionIndex = level;
            FadeEffect.start((byte)0, 1000);
            // 21 frames at about 50 ms each roughly matches the 1000 ms given to the fade;
            // paintPlay counts them down.
            fadeTicks = 21;
        }
        // Arriving from the floor fly state returns to play.
        if (gameState == 9) {
            setState((byte)4);
        }
    }

    private static void enterFloor(int level) {
        Vector lines = null;
        try {
            // If loading fails nothing changes: currentMap and objects keep the old floor.
            lines = GameMap.load(level);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        previousMap = currentMap;
        currentMap = level;
        // One slot more than map lines, since slot 0 is the player; map line i goes to slot i + 1,
        // which is how saved slot numbers find their sprite again.
        objects = new Sprite[lines.size() + 1];
        objects[0] = player;
        for (int i = 0; i < lines.size(); ++i) {
            objects[i + 1] = createSprite((int[])lines.elementAt(i));
        }
        // A floor visited before has a saved state, which decides which sprites survive.
        byte[] saved = (byte[])GameStorage.blobCache.get("floor" + level);
        if (saved != null) {
            restoreFloor(saved);
        }
        collectActive();
        Camera.setViewRect((short)0, (short)0, (short)UiConstants.screenWidth, (short)UiConstants.screenHeight);
        Camera.setBoundsRect(0, 0, GameMap.getMapWidth(), GameMap.getMapHeight());
        // Clears any camera target before following the player.
        Camera.setCamera(null, false);
        Camera.setTargetSprite(player, true);
        // Music wraps the floor number by musicCount: floor 4 with 3 tracks plays track 1.
        SoundPlayer.playMusic(currentMap % SoundPlayer.musicCount, -1);
    }

    /** A floor line is: type, column, row, then slot=value pairs; type 0 marks the player's start. */
    private static Sprite createSprite(int[] line) {
        // The type row supplies data[1] from its column 2, and its column 1 chooses the sprite
        // class below.
        int[] type = types[line[0]];
        short[] data = new short[26];
        data[0] = (short)line[0];
        data[1] = (short)type[2];
        // Cell centre: with 32 px tiles, column 3 gives 3 * 32 + 16 = 112.
        data[8] = (short)(line[1] * GameMap.getTileWidth() + (GameMap.getTileWidth() >> 1));
        data[9] = (short)(line[2] * GameMap.getTileHeight() + (GameMap.getTileHeight() >> 1));
        data[10] = data[11] = data[12] = data[13] = 8;
        data[15] = 3;
        // Type defaults start at column 5 as slot=value pairs, then the line's own pairs from
        // column 3 override them; a trailing unpaired value is ignored.
        for (int i = 5; i + 1 < type.length; i += 2) {
            data[type[i]] = (short)type[i + 1];
        }
        for (int i = 3; i + 1 < line.length; i += 2) {
            data[line[i]] = (short)line[i + 1];
        }
        Sprite sprite;
        switch (type[1]) {
            case 1:
                sprite = new LevelScreen();
                break;
            case 2:
                sprite = new KeyActor();
                break;
            case 3:
                sprite = new ScreenState();
                // This class copies data[18] into data[2].
                data[2] = data[18];
                break;
            case 4:
                sprite = new BattleScene();
                // Slots 17 to 25 come from columns 1 to 9 of the monster row chosen by data[16];
                // data[1] and data[2] then come from BattleManager for that kind.
                for (int i = 17; i < 26; ++i) {
                    data[i] = (short)monsters[data[16]][i - 16];
                }
                data[1] = (short)BattleManager.getSpriteIndex(data[16]);
                data[2] = (short)BattleManager.getSpriteAction(data[16]);
                break;
            case 5:
                sprite = new MonsterSprite();
                break;
            case 6:
                Camera camera = new Camera();
                camera.visible_flags = new byte[] { (byte)data[4], (byte)data[5], (byte)data[6], (byte)data[7] };
                sprite = camera;
                break;
            case 7:
                sprite = new ActionTimer(data[16]);
                break;
            // Class 0 or any unknown class is the start marker: it records the cell centre and
            // leaves a null slot in objects.
            default:
                startX = data[8];
                startY = data[9];
                return null;
        }
        // typeId comes from column 4 of the type row, and init runs only after data is attached.
        sprite.typeId = type[4];
        sprite.data = data;
        sprite.init();
        return sprite;
    }

    /** Keeps the floor sprites named in a saved state, with their saved data, and drops the rest. */
    private static void restoreFloor(byte[] saved) {
        boolean[] kept = new boolean[objects.length];
        // The player slot is always kept, whatever the save holds.
        kept[0] = true;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
            // A count, then a slot number and state per sprite, as saveMapState writes them.
            for (int n = in.readShort(); n > 0; --n) {
                int i = in.readShort();
                objects[i].readState(in);
                objects[i].refresh();
                kept[i] = true;
            }
        } catch (Exception e) {
            // On a read error, sprites restored so far are kept and all later ones are dropped.
            e.printStackTrace();
        }
        // Sprites missing from the save had already been removed when it was written, so they stay
        // gone.
        for (int i = 0; i < objects.length; ++i) {
            if (!kept[i]) {
                objects[i] = null;
            }
        }
    }

    /** Writes each floor sprite still in play into GameStorage.blobCache under the floor's name. */
    public static final void saveMapState(int map) {
        if (map < 0) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int n = 0;
            // Slot 0, the player, is not part of the floor state.
            for (int i = 1; i < objects.length; ++i) {
                if (objects[i] != null) {
                    ++n;
                }
            }
            // The count comes first because restoreFloor reads a count-prefixed list.
            out.writeShort(n);
            for (int i = 1; i < objects.length; ++i) {
                if (objects[i] != null) {
                    out.writeShort(i);
                    objects[i].writeState(out);
                }
            }
            GameStorage.blobCache.put("floor" + map, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops the sprites marked dying and lists the rest in y order. */
    private static void collectActive() {
        byte[] order = new byte[objects.length];
        int n = 0;
        for (int i = 0; i < objects.length; ++i) {
            // Dying sprites leave objects for good here, except the player.
            if (objects[i] != null && objects[i].hasFlag(Sprite.FLAG_DYING) && objects[i] != player) {
                objects[i] = null;
            }
            if (objects[i] != null) {
                // Insertion sort by y (data[9]), stable for equal y: slots with y 40, 20, 30 give
                // order 1, 2, 0, so sprites further down are updated and drawn later.
                int k = n++;
                while (k > 0 && objects[order[k - 1]].data[9] > objects[i].data[9]) {
                    order[k] = order[k - 1];
                    --k;
                }
                order[k] = (byte)i;
            }
        }
        activeIndices = order;
        objectCount = n;
    }

    private void updatePlay() {
        // Raised on every play frame.
        requestReady = true;
        // Keys that leave play: mask 4096 stops sound and opens screen 13, 8192 the item panel,
        // 1024 the party panel if item 8 is held, 2048 floor fly if item 9 is held.
        if (KeyInput.isKeyPressed(4096)) {
            SoundPlayer.stopAll();
            GameScreen.setScreen(13);
            return;
        }
        if (KeyInput.isKeyPressed(8192)) {
            setState((byte)6);
            return;
        }
        if (KeyInput.isKeyPressed(1024) && player.hasItem(8)) {
            setState((byte)7);
            return;
        }
        if (KeyInput.isKeyPressed(2048) && player.hasItem(9)) {
            setState((byte)9);
            return;
        }
        // Saving happens only when useItem(7) succeeds.
        if (KeyInput.isKeyPressed(16) && player.useItem(7)) {
            // the game record saves the floor's state itself
            GameStorage.saveRecord("MT_RMS_ROLE", 1);
            GameStorage.saveRecord("MT_RMS_GAME", 1);
            GameStorage.saveRecord("MT_RMS_CONFIG", 1);
            player.addFloatText(0, "\u6e38\u620f\u5df2\u4fdd\u5b58");
        }
        // With data[3] at 0, probes the cell 16 px ahead by facing (0 left, 1 right, 2 up, 3
        // down); a positive layer 1 value is a shop type, opened later through requestState17.
        if (KeyInput.isKeyPressed(16384) && player.data[3] == 0) {
            int facing = player.data[15];
            int x = player.data[8] + (facing == 0 ? -16 : facing == 1 ? 16 : 0);
            int y = player.data[9] + (facing == 2 ? -16 : facing == 3 ? 16 : 0);
            int shop = GameMap.getCell(1, x, y);
            if (shop > 0) {
                ShopScreen.shopType = shop;
                backScene = 4;
                ShopScreen.reset();
                requestState17 = true;
            }
        }
        Sprite[] floor = objects;
        // Stops once an update leaves play or changes floor and replaces objects, so slots of the
        // old floor are not updated.
        for (int i = 0; i < objectCount && gameState == 4 && objects == floor; ++i) {
            Sprite sprite = objects[activeIndices[i]];
            if (sprite != null && sprite.hasFlag(Sprite.FLAG_ACTIVE)) {
                sprite.update();
            }
        }
        // Only play and game over re-sort and move the camera; any other state set during the loop
        // skips this.
        if (gameState == 4 || gameState == 5) {
            collectActive();
            Camera.checkClampAndMove(false);
        }
    }

    protected final void paint(Graphics g) {
        // Refreshed each paint, since it wraps this call's Graphics.
        directGraphics = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, UiConstants.screenWidth, UiConstants.screenHeight);
        if (GameScreen.isActive()) {
            GameScreen.paint(g);
            return;
        }
        switch (gameState) {
            case 2:
                this.paintMenu(g);
                break;
            case 4:
            // These states draw the floor first, then their overlay on top.
            case 17:
            case 9:
            case 5:
                this.paintPlay(g);
                if (gameState == 17) {
                    ShopScreen.paint(g);
                } else if (gameState == 9) {
                    MenuView.paint(g);
                } else if (gameState == 5) {
                    GameUtil.drawMessageBanner(g, "\u6e38\u620f\u7ed3\u675f", 0xFF0000, 0xFFFFFF);
                }
                break;
            case 6:
                ItemPanel.render(g);
                break;
            case 7:
                PartyPanel.render(g);
                break;
            case 23:
                BattleManager.paint(g);
                break;
        }
    }

    private void paintMenu(Graphics g) {
        GameUtil.fillScreen(g, 0);
        g.setFont(UiConstants.boldFont);
        for (int i = 0; i < UiConstants.menuItems.length; ++i) {
            g.setColor(i == menuIndex ? 0xFF0000 : 0xFFFFFF);
            // Items sit 28 px apart from y 140, the selected one in red.
            g.drawString(UiConstants.menuItems[i], UiConstants.offsetX, 140 + i * 28, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintPlay(Graphics g) {
        int viewX = Camera.getViewX();
        int viewY = Camera.getViewY();
        GameUtil.fillScreen(g, 0);
        GameMap.draw(g, viewX, viewY);
        g.setFont(UiConstants.smallFont);
        Frame2.setFrameBank(SceneLoader.frames);
        // Drawn in activeIndices order, so sprites with greater y are drawn over those above them.
        for (int i = 0; i < objectCount; ++i) {
            Sprite sprite = objects[activeIndices[i]];
            if (sprite != null) {
                sprite.render(g, sprite.data[8] - viewX, sprite.data[9] - viewY);
            }
        }
        if (!PlayerSprite.synthesized) {
            player.drawFloatTexts(g, player.data[8] - viewX, player.data[9] - viewY);
        }
        ScreenState.drawTreasureHighlights(g);
        UiLayout.drawFlashEffect(g, -120, 161);
        UiLayout.drawBurstEffect(g);
        int[] s = player.stats;
        // Floor shown one-based, then player stats and counts of items 4, 5 and 6.
        String status = (currentMap + 1) + "F \u751f\u547d" + s[0] + " \u653b" + s[7] + " \u9632" + s[8] + " \u91d1" + s[5] + " \u7ecf" + s[2] + " \u94a5" + player.getItemCount(4) + "/" + player.getItemCount(5) + "/" + player.getItemCount(6);
        GameUtil.drawOutlinedText(g, status, 4, 4, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
        if (fadeTicks > 0) {
            FadeEffect.paint(g);
            if (--fadeTicks == 0) {
                FadeEffect.active = false;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (GameScreen.isActive()) {
            GameScreen.setKey(keyCode);
            return;
        }
        // Math.abs folds negative key codes before they map to a mask; the bit stays set until
        // keyReleased clears it.
        KeyInput.keyState |= KeyInput.keyCodeToMask(Math.abs(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        // Releases clear the bit even while GameScreen is active.
        KeyInput.keyState &= ~KeyInput.keyCodeToMask(Math.abs(keyCode));
    }

    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    protected final void hideNotify() {
        // Whenever the canvas is hidden, screen 15 becomes active.
        GameScreen.setScreen(15);
    }

    private static int[][] readTable(String path) throws Exception {
        // One int row per text line, parsed by GameMap.
        String[] lines = GameMap.readLines(path);
        int[][] table = new int[lines.length][];
        for (int i = 0; i < lines.length; ++i) {
            table[i] = GameMap.parseInts(lines[i]);
        }
        return table;
    }
}
