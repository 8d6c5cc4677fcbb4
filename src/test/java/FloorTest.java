import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloorTest {
    static void assertCell(int column, int row) {
        assertEquals(column * 16 + 8, GameMain.player.data[8]);
        assertEquals(row * 16 + 8, GameMain.player.data[9]);
    }

    @Test
    public void walkingIntoAWallStaysPut() throws Throwable {
        if (Emulator.forward(this, "walkingIntoAWallStaysPut")) return;
        Emulator.newGame();
        Emulator.place(6, 13, 3);
        Emulator.hold(-2, 30);
        assertCell(6, 14);
        Emulator.place(1, 13, 0);
        Emulator.hold(-3, 30);
        assertCell(1, 13);
    }

    @Test
    public void stairsChangeFloorAndArrivalCell() throws Throwable {
        if (Emulator.forward(this, "stairsChangeFloorAndArrivalCell")) return;
        Emulator.newGame();
        Emulator.place(6, 5, 2);
        Emulator.hold(-1, 10);
        assertEquals(1, GameMain.currentMap);
        assertCell(3, 10);
        assertEquals(2, MenuView.total);
        Emulator.hold(-2, 10);
        assertEquals(0, GameMain.currentMap);
        assertCell(6, 5);
    }

    @Test
    public void aFloorKeepsItsStateAcrossStairs() throws Throwable {
        if (Emulator.forward(this, "aFloorKeepsItsStateAcrossStairs")) return;
        Emulator.newGame();
        int sprites = GameMain.objectCount;
        // the monster manual lies at column 2, row 12
        Emulator.place(2, 11, 3);
        Emulator.hold(-2, 5);
        Emulator.press(-5);
        Emulator.frames(2);
        assertTrue(GameMain.player.hasItem(8));
        assertEquals(sprites - 1, GameMain.objectCount);
        Emulator.place(6, 5, 2);
        Emulator.hold(-1, 10);
        Emulator.hold(-2, 10);
        assertEquals(0, GameMain.currentMap);
        assertEquals(sprites - 1, GameMain.objectCount);
        for (int i = 0; i < GameMain.objectCount; ++i) {
            Sprite s = GameMain.objects[GameMain.activeIndices[i]];
            assertFalse(s instanceof ScreenState && s.data[18] == 8);
        }
    }

    @Test
    public void zonesSetTheirSwitchAndStopThePlayer() throws Throwable {
        if (Emulator.forward(this, "zonesSetTheirSwitchAndStopThePlayer")) return;
        Emulator.newGame();
        assertEquals(0, GameMain.switches[0]);
        // the camera zone at column 8, row 13
        Emulator.place(6, 13, 1);
        Emulator.hold(-4, 8);
        assertEquals(1, GameMain.switches[0]);
        // once its switch is set the zone is off: entering again sets nothing
        GameMain.switches[0] = 0;
        Emulator.place(6, 13, 1);
        Emulator.hold(-4, 8);
        assertEquals(0, GameMain.switches[0]);
        // the stop zone on column 9, row 12 clears the keys: a walk down stops there
        Emulator.place(9, 10, 3);
        Emulator.hold(-2, 30);
        assertCell(9, 12);
    }
}
