package unnamed;

import java.net.Socket;

public class SocketPack
{

    private Socket socket;

    private String host;

    private String token;

    private boolean available;

    private long lastUsed;

    private String id;

    /**
     * Creates a new socket pack.
     *
     * @param socket         Socket.
     * @param id             ID.
     * @param host           host String
     * @param token          Token.
     */
    public SocketPack(Socket socket, String id, String host, String token)
    {
        // A new pack counts as just used, so it starts a full expiry window.
        this(socket, System.currentTimeMillis(), id, host, token);
    }

    /**
     * Creates a new socket pack.
     *
     * @param socket         Socket.
     * @param lastUsed       Time stamp the socket was last used.
     * @param id             ID.
     * @param host           host String
     * @param token          Token.
     */
    public SocketPack(Socket socket, long lastUsed, String id, String host, String token)
    {
        this.socket = socket;
        this.lastUsed = lastUsed;

        this.id = id;
        this.host = host;
        this.token = token;

        // Packs start unavailable; a caller must mark them available before reuse.
        this.available = false;
    }

    public final boolean isAvailable()
    {
        // DEBUG

        if (DebugConfig.DEBUG)
        {
            StringBuffer str = new StringBuffer();
            str.append(Thread.currentThread().getName());
            str.append("[SocketPack.isAvailable] bAvailable=").append(available ? "true" : "false");

            System.out.println(str.toString());
        }

        return available;
    }

    public final void setAvailable(boolean b)
    {
        available = b;

        // DEBUG

        if (DebugConfig.DEBUG)
        {
            StringBuffer str = new StringBuffer();
            str.append(Thread.currentThread().getName());
            str.append("[SocketPack.setAvailable] bAvailable=").append(available ? "true" : "false");

            System.out.println(str.toString());
        }
    }

    public final String getHost()
    {
        return host;
    }

    /**
     * Returns the token.
     *
     * @return    The token.
     */
    public final String getToken()
    {
        return token;
    }

    /**
     * Returns the socket.
     *
     * @return    The socket.
     */
    public final Socket getSocket()
    {
        return socket;
    }

    /**
     * Updates the last used time stamp to current time stamp.
     */
    public final void touch()
    {
        lastUsed = System.currentTimeMillis();
    }

    public final String getId()
    {
        return id;
    }

    /**
     * Returns <code>true</code> if socket was expired.
     *
     * @return    <code>true</code> if socket was expired.
     */
    private final boolean isExpired()
    {
        // Expires after sixty seconds without use, e.g. last used at 0 ms and checked at 60001 ms
        // gives true.
        boolean ret = ((lastUsed + 60000) < System.currentTimeMillis());
        return ret;
    }

    /**
     * Static bridge to the private check for code that holds the pack.
     */
    static final boolean isSocketExpired(SocketPack sp)
    {
        return sp.isExpired();
    }
}
