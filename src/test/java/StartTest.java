/*
 * Runs the front end from a fresh game canvas to the main menu, answering the sound question with
 * the left soft key, then checks that the sound choice is kept as the first record of
 * MT_RMS_CONFIG and that no role is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void frontEndReachesMainMenuWithSoundChoiceKept() throws Throwable {
        if (Emulator.forward(this, "frontEndReachesMainMenuWithSoundChoiceKept")) return;
        Emulator.game();
        assertTrue(GameScreen.isActive());
        assertEquals(0, GameMain.gameState);
        Emulator.frames(40);
        // the sound question: left soft key is "on"
        Emulator.press(-6);
        // Gives the front-end screen up to 100 frames to close before the state is read.
        for (int i = 0; i < 100 && GameScreen.isActive(); ++i) {
            Emulator.frames(1);
        }
        Emulator.frames(1);
        assertEquals(2, GameMain.gameState);
        assertTrue(GameMain.soundOn);
        RecordStore config = RecordStore.openRecordStore("MT_RMS_CONFIG", false);
        assertEquals(1, config.getRecord(1)[0]);
        assertFalse(GameStorage.hasSavedRole());
    }
}
