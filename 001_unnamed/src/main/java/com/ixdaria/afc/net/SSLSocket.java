package com.ixdaria.afc.net;

import java.io.IOException;
import java.net.Socket;

import unnamed.SslSocketHelper;

/**
 * The TLS sockets of the transport: straight to the server, through an HTTP proxy, or through a
 * SOCKS proxy. getInstance gives the one implementation, SslSocketHelper.
 */
public abstract class SSLSocket
{
    private static SSLSocket instance = null;

    /**
     * The instance is made on the first call; the method is synchronized so that concurrent first
     * calls share one instance.
     */
    public static final synchronized SSLSocket getInstance()
    {
        if (instance == null)
            instance = new SslSocketHelper();
        return instance;
    }

    public abstract Socket getSSLSocket(String host, int port) throws IOException;

    public abstract Socket getSSLSocketThruProxy(String host, int port, String proxyhost, int proxyport, String proxyid, String proxypwd) throws IOException;

    public abstract Socket getSSLSocketThruSocks(String host, int port, String socksHost, int socksPort, String socksId, String socksPassword) throws IOException;
}
