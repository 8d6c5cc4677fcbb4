import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void frontEndReachesMainMenu() throws Throwable {
        if (Emulator.forward(this, "frontEndReachesMainMenu")) return;
        Emulator.game();
        Emulator.frames(40);
        Emulator.press(-6);
        for (int i = 0; i < 200 && GameScreen.isActive(); ++i) {
            Emulator.frames(1);
        }
        Emulator.frames(1);
        assertEquals(2, GameMain.gameState);
        assertTrue(GameMain.soundOn);
    }
}
