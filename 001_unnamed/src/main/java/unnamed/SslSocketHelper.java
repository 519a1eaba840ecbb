/*
 * Creates TLS client and server sockets. A static initializer builds one client socket factory
 * whose only trust manager is CaCertTrustManager. The three client methods connect directly,
 * through a proxy or through SOCKS, and finish the TLS handshake before returning.
 * getSSLServerSocket builds a separate server context from a JKS keystore read from the caller's
 * stream.
 */
package unnamed;

import com.ixdaria.afc.net.IXProtocol;
import com.ixdaria.afc.net.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslSocketHelper extends SSLSocket
{

    private static SSLSocketFactory sslSocketFactory = null;

    //help to initialise the socket factory
    static
    {

        try
        {
            TrustManager[] tmlist = new TrustManager[1];
            CaCertTrustManager tm = new CaCertTrustManager();
            tmlist[0] = tm;

            SSLContext context = SSLContext.getInstance("TLS");

            // No key managers are passed, so the platform default is used. If any step throws, the
            // exception is dropped and sslSocketFactory stays null, and every client socket method
            // below depends on it.
            context.init(null, tmlist, new SecureRandom());

            sslSocketFactory = context.getSocketFactory();
        }
        catch (Exception e)
        {}

    }

    public final Socket getSSLSocket(String host, int port) throws IOException
    {
        javax.net.ssl.SSLSocket sock = (javax.net.ssl.SSLSocket)(sslSocketFactory.createSocket(host, port));
        // Handshaking here makes certificate or protocol failures surface from this call instead
        // of from the first read or write.
        sock.startHandshake();
        return sock;
    }
    
    public final Socket getSSLSocketThruProxy(String host, int port, String proxyhost, int proxyport, String proxyid, String proxypwd) throws IOException
    {
        final boolean isApplet = true;
        if (isApplet)
        {
            // A plain connection to the proxy is tunnelled to host:port by doProxyHandshake, then
            // TLS is layered over it. The true flag makes closing the TLS socket close the proxy
            // connection too.
            Socket sock = new Socket(proxyhost, proxyport);
            IXProtocol.doProxyHandshake(sock, host, port, proxyid, proxypwd);
            javax.net.ssl.SSLSocket sslsocket = (javax.net.ssl.SSLSocket)(sslSocketFactory.createSocket(sock, host, port, true));
            sslsocket.startHandshake();
            return sslsocket;
        }
        else
        {
            throw new IOException("Not implemented yet");
        }
    }
    
    public final Socket getSSLSocketThruSocks(String host, int port, String socksHost, int socksPort, String socksId, String socksPassword) throws IOException
    {
        final boolean isApplet = true;
        if (isApplet)
        {
            // Same layering as the proxy case, with a SOCKS handshake opening the tunnel.
            Socket sock = new Socket(socksHost, socksPort);
            IXProtocol.doSocksHandshake(sock, host, port, socksId, socksPassword);
            javax.net.ssl.SSLSocket sslsocket = (javax.net.ssl.SSLSocket)(sslSocketFactory.createSocket(sock, host, port, true));
            sslsocket.startHandshake();
            return sslsocket;
        }
        else
        {
            throw new IOException("Not implemented yet");
        }
    }
    
    public final ServerSocket getSSLServerSocket(String hostName, int port, int backlog, InputStream in, String pwd)
    {
        try
        {
            // pwd unlocks both the keystore and the keys in it; a null pwd fails here and is
            // rethrown below.
            char[] passphrase = pwd.toCharArray();
            
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");
            
            ks.load(in, passphrase);
            kmf.init(ks, passphrase);
            ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
            
            ServerSocketFactory ssf = ssl.getServerSocketFactory();
            // A null or empty hostName binds on all local addresses; otherwise the name is
            // resolved and only that address is bound.
            SSLServerSocket serverSocket = (hostName == null || "".equals(hostName)) ? (SSLServerSocket)ssf.createServerSocket(port, backlog) : (SSLServerSocket)ssf.createServerSocket(port, backlog, InetAddress.getByName(hostName));
            
            String str[] = serverSocket.getEnabledCipherSuites();
            serverSocket.setEnabledCipherSuites(str);
            // Clients are not asked to present certificates.
            serverSocket.setNeedClientAuth(false);
            
            return serverSocket;
        }
        catch (Throwable t)
        {
            // Any failure reaches the caller unchanged, checked ones such as IOException or
            // KeyStoreException included, although the method declares none.
            throw rethrowUnchecked(t);
        }
    }

    // passes the original exception on unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T
    {
        // T is inferred as RuntimeException at the call and the cast is erased, so t itself is
        // thrown whatever its real type.
        throw (T) t;
    }
}
