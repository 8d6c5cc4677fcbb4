import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SmsTest {
    /**
     * A new game taken up to floor 1 and onto its stairs to floor 2: returns the order screen the
     * gate shows, once the game canvas has been hidden (which pauses it).
     */
    static SmsOrderCanvas climbToGate() throws Exception {
        Emulator.newGame();
        // up the floor 0 stairs at column 6 row 4, then from column 10 row 5 of floor 1 up
        GameMain.player.setPosition((short)104, (short)88);
        Emulator.hold(-1, 8);
        assertEquals(1, GameMain.currentMap);
        GameMain.player.setPosition((short)168, (short)88);
        Emulator.hold(-1, 8);
        assertEquals(1, GameMain.currentMap);
        // the gate's request has been taken up: state 18 shows the order
        assertFalse(GameMain.requestState18);
        assertEquals(18, GameMain.gameState);
        Display display = Display.getDisplay(CMIDlet.instance);
        for (int i = 0; i < 200 && !(display.getCurrent() instanceof SmsOrderCanvas && GameScreen.isActive()); ++i) {
            Thread.sleep(10);
        }
        return (SmsOrderCanvas)display.getCurrent();
    }

    static String label(SmsOrderCanvas order, String name) throws Exception {
        Field field = SmsOrderCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String)field.get(order);
    }

    /** 点播: both labels stay blank while the sending thread runs. */
    static void send(SmsOrderCanvas order) throws Exception {
        order.keyPressed(-6);
        for (int i = 0; i < 200 && label(order, "rightLabel").length() == 0; ++i) {
            Thread.sleep(10);
        }
    }

    @Test
    public void unpaidGateStaysOnFloor1() throws Throwable {
        if (Emulator.forward(this, "unpaidGateStaysOnFloor1")) return;
        SmsOrderCanvas order = climbToGate();
        send(order);
        assertEquals("\u786e\u5b9a", label(order, "leftLabel"));
        order.keyPressed(-7);
        assertEquals(18, GameMain.gameState);
        order.keyPressed(-7);
        assertEquals(2, GameMain.gameState);
        assertEquals(1, GameMain.currentMap);
        assertEquals(0, Stats.get(Stats.payCount));
    }

    @Test
    public void requestOrderChecksIdsAndAmount() throws Throwable {
        if (Emulator.forward(this, "requestOrderChecksIdsAndAmount")) return;
        assertRefused("10", "102", 4);
        assertRefused("101", "1x2", 4);
        assertRefused("101", "102", 5);
        assertRefused("101", "102", 32);
        assertEquals(4, SmsPayCodes.requestOrder("101", "102", "01", "003", 4).smsCount);
    }

    private static void assertRefused(String cpId, String productId, int amount) {
        try {
            SmsPayCodes.requestOrder(cpId, productId, "01", "003", amount);
            fail(cpId + " " + productId + " " + amount);
        } catch (IllegalArgumentException expected) {
        }
    }
}
