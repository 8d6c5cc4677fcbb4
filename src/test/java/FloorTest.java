import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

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
        // the camera zone at column 8, row 13, here clamping the view to itself: entering it pans
        // the view, 10 pixels a frame
        ((Camera)Emulator.at(8, 13)).visible_flags = new byte[] { 1, 1, 1, 1 };
        Emulator.place(6, 13, 1);
        Emulator.game().keyPressed(-4);
        for (int i = 0; i < 8; ++i) {
            int x = Camera.getViewX(), y = Camera.getViewY();
            Emulator.frames(1);
            assertTrue(Math.abs(Camera.getViewX() - x) <= 10 && Math.abs(Camera.getViewY() - y) <= 10);
        }
        Emulator.game().keyReleased(-4);
        Emulator.frames(1);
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

    @Test
    public void scriptedReleaseIsNoPress() throws Throwable {
        if (Emulator.forward(this, "scriptedReleaseIsNoPress")) return;
        Emulator.game();
        // key index 8 (down, mask 2) held for two frames, then a release entry of two frames
        KeyInput.loadSequence(new int[] { 8, 1, 2, 0, 8, 2, 2, 0 });
        int presses = 0;
        for (int i = 0; i < 8; ++i) {
            KeyInput.update();
            presses += KeyInput.isKeyPressed(2) ? 1 : 0;
        }
        assertEquals(1, presses);
        assertFalse(KeyInput.isKeyHeld(2));
    }

    @Test
    public void aFloorsMusicIsClosedWhenAnotherTakesItsPlace() throws Throwable {
        if (Emulator.forward(this, "aFloorsMusicIsClosedWhenAnotherTakesItsPlace")) return;
        boolean soundOn = GameMain.soundOn;
        GameMain.soundOn = true;
        try {
            Emulator.newGame();
            Player first = SoundPlayer.musicPlayer;
            // the menu stops floor 0's track; a new game plays the same track again
            Emulator.newGame();
            assertEquals(Player.CLOSED, first.getState());
            Player second = SoundPlayer.musicPlayer;
            // the menu stops it; then floor 1's track plays, as a continue onto floor 1 does
            GameMain.setState((byte)2);
            SoundPlayer.playMusic(1, -1);
            assertEquals(Player.CLOSED, second.getState());
        } finally {
            GameMain.soundOn = soundOn;
        }
    }
}
