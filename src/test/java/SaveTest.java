/*
 * Checks saving and loading through the record stores. A game taken to floor 1 and saved must come
 * back through the main menu's continue with position, stats, extra, inventory and taken pickups
 * intact. GameStorage's stores MT_RMS_ROLE, MT_RMS_GAME and MT_RMS_RMS are also checked for
 * creation and deletion. Record stores persist for the whole JVM, so tests delete the stores they
 * rely on first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class SaveTest {
    @Test
    public void continueRestoresTheSavedGame() throws Throwable {
        if (Emulator.forward(this, "continueRestoresTheSavedGame")) return;
        Emulator.newGame();
        // the gold key pickup at column 6 row 11 of floor 0: stepped on, then taken with 5
        GameMain.player.setPosition((short)104, (short)184);
        Emulator.frames(1);
        Emulator.press(-5);
        assertEquals(2, GameMain.player.getItemCount(6));
        // up the stairs at column 6 row 4 to floor 1
        GameMain.player.setPosition((short)104, (short)88);
        Emulator.hold(-1, 8);
        // extra is set just before saving so the load can be checked to restore it.
        GameMain.player.extra = new short[] { 3, 4 };
        // Key 48 saves; a save needs item 7, as noSaveWithoutItem7 shows.
        Emulator.press(48);
        assertEquals(1, GameMain.currentMap);
        assertEquals(4, GameMain.player.getItemCount(7));
        short x = GameMain.player.data[8];
        short y = GameMain.player.data[9];
        int[] stats = GameMain.player.stats.clone();

        // A second new game resets the live state, so the equalities below can only come from the
        // load.
        Emulator.newGame();
        GameMain.setState((byte)2);
        // One move down from the top selects continue, as in MenuTest's choose(1).
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(4, GameMain.gameState);
        assertEquals(1, GameMain.currentMap);
        assertEquals(x, GameMain.player.data[8]);
        assertEquals(y, GameMain.player.data[9]);
        assertArrayEquals(stats, GameMain.player.stats);
        assertArrayEquals(new short[] { 3, 4 }, GameMain.player.extra);
        assertEquals(2, GameMain.player.getItemCount(6));
        assertEquals(4, GameMain.player.getItemCount(7));
        // down the stairs at column 3 row 11: floor 0 comes back without the pickup
        Emulator.hold(-2, 8);
        assertEquals(0, GameMain.currentMap);
        // No ScreenState of kind 6 may remain, which shows the taken pickup was saved with the
        // floor.
        for (int i = 1; i < GameMain.objects.length; ++i) {
            Sprite s = GameMain.objects[i];
            assertFalse(s instanceof ScreenState && s.stats[12] == 6);
        }
    }

    @Test
    public void noSaveWithoutItem7() throws Throwable {
        if (Emulator.forward(this, "noSaveWithoutItem7")) return;
        Emulator.newGame();
        // continueRestoresTheSavedGame may have saved already in this JVM: start with none
        deleteIfThere("MT_RMS_ROLE");
        // Removing five leaves none of item 7 for any starting count up to five.
        GameMain.player.removeItem(7, 5);
        Emulator.press(48);
        assertFalse(GameStorage.hasSavedRole());
    }

    /**
     * Deletes a store, treating one that does not exist as already gone.
     */
    private static void deleteIfThere(String name) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException none) {
        }
    }

    @Test
    public void resetDeletesTheStoresThatChecksAndLoadsOpened() throws Throwable {
        if (Emulator.forward(this, "resetDeletesTheStoresThatChecksAndLoadsOpened")) return;
        Emulator.newGame();
        // a role saved, but no game record and no score store yet
        deleteIfThere("MT_RMS_RMS");
        deleteIfThere("MT_RMS_GAME");
        assertTrue(GameStorage.saveRecord("MT_RMS_ROLE", 1));
        assertTrue(GameStorage.hasSavedRole());
        // loadRecord fails on the absent game store, yet the reset below must still leave no such
        // store.
        assertFalse(GameStorage.loadRecord("MT_RMS_GAME", 1));
        GameStorage.deleteAllRecords();
        assertFalse(GameStorage.hasSavedRole());
        try {
            // Opening without creating must throw not-found once the reset has run.
            RecordStore.openRecordStore("MT_RMS_GAME", false).closeRecordStore();
            fail("the game store survived the reset");
        } catch (RecordStoreNotFoundException gone) {
        }
    }
}
