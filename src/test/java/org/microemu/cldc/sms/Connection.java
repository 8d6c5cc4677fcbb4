package org.microemu.cldc.sms;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The sms protocol for tests: MicroEmulator opens "sms://..." through this class. Off by default,
 * so sending fails as on the plain host; with {@link #answer} set, every send succeeds and is
 * counted in {@link #sent}. Tests set both through the system class loader's copy of this class.
 */
public class Connection implements ConnectionImplementation {
    public static boolean answer;
    public static int sent;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws ConnectionNotFoundException {
        if (!answer) {
            throw new ConnectionNotFoundException(name);
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    public void setPayloadText(String data) {
                    }
                };
            }

            public void send(Message msg) {
                ++sent;
            }

            public void close() {
            }
        };
    }
}
