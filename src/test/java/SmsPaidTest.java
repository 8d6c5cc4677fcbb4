import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Apart from SmsTest: a payment counts for the rest of the JVM and would open that test's gate. */
public class SmsPaidTest {
    @Test
    public void paidGateLeadsToFloor2() throws Throwable {
        if (Emulator.forward(this, "paidGateLeadsToFloor2")) return;
        // ConnectorImpl loads the sms protocol class through the system class loader
        Class<?> sms = ClassLoader.getSystemClassLoader().loadClass("org.microemu.cldc.sms.Connection");
        sms.getField("answer").setBoolean(null, true);
        try {
            SmsOrderCanvas order = SmsTest.climbToGate();
            for (int i = 0; i < 4; ++i) {
                SmsTest.send(order);
            }
            assertEquals(4, sms.getField("sent").getInt(null));
            order.keyPressed(-7);
            assertEquals(4, GameMain.gameState);
            assertEquals(1, Stats.get(Stats.payCount));
        } finally {
            sms.getField("answer").setBoolean(null, false);
        }
        for (int i = 0; i < 200 && Display.getDisplay(CMIDlet.instance).getCurrent() != Emulator.game(); ++i) {
            Thread.sleep(10);
        }
        // 5 ends the pause the hidden canvas brought; off the stairs and back on
        Emulator.press(-5);
        Emulator.hold(-2, 10);
        Emulator.hold(-1, 14);
        assertEquals(2, GameMain.currentMap);
    }
}
