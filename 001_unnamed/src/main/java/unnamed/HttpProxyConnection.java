/*
 * HTTP connection that opens each socket through the shared connector, passing the inherited proxy
 * host, port, user and password with the tag "P", then applies the inherited socket configuration.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketException;

public class HttpProxyConnection extends HttpConnection
{
	public HttpProxyConnection(String remoteHost, String remoteAddress, String clientHost, String uriPrefix)
	{
		super(remoteHost, remoteAddress, clientHost, uriPrefix);
	}
	
	protected final synchronized Socket openSocket(String method, String uri)
	throws SocketException, ConnectionException
	{
		Socket socket = HttpConnection.connector.getSocket(method, uri, proxyHost, proxyPort, proxyUser, proxyPassword, "P");
		configureSocket(socket);
		
		return socket;
	}
}
