package unnamed;

import com.ixdaria.afc.net.IXProtocol;
import com.ixdaria.afc.net.SSLSocket;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps a list of opened sockets so that they can be reused.
 */
public class SocketList
{

	/**
	 * Holds SocketPack entries; every access goes through synchronized methods, so the list is
	 * only touched under this instance's lock.
	 */
	private ArrayList sockets = null;

	/** Creates a new instance of SocketList */
	public SocketList()
	{
		sockets = new ArrayList();
	}

	/**
	 * Find whether exist in socket list.<br>
	 * Otherwise create a new socket.
	 */
	public final synchronized Socket getSocket(String host, String port,
		String proxyHost, String proxyPort, String proxyUser, String proxyPwd,
		String type) throws ConnectionException
	{
		SocketPack sockPK = null;
		Socket sock = null;
			
		// Walks every entry, so a matching socket is only reused if it is marked available and not
		// expired.
		for (Iterator i = sockets.iterator(); i.hasNext();)
		{
			sockPK = (SocketPack) i.next();
			boolean available = sockPK.isAvailable();
			boolean expired = SocketPack.isSocketExpired(sockPK);
			sock = sockPK.getSocket();
			if (!available)
			{
				// Socket is in use
				if (DebugConfig.debug)
					System.out.println(Thread.currentThread().getName() + "[SocketList.getSocket] Socket in use, " + sock.toString());
				continue; // skip this connection
			}
			else if (expired)
			{
				// Socket is expired
				if (DebugConfig.debug)
					System.out.println(Thread.currentThread().getName() + "[SocketList.getSocket] Socket timed out, " + sock.toString());
				// An expired idle socket is closed and dropped here, so the list shrinks during
				// lookups as well as on removal.
				closeSocket(sock);
				// Removal goes through the iterator; removing from the list directly would break
				// the iteration.
				i.remove();
				continue;
			}
			// For type P the stored host and port are the proxy's; for the tunnelled types they
			// hold the proxy together with the final target.
			java.lang.String sockHost = sockPK.getHost();
			java.lang.String sockPort = sockPK.getToken();
			java.lang.String sockType = sockPK.getId();
			
			// Check for existing socket types
			// (N,NS,P,PS,S4,S4S,S5,S5S)
			boolean nsocket = (sockType.equalsIgnoreCase(type)
					&& (sockType.equalsIgnoreCase("N")
					|| sockType.equalsIgnoreCase("NS"))
					&& (sockHost.equalsIgnoreCase(host)
							&& sockPort.equalsIgnoreCase(port)));
			// Type P matches on proxyHost and proxyPort only; PS, S4, S4S, S5 and S5S also match
			// on the target, since their socket is tunnelled to it.
			boolean psocket = (sockType.equalsIgnoreCase(type)
					&& (sockType.equalsIgnoreCase("P")
							|| sockType.equalsIgnoreCase("PS")
							|| sockType.equalsIgnoreCase("S4")
							|| sockType.equalsIgnoreCase("S4S")
							|| sockType.equalsIgnoreCase("S5")
							|| sockType.equalsIgnoreCase("S5S"))
					&& (sockHost.equalsIgnoreCase(tunnelKey(type, proxyHost, host))
							&& sockPort.equalsIgnoreCase(tunnelKey(type, proxyPort, port))));
			
			if (nsocket || psocket)
			{
				{
					// Found the matched type of socket
					if (DebugConfig.debug)
						System.out.println(Thread.currentThread().getName() + "[SocketList.getSocket] Type '" + type + "' socket found. Socket=" + sock.toString());
					// Marking the entry as unavailable before returning keeps a second caller from
					// getting the same socket until updateSocketOf makes it available again.
					sockPK.touch();
					sockPK.setAvailable(false);
					return sock;
				}
			}
		}
		// If connection not found. Create a new one
		return getNewSocket(host, port, proxyHost, proxyPort, proxyUser, proxyPwd, type);
	}

