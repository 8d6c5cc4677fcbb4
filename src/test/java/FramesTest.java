/*
 * Checks that the game's built data loads, that its timed effects end after fixed tick counts, and
 * that the frame bank a UI draw switches is put back afterwards. ticksToFinish measures a Frame2
 * sprite directly, and the burst timing is then checked again end to end through Emulator frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FramesTest {
    /**
     * Counts step calls until isFinished reports true for the action, starting from a zeroed
     * two-short state, so the count is the effect's full length. It never returns if the action
     * never finishes.
     */
    private static int ticksToFinish(Frame2 sprite, int action) {
        short[] state = new short[2];
        int ticks = 0;
        while (!sprite.isFinished(action, state)) {
            sprite.step(action, state);
            ++ticks;
        }
        return ticks;
    }

    @Test
    public void builtFilesLoadAndEffectsRunOut() throws Throwable {
        // When forward returns true the rest of the test body does not run here.
        if (Emulator.forward(this, "builtFilesLoadAndEffectsRunOut")) return;
        Emulator.game();
        for (int i = 0; i < SceneLoader.sprite_containers.length; ++i) {
            assertNotNull(SceneLoader.sprite_containers[i]);
        }
        short[] rect = UiLayout.getLayoutRect(5, 1);
        assertTrue(rect[2] > 0 && rect[3] > 0);
        assertEquals(1, UiLayout.getFrameValue(4, 1));
        // the flash runs 6 ticks and the bursts 27, as UiLayout counts them
        assertEquals(6, ticksToFinish(UiLayout.flashSprite, 1));
        for (int a = 0; a < 3; ++a) {
            assertEquals(27, ticksToFinish(UiLayout.burstSprite, a));
        }
        Emulator.newGame();
        PlayerSprite.showBurst = true;
        ScreenState.itemIndex = 4;
        // After 26 frames the burst still shows and the 27th clears it, matching the 27 ticks
        // counted for burstSprite above.
        Emulator.frames(26);
        assertTrue(PlayerSprite.showBurst);
        Emulator.frames(1);
        assertTrue(!PlayerSprite.showBurst);
    }

    @Test
    public void frameBankIsRestoredAfterUiDraws() throws Throwable {
        if (Emulator.forward(this, "frameBankIsRestoredAfterUiDraws")) return;
        Emulator.newGame();
        GameMain.player.addItem(Item.create(9), 0); // listed with none left: its icon ends the row
        Emulator.press(-7);
        assertEquals(6, GameMain.gameState);
        // Whatever bank the panel's drawing used, SceneLoader.frames must be the current bank
        // again once the press returns.
        assertSame(SceneLoader.frames, Frame2.getFrameBank());
        Emulator.press(-7);
        GameMain.player.addItem(Item.create(8), 1);
        Emulator.press(42);
        assertEquals(7, GameMain.gameState);
        assertSame(SceneLoader.frames, Frame2.getFrameBank());
    }
}
