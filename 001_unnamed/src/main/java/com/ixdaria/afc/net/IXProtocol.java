/*
 * Opens the transport's connections through proxies and builds its TLS listening socket.
 * getSocketThruSocks connects to the SOCKS proxy and runs doSocksHandshake. That method picks
 * SOCKS4 when there is no user and SOCKS5 with user name and password otherwise. doProxyHandshake
 * does the same job for an HTTP proxy on a socket the caller has already connected. Each handshake
 * writes its request, reads the reply with readFully or readLine, and throws IOException on
 * refusal or end of stream; on success the stream is left at the first byte of the tunnelled data.
 * getSecureServerSocket builds a TLS server socket from the settings' key store.
 */
package com.ixdaria.afc.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Base64;

/**
 * The proxy handshakes of the transport: an HTTP proxy's CONNECT tunnel, and SOCKS, version 4
 * when no user is given, else version 5 with user name and password (RFC 1928, 1929).
 */
public class IXProtocol
{
    public static final Socket getSocketThruSocks(String host, int port, String socksHost, int socksPort, String user, String password) throws IOException
    {
        // The socket connects to the proxy, not to host; the handshake then asks the proxy for
        // host:port.
        Socket sock = new Socket(socksHost, socksPort);
        try
        {
            doSocksHandshake(sock, host, port, user, password);
        }
        catch (IOException e)
        {
            // Closed before rethrowing so a failed handshake doesn't leave the proxy connection
            // open; the caller gets either a ready tunnel or an exception.
            sock.close();
            throw e;
        }
        return sock;
    }

