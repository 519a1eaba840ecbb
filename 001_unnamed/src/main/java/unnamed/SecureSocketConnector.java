/*
 * An HttpConnection whose sockets come from the shared connector with socket type S4.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketException;

/**
 * Connection whose sockets are created with the socket type "S4".
 */
public class SecureSocketConnector extends HttpConnection {
    public SecureSocketConnector(final String host, final String timeoutsec) {
        super(host, timeoutsec);
    }

    /**
     * {@inheritDoc}
     */
    protected final synchronized Socket openSocket(final String host, final String timeoutsec)
            throws SocketException, ConnectionException {
        // The base class's proxy host and port are passed through, with empty strings for the two
        // arguments after them. The socket then goes through configureSocket before it is
        // returned.
        final Socket socket = HttpConnection.connector.getSocket(
                host,
                timeoutsec,
                proxyHost,
                proxyPort,
                "",
                "",
                "S4");
        configureSocket(socket);
        return socket;
    }
}
