package unnamed;

import java.net.Socket;

/**
 * Holds one pooled socket with the server, host and path it was opened for, plus an idle timestamp
 * and an in-use flag.
 */
public class SocketPack
{
	public SocketPack(Socket socket, String server, String host, String path)
	{
		this(socket, System.currentTimeMillis(), server, host, path);		
	}
	
	public SocketPack(Socket socket, long ts, String server, String host, String path)
	{
		this.socket = socket;
		this.timestamp = ts;
		this.server = server;
		this.host = host;	
		this.path = path;	
		// A new pack starts as taken; the caller must call setAvailable(true) to release it for
		// reuse.
		this.available = false;
	}
	
	/**
	 * Checks whether the socket is taken or not.
	 * 
	 * @return true if available, false otherwise.
	 */
	public final boolean isAvailable()
	{
		if (HttpDebugFlags.DEBUG)
		{
			String strMsg = Thread.currentThread().getName() + "[SocketPack.isAvailable] bAvailable=" + (available ? "true" : "false");
			System.out.println(strMsg);
		}
		return available;
	}

	/**
	 * Sets the socket availability.
	 * 
	 * @param available true is available for use.
	 */
	public final void setAvailable(boolean available)
	{
		this.available = available;
		if (HttpDebugFlags.DEBUG)
		{
			String strMsg = Thread.currentThread().getName() + "[SocketPack.setAvailable] bAvailable=" + (this.available ? "true" : "false");
			System.out.println(strMsg);
		}
	}

	/**
	 * Returns the host of this socket connects to.
	 */
	public final String getHost()
	{
		return host;
	}

	public final String getPath()
	{
		return path;
	}

	/**
	 * Returns the socket.
	 */
	public final Socket getSocket()
	{
		return socket;
	}

	/**
	 * Refreshes the timestamp.
	 */
	public final void refreshTimestamp()
	{
		// Call after each use, so isExpired measures idle time from the last use, not from
		// creation.
		timestamp = System.currentTimeMillis();
	}
	
	public final String getServer()
	{
		return server;
	}	
	
    /**
     * Checks whether the socket is expired or not (idle for more than 60 seconds).
     * 
     * @return true if expired, false, otherwise.
     */
	private final boolean isExpired()
    {
        // Expired only when more than 60000 ms have passed, e.g. timestamp 1000 is still live at
        // 61000 and expired at 61001.
        return (timestamp + 60000L < System.currentTimeMillis());
    }
    
    /**
     * Static accessor for the expiry check of a pack.
     * 
     * @param pack A SocketPack object.
     * @return true if expired, false, otherwise.
     */
    static final boolean isExpiredPack(SocketPack pack)
    {
        return pack.isExpired();
    }    
	
	private Socket socket;
	private String host;
	private String path;
	private boolean available;
	private long timestamp;
	private String server;
}