    /**
     * Asks the HTTP proxy on sock for a tunnel to host:port, with Basic authorization when a user
     * is given; returns once the proxy has answered 200 and ended its header.
     */
    public static final void doProxyHandshake(Socket sock, String host, int port, String user, String password) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(host).append(':').append(port).append("\r\n");
        if (user != null && !"".equals(user.trim()))
        {
            // A missing password becomes empty, so user "a" with no password is sent as the Base64
            // of "a:".
            String up = user + ":" + (password == null ? "" : password);
            sb.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(up.getBytes("UTF-8"))).append("\r\n");
        }
        sb.append("\r\n");
        OutputStream out = sock.getOutputStream();
        // The request line and headers go as ISO-8859-1 bytes; only the credentials inside the
        // Base64 value are UTF-8.
        out.write(sb.toString().getBytes("ISO-8859-1"));
        out.flush();

        InputStream in = sock.getInputStream();
        String status = readLine(in);
        // A status line such as "HTTP/1.1 200 Connection established" splits into parts whose
        // second is "200"; anything else, including no line at all, counts as a refusal.
        String[] parts = status == null ? new String[0] : status.split(" ");
        if (parts.length < 2 || !"200".equals(parts[1]))
            throw new IOException("Proxy refused CONNECT " + host + ":" + port + ": " + status);
        String line;
        // Reads out the rest of the header up to its empty line, which is what leaves the stream
        // at the tunnelled data.
        while (!"".equals(line = readLine(in)))
        {
            if (line == null)
                throw new IOException("Proxy closed the connection to " + host + ":" + port);
        }
    }

    public static final void doSocksHandshake(Socket sock, String host, int port, String user, String password) throws IOException
    {
        // Unlike doProxyHandshake this does not trim, so a user of only spaces still selects
        // SOCKS5.
        if (user == null || "".equals(user))
            doSocks4Handshake(sock, host, port);
        else
            doSocks5Handshake(sock, host, port, user, password == null ? "" : password);
    }

    private static final void doSocks4Handshake(Socket sock, String host, int port) throws IOException
    {
        // SOCKS4 carries a four-byte address, so the name is resolved here on the client and an
        // IPv6 result is refused.
        byte[] addr = InetAddress.getByName(host).getAddress();
        if (addr.length != 4)
            throw new IOException("SOCKS4 takes IPv4 addresses only: " + host);
        OutputStream out = sock.getOutputStream();
        // Version 4, command 1 (connect), the port high byte first, the address, then a zero byte
        // ending an empty user ID; port 8080 (0x1F90) goes as 0x1F, 0x90.
        out.write(new byte[] {4, 1, (byte) (port >> 8), (byte) port, addr[0], addr[1], addr[2], addr[3], 0});
        out.flush();
        byte[] reply = readFully(sock.getInputStream(), 8);
        // The reply is always eight bytes; a second byte of 0x5a means granted, and anything else
        // is reported as its unsigned value.
        if (reply[1] != 0x5a)
            throw new IOException("SOCKS4 proxy refused " + host + ":" + port + " (" + (reply[1] & 0xff) + ")");
    }

    private static final void doSocks5Handshake(Socket sock, String host, int port, String user, String password) throws IOException
    {
        OutputStream out = sock.getOutputStream();
        InputStream in = sock.getInputStream();
        // Greeting with version 5 offering two methods, 0 (no authentication) and 2 (user name and
        // password); the proxy answers with the one it picked in the second byte.
        out.write(new byte[] {5, 2, 0, 2});
        out.flush();
        byte[] method = readFully(in, 2);
        if (method[1] == 2)
        {
            byte[] u = user.getBytes("UTF-8");
            byte[] p = password.getBytes("UTF-8");
            // Sub-negotiation version 1; each length is written as a single byte, so user name and
            // password must each fit in 255 bytes.
            out.write(1);
            out.write(u.length);
            out.write(u);
            out.write(p.length);
            out.write(p);
            out.flush();
            if (readFully(in, 2)[1] != 0)
                throw new IOException("SOCKS5 proxy refused the user " + user);
        }
        else if (method[1] != 0)
            throw new IOException("SOCKS5 proxy offers no usable authentication");

        // The target goes by name (address type 3) so the proxy resolves it; the name's length
        // must also fit in one byte.
        byte[] h = host.getBytes("ISO-8859-1");
        out.write(new byte[] {5, 1, 0, 3, (byte) h.length});
        out.write(h);
        out.write(new byte[] {(byte) (port >> 8), (byte) port});
        out.flush();
        byte[] reply = readFully(in, 4);
        if (reply[1] != 0)
            throw new IOException("SOCKS5 proxy refused " + host + ":" + port + " (" + (reply[1] & 0xff) + ")");
        // the bound address that follows: IPv4, a name of the given length, or IPv6; then the port
        int len = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : (readFully(in, 1)[0] & 0xff);
        // Reads and discards the bound address and the two port bytes, for example six bytes for
        // an IPv4 reply, so nothing of the reply is left in front of the tunnelled data.
        readFully(in, len + 2);
    }

    private static final byte[] readFully(InputStream in, int n) throws IOException
    {
        byte[] buf = new byte[n];
        // A single read may return fewer bytes than asked, so it loops until n bytes are in; end
        // of stream before that is an error.
        for (int off = 0, r; off < n; off += r)
        {
            if ((r = in.read(buf, off, n - off)) < 0)
                throw new IOException("Proxy closed the connection");
        }
        return buf;
    }

    /**
     * Reads one header line byte by byte, so nothing after the proxy's header is consumed.
     */
    private static final String readLine(InputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
        {
            if (c != '\r')
                sb.append((char) c);
        }
        // Returns null only when the stream ended before any byte of the line; a last line without
        // a newline is still returned.
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /**
     * The replication receiver's listening socket with TLS (SocketListener): its key and
     * certificate from the receiver's key store file and pass phrase, bound to its listen host and
     * port with its backlog.
     */
    public static final java.net.ServerSocket getSecureServerSocket(unnamed.AbstractSettings settings) throws IOException
    {
        try
        {
            // The same pass phrase opens the key store and its private keys, as kmf.init below
            // uses it again.
            char[] passphrase = settings.getSslKeystorePassphrase().toCharArray();
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            InputStream in = new java.io.FileInputStream(settings.getSslKeystorePath());
            try
            {
                keyStore.load(in, passphrase);
            }
            finally
            {
                in.close();
            }
            javax.net.ssl.KeyManagerFactory kmf =
                javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, passphrase);
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            // Only key managers are given; null trust managers and a null random source let the
            // TLS context use its defaults.
            context.init(kmf.getKeyManagers(), null, null);
            String addr = settings.getBindAddress();
            // An empty or missing bind address passes null, so the socket listens on all local
            // addresses.
            return context.getServerSocketFactory().createServerSocket(settings.getPort(), settings.getBacklog(),
                addr == null || "".equals(addr) ? null : InetAddress.getByName(addr));
        }
        catch (java.security.GeneralSecurityException e)
        {
            // Key store and TLS setup failures surface as IOException, with only the message kept.
            throw new IOException(e.getMessage());
        }
    }
}
