/*
 * HTTPS connector that opens its sockets through the proxy given to the constructor; openSocket
 * passes the inherited proxy host, port and credentials with the tag S5S.
 */
package unnamed;

import java.net.Socket;

public class Socks5HttpsConnector extends HttpsConnector
{
	public Socks5HttpsConnector(String destAddr, String destPort, String socks5Host, String socks5Port)
	{
		super(destAddr, destPort, socks5Host, socks5Port);
	}

	@Override
	protected final Socket openSocket(String host, String port) throws ConnectionException
	{
		return connector.getSocket(host, port, proxyHost, proxyPort, proxyUser, proxyPassword, "S5S");
	}

	protected final String getProtocolPrefix()
	{
		return "https://";
	}
}
