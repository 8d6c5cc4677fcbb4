/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the called members
 * only. MicroEmulator has no sms protocol, so Connector.open("sms://...") fails there and every
 * purchase answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
