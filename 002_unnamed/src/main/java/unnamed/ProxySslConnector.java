package unnamed;

import java.net.Socket;

/**
 * A proxy with ssl connector.
 */
public class ProxySslConnector extends SecureHttpPoster
{
	public ProxySslConnector(String proxyAddr, String proxyPort, String proxyUser, String proxyPwd)
	{
		super(proxyAddr, proxyPort, proxyUser, proxyPwd);
	}
	
	protected final Socket openSocket(String server, String port) throws NetworkException
	{
		// "PS" selects the connection type passed to the shared connector.
		return HttpPoster.connector.createSocket(server, port, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, "PS");
	}

	protected final String getScheme()
	{
		return "https://";
	}		
}
