/* Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the called member only. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
