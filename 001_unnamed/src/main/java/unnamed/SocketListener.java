/*
 * Accepts client connections on a plain or secure server socket and keeps at most one connection
 * handler at a time. run opens the socket, starts a log redo thread, then loops on accept. If the
 * current handler is still working, the new socket is dropped, and an idle old handler may be
 * closed. Otherwise a new handler is created, or a handler in resume takes the new socket, and it
 * runs on its own thread. stop sets a flag, terminates the handler and the redo task, and closes
 * the socket to unblock accept.
 */
package unnamed;

import com.ixdaria.afc.net.IXProtocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Date;

public class SocketListener extends RpsHandler implements Runnable
{

	private Thread listenerThread, logRedoThread;
	private boolean running = false;
	private String threadName;
	private ServerSocket serverSocket;
	/**
	 * The log redo thread and every handler thread are created in this group.
	 */
	private ThreadGroup listenerGroup = new ThreadGroup("[TrdGrp][RecvHdlr]");
	private boolean stopRequested = false;

	//configuration
	private AbstractSettings serverConfig;
	private RpsLogger log;
	private LogFileRedoThread logRedoTask;
	/**
	 * Only one handler is held at a time. It is reused for a resume and replaced once it has
	 * ended.
	 */
	private ConnectionHolder requestHandler = null;

	public SocketListener(AbstractSettings _serverConfig, RpsLogger _log)
	{
		serverConfig = _serverConfig;
		log = _log;
	}

	public final void run()
	{
		running = true;
		stopRequested = false;
		// The thread is recorded so that stop can interrupt it.
		listenerThread = Thread.currentThread();
		threadName = listenerThread.getName();

		try
		{
			if (RpsProtocol.debugEnabled)
			{
				log.logInfo(threadName + " starting ...");
			}

			// create a ServerSocket
			openServerSocket();

			try
			{

				//Launch thread for log redo
				String logRedoName = new StringBuffer()
						.append("[").append(serverConfig.getServerName()).append("]")
						.append("[RecvHdlr.LogRedo]")
						.append(DateUtil.currentTimeString()).toString();

				// The same redo task is passed to every ConnectionHolder created below.
				logRedoTask = new LogFileRedoThread(serverConfig, log);
				logRedoThread = new Thread(listenerGroup, logRedoTask, logRedoName);
				logRedoThread.start();

				// forever wait for sockets from clients
				while (true)
				{
					if (RpsProtocol.debugEnabled)
					{
						log.logInfo("[ReceiveHandler.run]Loop Begins");
					}

					Socket socket;
					if (requestHandler != null)
					{
						if (RpsProtocol.debugEnabled)
						{
							log.logMessage("[ReceiveHandler.run]Wait for socket + ReconnectStatus: " + " Resume Status: " + requestHandler.getResumeStatus() + " IsReconnect: " + requestHandler.isReconnect());
						}
					}

					// stopRequested is checked before blocking. After stop closes the server
					// socket, accept throws instead, and the exception leaves the loop through the
					// finally and the outer catch.
					if (stopRequested || (socket = serverSocket.accept()) == null)
					{
						// someone interrupted me.
						if (RpsProtocol.debugEnabled)
						{
							log.logMessage("[ReceiveHandler.run]Interrupted");
						}
						break;
					}

					//Set Server side time out
					socket.setSoTimeout(1000 * 60 * 10);    //10 min.

					if (RpsProtocol.debugEnabled)
					{
						String remoteClient = "unconnected client";
						if (socket.getInetAddress() != null)
						{
							remoteClient = socket.getInetAddress()
									.getHostAddress()
									+ ":"
									+ socket.getPort();
						}
						log.logMessage("[ReceiveHandler.run]accept socket. Remote client = " + remoteClient);
					}

					// successfully get socket.
					//If previous handler is still working, drop the new connection
					if (requestHandler != null && !requestHandler.isEnded())
					{

						if (socket.getInetAddress() != null)
						{
							String clientIp = socket.getInetAddress().getHostAddress();
							int remotePort = socket.getPort();

							//Resume Operation: Client IP and port to be same
							if (requestHandler != null)
							{
								// The new socket is dropped here, leaving the old holder
								// untouched, only when the old holder recorded an IP, has a
								// positive port, and the new IP or port differs.
								if (!requestHandler.getClientIp().equals("")
										&& requestHandler.getRemotePort() > 0
										&& (!requestHandler.getClientIp().equals(clientIp) || requestHandler.getRemotePort() != remotePort))
								{
									String msgPattern = "Getting new request from ip={0} remote-port={1} when old request from ip={2} remote-port={3} last-access={4} has not terminated.";
									Object[] objArr = new Object[]{
										clientIp,
										new Integer(remotePort),
										requestHandler.getClientIp(),
										new Integer(requestHandler.getRemotePort()),
										new Date(requestHandler.getLastAccess()),};
									String msg = MessageFormat.format(msgPattern, objArr);
									log.logMessage(msg);

									msg = MessageFormat.format("Dropping connection from ip={0} remote-port={1}", objArr);
									log.logMessage(msg);
									socket.close();
									continue;
								}
							}
						}

						if (RpsProtocol.debugEnabled)
						{
							log.logMessage("[ReceiveHandler.run]Thread not ended. Close new connection." + requestHandler.getSocket().toString());
						}

						//If not in resume stage, close the previous handler                    	
						if (!requestHandler.isReconnect() && requestHandler.isActive())
						{
							log.logMessage("[ReceiveHandler.run]Close the previous handler");
							requestHandler.getSocket().close();
							requestHandler.terminate();
						}
						//Drop new connection
						if (RpsProtocol.debugEnabled)
						{
							log.logMessage("[ReceiveHandler.run]Drop new Connection.");
						}
						socket.close();
						continue;
					}

					try
					{
						// create new thread for serving a client.

						if (requestHandler == null || !requestHandler.isReconnect())
						{   //Not Reconnect; create a new handler
							String clientIp = "";
							int remotePort = -1;
							if (socket.getInetAddress() != null && socket.getPort() > 0)
							{
								clientIp = socket.getInetAddress().getHostAddress();
								remotePort = socket.getPort();
							}

							requestHandler = new ConnectionHolder(serverConfig, socket, listenerGroup, log, logRedoTask, clientIp, remotePort);
						}
						else
						{
							if (RpsProtocol.debugEnabled)
							{
								log.logMessage("[ReceiveHandler.run]Using old requestHandler");
							}
							//Reset socket for resume operation
							requestHandler.resetSocket(socket);
						}

						String threadHandlerName = new StringBuffer().append("[").append(serverConfig.getServerName()).append("]")
								.append("[RecvHdlr.PMode.MTH]")
								.append(DateUtil.currentTimeString()).toString();

						Thread myhandler = new Thread(listenerGroup, requestHandler, threadHandlerName);

						myhandler.setPriority(Thread.NORM_PRIORITY); // 5
						myhandler.start();
					}
					catch (IOException iNexpt)
					{
						if (stopRequested)
						{
							break;
						}
						XmlStoreException errMsg = new XmlStoreException(new StringBuffer().append(threadName).append(" ").append(iNexpt.getMessage()).toString());
						log.logError(errMsg);

					}
				}

			}
			finally
			{
				// This runs on every exit from the loop, so the handler, the redo task and the
				// socket are always shut down.
				stop();
			}
		}
		catch (Exception ex)
		{
			// Exceptions raised because stop closed the socket are expected and are not logged.
			if (!stopRequested)
			{
				XmlStoreException errMsg = new XmlStoreException(new StringBuffer().append(threadName).append(" ").append(ex.getMessage()).toString());
				log.logError(errMsg);
				return;
			}
		}
		finally
		{
			if (RpsProtocol.debugEnabled)
			{
				log.logInfo(threadName + " stopped");
			}
		}
	}

