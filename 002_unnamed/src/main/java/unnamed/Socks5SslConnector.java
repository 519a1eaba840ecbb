package unnamed;

import java.net.Socket;

/**
 * A socks5 with ssl connector.
 */
public class Socks5SslConnector extends SecureHttpPoster
{
	public Socks5SslConnector(String proxyAddr, String proxyPort, String proxyUser, String proxyPwd)
	{
		super(proxyAddr, proxyPort, proxyUser, proxyPwd);
	}
	
	protected final Socket openSocket(String server, String port) throws NetworkException
	{
		return HttpPoster.connector.createSocket(server, port, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, "S5S");
	}

	protected final String getScheme()
	{
		return "https://";
	}		
}
