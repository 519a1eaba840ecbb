/*
 * Plain HTTP poster whose sockets come from the shared connector through a SOCKS5 proxy with
 * connection type "S5". Each new socket passes through configureSocket before it is returned.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketException;

public class Socks5Connector extends HttpPoster
{
	public Socks5Connector(String proxyAddr, String proxyPort, String proxyUser, String proxyPwd)
	{
		super(proxyAddr, proxyPort, proxyUser, proxyPwd);
	}	
	
	protected final synchronized Socket openSocket(String server, String port) throws SocketException, NetworkException
	{
		Socket socket = HttpPoster.connector.createSocket(server, port, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, "S5");
		
		configureSocket(socket);
		
		return socket;
	}
}