	/**
	 * Does nothing if run never started. stopRequested is set first so that the exception accept
	 * throws when the socket closes is treated as a normal stop. The handler and the redo task are
	 * stopped before the listener is interrupted and the socket closed.
	 */
	public void stop()
	{
		if (!running)
		{
			return;
		}

		stopRequested = true;
		try
		{
			if (requestHandler != null)
			{
				requestHandler.terminate();
			}

			if (RpsProtocol.debugEnabled)
			{
				log.logMessage("Interrupting logFileRedoThread...");
			}
			if (logRedoTask != null)
			{
				logRedoTask.stopAndWait();
			}

			listenerThread.interrupt(); // stop thread

			if (serverSocket != null)
			{
				// unblock accept()
				serverSocket.close();
			}
		}
		catch (IOException ex)
		{
			log.logError(new LogMessageException(ex.getMessage()));
		}
	}

	private final void openServerSocket() throws IOException
	{
		if (serverConfig.isSecure())
		{
			serverSocket = IXProtocol.getSecureServerSocket(serverConfig);
		}
		else
		{
			String addr = serverConfig.getBindAddress();
			int port = serverConfig.getPort();
			int maxqueue = serverConfig.getBacklog();
			// A null or empty bind address listens on all local addresses. Otherwise the name is
			// resolved first, which throws an IOException for an unknown host.
			if (addr == null || "".equals(addr))
			{
				// use default address.
				serverSocket = new ServerSocket(port, maxqueue);
			}
			else
			{
				// use specified address.
				InetAddress listenAddress = InetAddress.getByName(addr);
				serverSocket = new ServerSocket(port, maxqueue, listenAddress);
			}

		}
	}
}