	/** Get a new socket */
	private final synchronized Socket getNewSocket(String host, String port, String proxyHost, String proxyPort, String proxyUser, String proxyPwd, String type) throws ConnectionException
	{
		// Get new socket connection to server or proxy
		if (DebugConfig.debug)
			System.out.println(Thread.currentThread().getName() + "[SocketList.getNewSocket]Get New " + type + " socket");
		Socket socket = null;
		try
		{
			// An unknown type leaves socket null, and a null socket is still added to the list.
			if (type.equalsIgnoreCase("N"))
				socket = new Socket(host, Integer.parseInt(port));
			else if (type.equalsIgnoreCase("NS"))
				socket = SSLSocket.getInstance().getSSLSocket(host, Integer.parseInt(port));
			else if (type.equalsIgnoreCase("P"))
				socket = new Socket(proxyHost, Integer.parseInt(proxyPort));
			else if (type.equalsIgnoreCase("PS"))
				socket = SSLSocket.getInstance().getSSLSocketThruProxy(host, Integer.parseInt(port), proxyHost, Integer.parseInt(proxyPort), proxyUser, proxyPwd);
			else if (type.equalsIgnoreCase("S4"))
				socket = IXProtocol.getSocketThruSocks(host, Integer.parseInt(port), proxyHost, Integer.parseInt(proxyPort), "", "");
			else if (type.equalsIgnoreCase("S4S"))
				socket = SSLSocket.getInstance().getSSLSocketThruSocks(host, Integer.parseInt(port), proxyHost, Integer.parseInt(proxyPort), "", "");
			else if (type.equalsIgnoreCase("S5"))
				socket = IXProtocol.getSocketThruSocks(host, Integer.parseInt(port), proxyHost, Integer.parseInt(proxyPort), proxyUser, proxyPwd);
			else if (type.equalsIgnoreCase("S5S"))
				socket = SSLSocket.getInstance().getSSLSocketThruSocks(host, Integer.parseInt(port), proxyHost, Integer.parseInt(proxyPort), proxyUser, proxyPwd);
			// The key stored here must match what getSocket compares: the target for N and NS, the
			// proxy for P, and the proxy with the target for every other type.
			if (type.equalsIgnoreCase("N") || type.equalsIgnoreCase("NS"))
				addSocket(socket, type, host, port);
			else
				addSocket(socket, type, tunnelKey(type, proxyHost, host), tunnelKey(type, proxyPort, port));
			return socket;
		}
		catch (Exception e)
		{
			// Every failure, including a NumberFormatException on a port, is turned into a
			// ConnectionException with only the message kept.
			throw new ConnectionException(e.getMessage());
		}
	}

	/** Build the list key of a proxied socket; tunnelled types include the target */
	private static String tunnelKey(String type, String proxyValue, String targetValue)
	{
		if (type.equalsIgnoreCase("P"))
			return proxyValue;
		return proxyValue + "/" + targetValue;
	}

	/** Add a new node to socket list */
	private final synchronized void addSocket(Socket sock, String type, String host, String port)
	{
		// A new pack is added with no availability call here, so the caller's reuse depends on
		// SocketPack's initial state.
		SocketPack sockPack = new SocketPack(sock, type, host, port);
		if (DebugConfig.debug)
			System.out.println(Thread.currentThread().getName() + "[SocketList.addNewSocket]add new " + type + " socket " + sock);
		sockets.add(sockPack);
	}

	/** Update the availablity of the socket */
	private final synchronized void updateSocketAvailability(Socket sock, boolean avail)
	{
		for (Iterator i = sockets.iterator(); i.hasNext();)
		{
			SocketPack curPack = (SocketPack) i.next();
			Socket curSock = curPack.getSocket();
			try
			{
				// Matching is by identity; the local port check also makes a closed or failing
				// socket throw into the catch below.
				if (curSock == sock && sock.getLocalPort() == curSock.getLocalPort())
				{
					curPack.setAvailable(avail);
					return;
				}
			}
			catch (Exception e)
			{
				if (DebugConfig.debug)
					System.out.println(Thread.currentThread().getName() + "[Err][SocketList.updateSocketAvailability] Error=" + e.getMessage());
				// An entry that throws while being compared is dropped and closed, so a stale
				// socket is pruned as a side effect of an update.
				i.remove();
				closeSocket(curSock);
			}
		}
	}

	/** Remove the node from socket list */
	private final synchronized void removeSocket(Socket sock, boolean close)
	{
		try
		{
			for (Iterator i = sockets.iterator(); i.hasNext();)
			{
				SocketPack curPack = (SocketPack) i.next();
				Socket curSock = curPack.getSocket();

				// Only the first identical entry is removed; the method returns right after.
				if (curSock == sock && sock.getLocalPort() == curSock.getLocalPort())
				{
					if (DebugConfig.debug)
						System.out.println(Thread.currentThread().getName() + "[Socketlist.removeSocket] Removed Socket: " + sock);
					// With close false the socket stays open and is only forgotten by the list.
					if (close)
						closeSocket(sock);
					i.remove();
					return;
				}
			}
		}
		catch (Exception e)
		{
			if (DebugConfig.debug)
				System.out.println(Thread.currentThread().getName() + "[Err][Socketlist.removeSocket] Error=" + e.getMessage());
		}
	}

	/** Close the socket */
	private final synchronized void closeSocket(Socket sock)
	{
		// Null is accepted because getNewSocket may store a null socket.
		if (sock == null)
			return;
		try
		{
			// Close errors are swallowed; the caller always goes on as if the socket were closed.
			sock.close();
		}
		catch (Exception e)
		{
			if (DebugConfig.debug)
				System.out.println(Thread.currentThread().getName() + "[Err][Socketlist.closeSocket] Socket=" + sock);
		}
	}

	/** Gives other classes of the package access to updateSocketAvailability */
	static final void updateSocketOf(SocketList sockList, Socket sock, boolean avail)
	{
		sockList.updateSocketAvailability(sock, avail);
	}

	/** Gives other classes of the package access to removeSocket */
	static final void removeSocketOf(SocketList sockList, Socket sock, boolean close)
	{
		sockList.removeSocket(sock, close);
	}

}
