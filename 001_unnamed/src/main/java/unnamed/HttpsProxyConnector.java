/*
 * Opens HTTPS connections through a proxy by passing the target and the inherited proxy host,
 * port, user and password to the shared HttpConnection.connector with the "PS" tag.
 */
package unnamed;

import java.net.Socket;

public class HttpsProxyConnector extends HttpsConnector
{

  public HttpsProxyConnector(String s, String s1, String s2, String s3)
  {
    super(s, s1, s2, s3);
  }

  protected final Socket openSocket(String s, String s1)
    throws ConnectionException
  {
    return HttpConnection.connector.getSocket(s, s1, proxyHost, proxyPort, proxyUser, proxyPassword, "PS");
  }

  protected final String getProtocolPrefix()
  {
    return "https://";
  }
}
