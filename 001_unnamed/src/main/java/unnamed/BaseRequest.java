/*
 * Builds a service request that carries login attributes and sends it over HTTP or HTTPS. When an
 * AppContext is given, the server config picks a direct, proxy or SOCKS connection; otherwise the
 * protocol and host strings decide. Subclasses name the service, openStream connects and returns
 * the response stream, and the other stream methods all call it. The first response that names a
 * server fixes a static activeHost, which every later request from any instance passes to connect.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public abstract class BaseRequest extends AbstractRequestBase {
	/**
	 * Static, so debug dump files are numbered block0, block1 and so on across all requests in the
	 * process.
	 */
	private static int blockCounter = 0;

	/**
	 * Shared by all instances and set once, from the first response cookie that has a server name.
	 */
	private static String activeHost = null;

	private AppContext serverInfo = null;

	private String host = null;

	private String port = null;

	public abstract String getServiceName();

	public BaseRequest( AppContext serverInfo ) {
		// Passes the literal "dummy" as both id and password, with sequence 0.
		this( "dummy", "dummy", 0, serverInfo );
	}

	public BaseRequest( String id, String password, AppContext serverInfo ) {
		this( id, password, 0, serverInfo );
	}

	public BaseRequest( String id, String password, int buildNumber, AppContext serverInfo ) {
		this.serverInfo = serverInfo;
		setAttribute( "LOGIN_NAME", id );
		setAttribute( "PASSWORD", password );
		setAttribute( "SEQ", Integer.toString( buildNumber ) );
	}

	public BaseRequest( String id, String password, String protocol, String host ) {
		// The protocol argument is stored in field host and the host argument in field port;
		// openStream reads them in that order when serverInfo is null.
		this.host = protocol;
		this.port = host;
		setAttribute( "LOGIN_NAME", id );
		setAttribute( "PASSWORD", password );
		setAttribute( "SEQ", Integer.toString( 0 ) );
	}

	/**
	 * @param id,
	 *            password
	 * @param protocol,
	 *            host
	 * @param backupSetID -
	 *            backup set ID.
	 * @param backupSetName -
	 *            backup set Name.
	 */
	public BaseRequest( String id, String password, String protocol, String host, String backupSetID, String backupSetName ) {
		this.host = protocol;
		this.port = host;
		setAttribute( "LOGIN_NAME", id );
		setAttribute( "PASSWORD", password );
		setAttribute( "SEQ", Integer.toString( 0 ) );

		if ( "".equals( backupSetID ) && "".equals( backupSetName ) )
			return;// do nothing if both are empty.

		// A non-empty ID takes precedence, so the name is sent only when the ID is the empty
		// string.
		if ( "".equals( backupSetID ) )
			setAttribute( "backupSetName", backupSetName );
		else
			setAttribute( "backupSetID", backupSetID );
	}

	public final InputStream openStream() {
		try {
			HttpConnection connection = null;
			String defaultPort = "80";
			String protocol;
			String host;
			if ( serverInfo != null ) {
				PropertyConfigFile config = serverInfo.getServerConfig();
				// HTTPS switches the default port to 443. The first configured of SOCKS5, SOCKS4
				// and HTTPS proxy then decides the connector, falling back to a direct one. The
				// plain branch below uses the same order with an HTTP proxy.
				if ( "https".equals( config.getProtocol() ) ) {
					defaultPort = "443";
					if ( config.getSocks5Host() != null ) {
						String socks5Host, socks5Port, socks5User, socks5Password;
						socks5Host = config.getSocks5Host();
						socks5Port = config.getSocks5Port();
						socks5User = config.getProxyUsername();
						socks5Password = config.getProxyPassword();
						connection = new Socks5HttpsConnector( socks5Host, socks5Port, socks5User, socks5Password );
					} else if ( config.getSocks4Host() != null ) {
						String socks4Host, socks4Port;
						socks4Host = config.getSocks4Host();
						socks4Port = config.getSocks4Port();
						connection = new SecureConnection( socks4Host, socks4Port );
					} else if ( config.getHttpsProxyHost() != null ) {
						String httpsProxyHost, httpsProxyPort, httpsProxyUser, httpsProxyPassword;
						httpsProxyHost = config.getHttpsProxyHost();
						httpsProxyPort = config.getHttpsProxyPort();
						httpsProxyUser = config.getProxyUsername();
						httpsProxyPassword = config.getProxyPassword();
						connection = new HttpsProxyConnector( httpsProxyHost, httpsProxyPort, httpsProxyUser, httpsProxyPassword );
					} else
						connection = new HttpsConnector();
				} else {
					if ( config.getSocks5Host() != null ) {
						String socks5Host, socks5Port, socks5User, socks5Password;
						socks5Host = config.getSocks5Host();
						socks5Port = config.getSocks5Port();
						socks5User = config.getProxyUsername();
						socks5Password = config.getProxyPassword();
						connection = new Socks5Client( socks5Host, socks5Port, socks5User, socks5Password );
					} else if ( config.getSocks4Host() != null ) {
						String socks4Host, socks4Port;
						socks4Host = config.getSocks4Host();
						socks4Port = config.getSocks4Port();
						connection = new SecureSocketConnector( socks4Host, socks4Port );
					} else if ( config.getHttpProxyHost() != null ) {
						String httpProxyHost, httpProxyPort, httpProxyUser, httpProxyPassword;
						httpProxyHost = config.getHttpProxyHost();
						httpProxyPort = config.getHttpProxyPort();
						httpProxyUser = config.getProxyUsername();
						httpProxyPassword = config.getProxyPassword();
						connection = new HttpProxyConnection( httpProxyHost, httpProxyPort, httpProxyUser, httpProxyPassword );
					} else
						connection = new HttpConnection();
				}
				host = config.getHost();
			} else {
				if ( "https".equals( this.host ) ) {
					connection = new HttpsConnector();
					defaultPort = "443";
				} else
					connection = new HttpConnection();
				host = this.port;
			}

			String serviceName = getServiceName();

			// A port after the first colon overrides the default, e.g. "h:8443" gives host "h" and
			// port "8443".
			int index = host.indexOf( ":" );
			if ( index != -1 ) {
				defaultPort = host.substring( index + 1 );
				host = host.substring( 0, index );
			}

			// In debug mode the serialized request is also written to debug/blockN before sending,
			// and its header size is printed.
			if ( AppConfig.debug ) {
				File blockFile = new File( "debug" + File.separator + "block" + blockCounter++ );
				File parent = blockFile.getParentFile();
				if ( parent != null && !parent.exists() ) {
					parent.mkdirs();
				}
				System.out.println( blockFile.getPath() + " header-size=" + Integer.toString( getHeaderSize() ) );
				OutputStream os = new FileOutputStream( blockFile );
				try {
					writeRequest( os );
				} finally {
					os.close();
				}
			}
			InputStream inputStream = connection.connect( host, defaultPort, serviceName, this, activeHost );

			// Only a connection made while activeHost is still null scans the returned cookies;
			// once it is set, later requests reuse the value.
			if ( activeHost == null ) {
				Iterator iterator = connection.getHeaders().listIterator();
				String server;
				while ( iterator.hasNext() ) {
					server = ( ( Cookie ) iterator.next() ).getServerName();
					if ( server != null ) {
						activeHost = server;
						System.out.println( Thread.currentThread() + " " + activeHost );
						break;
					}
				}
			}
			return inputStream;
		} catch ( Throwable t ) {
			// Every failure, checked or not, leaves openStream as the original Throwable without
			// wrapping.
			throw rethrowUnchecked( t );
		}
	}

	/**
	 * The address of this machine, which the query sends as "ip=".
	 */
	protected final String getClientVersion() {
		return AppConfig.getLocalHostAddress();
	}

	/**
	 * Delegates to getClientVersion, so both return the local host address.
	 */
	protected final String getIpAddress() {
		return getClientVersion();
	}

	// The names callers use for openStream.

	public final InputStream getResponseStream() {
		return openStream();
	}

	public final InputStream openReplyStream() {
		return openStream();
	}

	public final InputStream getReplyStream() {
		return openStream();
	}

	public final InputStream getInputStream() {
		return openStream();
	}

	public final InputStream execute() {
		return openStream();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T {
		// After erasure the cast is unchecked, so the original exception is thrown as is; the
		// RuntimeException return type only lets callers write throw rethrowUnchecked(t).
		throw ( T ) thrown;
	}
}
