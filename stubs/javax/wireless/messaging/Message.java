/* Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: interface only. */
package javax.wireless.messaging;

public interface Message {
}
