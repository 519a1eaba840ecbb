/*
 * An IOException for network failures whose no-argument form takes its message from the
 * NETWORK_ERROR catalog entry.
 */
package unnamed;

import java.io.IOException;

public class NetworkException extends IOException {
    private final static MessageCatalog messages = new MessageCatalog();

    public NetworkException() {
        this(messages.get(MessageCatalog.NETWORK_ERROR));
    }

    public NetworkException(String message) {
        super(message);
    }
}
