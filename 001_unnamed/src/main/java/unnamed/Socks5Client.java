package unnamed;

import java.net.Socket;
import java.net.SocketException;

/**
 * Connection whose socket is opened through a SOCKS5 proxy.
 */
public class Socks5Client extends HttpConnection {

	public Socks5Client(String urlString, String user, String password, String status) {
		super(urlString, user, password, status);
	}

	/**
	 * @return Socket for this connection, opened through the proxy.
	 * @throws SocketException
	 *             Thrown if a socket could not be created.
	 */
	protected final synchronized Socket openSocket(String targetHost, String targetPort)
		throws SocketException, ConnectionException {
		// "S5" picks the SOCKS5 route through the proxy at host and port to the target.
		Socket socket = connector.getSocket(targetHost, targetPort, proxyHost, proxyPort, proxyUser, proxyPassword, "S5");
		// The returned socket is configured the same way as the socket of a direct connection.
		this.configureSocket(socket);
		return socket;
	}

}
