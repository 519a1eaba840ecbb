package unnamed;

import java.net.Socket;

/**
 * An HTTPS connector whose sockets are created by the shared HttpConnection with the current proxy
 * and options.
 */
public class SecureConnection extends HttpsConnector {

    public SecureConnection(String hostAddr, String port) {
        super(hostAddr, port);
    }

    protected final Socket openSocket(String host, String port) throws ConnectionException {
        return HttpConnection.connector.getSocket(host, port, proxyHost, proxyPort, "", "", "S4S");
    }

    protected final String getProtocolPrefix() {
        return "https://";
    }

}
