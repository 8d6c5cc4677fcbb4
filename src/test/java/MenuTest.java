/*
 * Drives the main menu through its items and the help screen's paging, reading GameScreen's
 * private static fields by reflection to see which screen and page are showing. choose forces the
 * menu back to its start before each selection, so every call moves down from the first item
 * regardless of where the previous one ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenuTest {
    private static Field field(String name) throws Exception {
        // Declared fields include private ones; setAccessible opens them, and get(null) works
        // because the fields read are static.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int screen(String name) throws Exception {
        // Going through Number lets the field be byte, short or int.
        return ((Number)field(name).get(null)).intValue();
    }

    /** Moves the main menu's selection to item i and confirms it. */
    private static void choose(int i) throws Exception {
        // Clears any open screen and forces state 2 so the presses below act on the main menu.
        GameScreen.setScreen(-1);
        GameMain.setState((byte)2);
        for (int k = 0; k < i; ++k) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    @Test
    public void menuItemsReachTheirScreensAndComeBack() throws Throwable {
        if (Emulator.forward(this, "menuItemsReachTheirScreensAndComeBack")) return;
        Emulator.game();
        choose(2);
        assertEquals(10, screen("screenState"));
        Emulator.press(-7);
        assertFalse(GameScreen.isActive());
        assertEquals(2, GameMain.gameState);
        choose(3);
        assertEquals(9, screen("screenState"));
        Emulator.press(-7);
        assertFalse(GameScreen.isActive());
        // continue with nothing saved stays on the menu
        choose(1);
        assertEquals(2, GameMain.gameState);
        assertFalse(GameScreen.isActive());
        // exit asks first: "no" returns, "yes" leads to the promotion screen
        choose(4);
        assertEquals(3, screen("screenState"));
        Emulator.press(-6);
        assertFalse(GameScreen.isActive());
        choose(4);
        Emulator.press(-7);
        assertEquals(4, screen("screenState"));
        // Item 0 starts a game: play state 4 on floor 0.
        choose(0);
        assertEquals(4, GameMain.gameState);
        assertEquals(0, GameMain.currentMap);
    }

    @Test
    public void helpTurnsPagesAndStopsAtTheEnds() throws Throwable {
        if (Emulator.forward(this, "helpTurnsPagesAndStopsAtTheEnds")) return;
        Emulator.game();
        // this device's font fits the story on one page; a smaller page makes it turn
        field("linesPerPage").setShort(null, (short)5);
        choose(3);
        int pages = screen("pageCount");
        assertTrue(pages > 2);
        // Going back from the first page keeps index 0.
        Emulator.press(-3);
        assertEquals(0, screen("pageIndex"));
        // Two presses beyond the page count check that paging stops at pages - 1.
        for (int i = 0; i < pages + 2; ++i) {
            Emulator.press(-4);
        }
        assertEquals(pages - 1, screen("pageIndex"));
        Emulator.press(-3);
        assertEquals(pages - 2, screen("pageIndex"));
        Emulator.press(-7);
        assertFalse(GameScreen.isActive());
    }
}
