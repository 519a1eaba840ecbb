package unnamed;

import java.net.Socket;

/**
 * HTTPS variant of the HTTP connection.
 */
public class HttpsConnector extends HttpConnection
{
	public HttpsConnector()
	{
		// The single-number form passes 900000, which is 15 minutes if the unit is milliseconds.
		super(900000);
	}
	public HttpsConnector(String timeouts, String random)
	{
		super(timeouts, random);
	}
	public HttpsConnector(String target,
						  String timeouts,
						  String random,
						  String options)
	{
		super(target, timeouts, random, options);
	}

	protected Socket openSocket(String proxyHost, String proxyPort)
			throws ConnectionException
	{
		// Only the proxy host and port are passed; every other socket parameter is empty except
		// the "NS" mode.
		return connector.getSocket(proxyHost, proxyPort, "",
											   "", "", "",
											   "NS");
	}

	// Return the URL protocol w/ ending '://'
	protected String getProtocolPrefix()
	{
		return "https://";
	}
}
