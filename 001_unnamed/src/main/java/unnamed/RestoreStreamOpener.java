/*
 * Opens an input stream for a path on the configured backup server. openStream reads the protocol
 * and host from the server config and works out the port. It then passes them, with the path and
 * arguments, to a connection that createConnection picks from the same config. That choice tries
 * SOCKS5, then SOCKS4, then an HTTP or HTTPS proxy, and otherwise falls back to a direct
 * connection, using separate classes for https and for other protocols.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class RestoreStreamOpener
    extends AbstractRequestBase {
    protected final static String restorePathPrefix = "/obs/restore/obm" + Constants.obmPathSuffix + "/";
    private AppContext context;

    public RestoreStreamOpener(AppContext context) {
        this.context = context;
    }

    public final InputStream openStream(String path, HashMap args)
        throws IOException {
        PropertyConfigFile pcf = context.getServerConfig();
        String protocol = pcf.getProtocol();

        String host = pcf.getHost();
        // The default port is 443 for https and 80 for any other protocol. For example, host
        // "srv:8080" gives host "srv" and port "8080" whatever the protocol.
        String port = "https".equals(protocol) ? "443" : "80";
        // the host may carry its own port as "host:port"
        int p = host.indexOf(":");
        if (p != -1) {
            port = host.substring(p + 1);
            host = host.substring(0, p);
        }

        // Each call builds a new connection object from the config as it is at that moment.
        return createConnection().getStream(host, port, path, args);
    }

    private final HttpConnection createConnection() {
        String host, port;
        String userName;
        String password;
        HttpConnection connection;
        PropertyConfigFile pcf = context.getServerConfig();

        if ("https".equals(pcf.getProtocol())) {
            // A non-null SOCKS5 host wins over every other proxy setting, even when a SOCKS4 or
            // HTTPS proxy host is also set.
            if (pcf.getSocks5Host() != null) {
                host = pcf.getSocks5Host();
                port = pcf.getSocks5Port();
                userName = pcf.getProxyUsername();
                password = pcf.getProxyPassword();
                connection = new Socks5HttpsConnector(host, port, userName, password);
            }
            else if (pcf.getSocks4Host() != null) {
                host = pcf.getSocks4Host();
                port = pcf.getSocks4Port();
                // The SOCKS4 branches pass only host and port; the proxy user name and password
                // are read only for SOCKS5 and HTTP(S) proxies.
                connection = new SecureConnection(host, port);
            }
            else if (pcf.getHttpsProxyHost() != null) {
                host = pcf.getHttpsProxyHost();
                port = pcf.getHttpsProxyPort();
                userName = pcf.getProxyUsername();
                password = pcf.getProxyPassword();
                connection = new HttpsProxyConnector(host, port, userName, password);
            }
            else {
                connection = new HttpsConnector();
            }
        }
        else {
            if (pcf.getSocks5Host() != null) {
                host = pcf.getSocks5Host();
                port = pcf.getSocks5Port();
                userName = pcf.getProxyUsername();
                password = pcf.getProxyPassword();
                connection = new Socks5Client(host, port, userName, password);
            }
            else if (pcf.getSocks4Host() != null) {
                host = pcf.getSocks4Host();
                port = pcf.getSocks4Port();
                connection = new SecureSocketConnector(host, port);
            }
            else if (pcf.getHttpProxyHost() != null) {
                host = pcf.getHttpProxyHost();
                port = pcf.getHttpProxyPort();
                userName = pcf.getProxyUsername();
                password = pcf.getProxyPassword();
                connection = new HttpProxyConnection(host, port, userName, password);
            }
            else {
                connection = new HttpConnection();
            }
        }
        return connection;
    }
}
