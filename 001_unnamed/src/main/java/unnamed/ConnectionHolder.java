/*
 * Serves one session as a loop over framed options read from the socket: login options come first,
 * every other option needs a completed login, and DATA options stream into the file opened by the
 * last FILE or LOG_FILE until CLOSE. The flags closed, ended, active and reconnect and
 * lastActiveTime are read by the detector thread and the listener, partly through the static
 * accessors. The constructor calls resetSocket and then run serves; after a break with reconnect
 * set, resetSocket takes the new socket and run clears the flags again. keepAlive and the replies
 * share the object's lock, so a keep-alive cannot split a reply.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Serves one replication sender (its RpsConnection) for a receiver (SocketListener): it checks the
 * sender's login against the receiver's settings, answers what the receiver holds of a directory,
 * and writes the directories, files and removals the sender sends below the receiver's home, in
 * "files" (LogFileRedoThread maps each path there). Log files go to "logs" and on to the redo
 * thread. While it serves, a TimeoutDetector ends a connection idle for the receiver's timeout
 * and sends keep-alives in active mode. A connection that breaks after the login waits in its
 * reconnect stage until the listener hands it the sender's next socket.
 */
class ConnectionHolder extends RpsHandler implements Runnable
{
    private final AbstractSettings settings;
    private final ThreadGroup group;
    private final RpsLogger logger;
    private final LogFileRedoThread redoTask;
    private final String clientIp;
    private final int remotePort;
    private Socket socket;
    private InputStream in;
    private OutputStream channel;
    /**
     * Name from the last USER option; it becomes the session only after PASSWORD passes
     * verifyLogin.
     */
    private String user = null;
    /**
     * Non-null once logged in; it gates every path option and keep-alives, and run does not clear
     * it.
     */
    private String session = null;
    /**
     * Set by terminate or setClosed; it stops the loop and keeps a later IOException from starting
     * the reconnect stage.
     */
    private boolean closed = false;
    private boolean ended = false;
    private boolean active = false;
    private boolean reconnect = false;
    private int resumeCount = 0;
    private long lastActiveTime = System.currentTimeMillis();

    ConnectionHolder(AbstractSettings settings, Socket socket, ThreadGroup group, RpsLogger logger,
                     LogFileRedoThread redoTask, String clientIp, int remotePort) throws IOException
    {
        this.settings = settings;
        this.group = group;
        this.logger = logger;
        this.redoTask = redoTask;
        this.clientIp = clientIp;
        this.remotePort = remotePort;
        this.name = settings.getName();
        // reconnect is still false here, so the first socket does not count as a resume.
        resetSocket(socket);
    }

    /**
     * Takes the sender's new socket, to resume in the reconnect stage.
     */
    final void resetSocket(Socket socket) throws IOException
    {
        this.socket = socket;
        in = new BufferedInputStream(socket.getInputStream());
        channel = new BufferedOutputStream(socket.getOutputStream());
        // Only a handover in the reconnect stage counts, so two reconnects leave getResumeStatus
        // at 2.
        if (reconnect)
        {
            resumeCount++;
        }
    }

    public final void run()
    {
        // Cleared on every start, so a resumed run begins like a new one while session and
        // resumeCount carry over.
        closed = false;
        ended = false;
        active = true;
        reconnect = false;
        lastActiveTime = System.currentTimeMillis();
        TimeoutDetector detector = new TimeoutDetector(this, null);
        // The detector runs in the receiver's thread group, named after this thread plus
        // [Timeout]; finally waits for it.
        new Thread(group, detector, Thread.currentThread().getName() + "[Timeout]").start();
        // One ByteBlock is reused for every option and reset before each read.
        ByteBlock option = new ByteBlock();
        OutputStream file = null;
        File target = null;
        boolean logFile = false;
        try
        {
            while (!closed)
            {
                option.reset();
                readOption(in, option);
                // Any option, keep-alives included, counts as activity.
                lastActiveTime = System.currentTimeMillis();
                // DATA while a file is open goes straight to it with no reply; with no open file
                // it meets the checks below like any other option.
                if (option.type == RpsConnection.DATA && file != null)
                {
                    file.write(option.data, option.offset, option.length);
                    continue;
                }
                if (option.type == RpsConnection.KEEP_ALIVE)
                {
                    continue;
                }
                // BYE leaves the loop without an exception, so reconnect stays false.
                if (option.type == RpsConnection.BYE)
                {
                    break;
                }
                if (option.type == RpsConnection.USER)
                {
                    user = option.asString();
                    continue;
                }
                if (option.type == RpsConnection.PASSWORD)
                {
                    // A failed login replies ERROR and ends the connection; there is no retry on
                    // this socket.
                    if (!settings.verifyLogin(user, option.asString()))
                    {
                        reply(RpsConnection.ERROR, "Invalid replication user name or password");
                        break;
                    }
                    session = user;
                    logger.logInfo("[RecvHdlr] '" + user + "' logged in from " + clientIp);
                    reply(RpsConnection.OK, "");
                    continue;
                }
                // Any other option before login gets ERROR and ends the loop.
                if (session == null)
                {
                    reply(RpsConnection.ERROR, "Not logged in");
                    break;
                }
                // The payload is read as a path for every remaining option, though CLOSE uses its
                // bytes as a time.
                String path = option.asString();
                switch (option.type)
                {
                case RpsConnection.LIST:
                    list(local(path));
                    break;
                case RpsConnection.DIRECTORY:
                    // No reply is sent, and the folder stays the target, so a following CLOSE sets
                    // its modified time.
                    target = local(path);
                    target.mkdirs();
                    break;
                case RpsConnection.FILE:
                case RpsConnection.LOG_FILE:
                    logFile = option.type == RpsConnection.LOG_FILE;
                    // A log file keeps only its name and goes to the logs folder under the label,
                    // so a/b/x.log lands in logs/x.log; other paths map through local.
                    target = logFile ? new File(new File(settings.getLabel(), "logs"), new File(path).getName())
                        : local(path);
                    target.getParentFile().mkdirs();
                    // FileOutputStream truncates an existing file; the answer comes only at CLOSE.
                    file = new BufferedOutputStream(new FileOutputStream(target));
                    break;
                case RpsConnection.CLOSE:
                    if (file != null)
                    {
                        file.close();
                        file = null;
                    }
                    if (target != null)
                    {
                        // The CLOSE payload holds the modified time as a long at its offset, in
                        // the milliseconds File.setLastModified takes.
                        target.setLastModified(ByteUtils.bytesToLongAt(option.data, option.offset));
                        if (logFile)
                        {
                            // A log file reaches the redo thread only after it is closed and
                            // stamped.
                            redoTask.onNewLogFile(target);
                        }
                    }
                    // Cleared, so a CLOSE with no FILE or DIRECTORY before it only replies OK.
                    target = null;
                    logFile = false;
                    reply(RpsConnection.OK, "");
                    break;
                case RpsConnection.DELETE:
                    // Removes the path and everything below it.
                    FileUtil.deleteAll(local(path));
                    reply(RpsConnection.OK, "");
                    break;
                default:
                    // An unknown option is answered but does not end the loop.
                    reply(RpsConnection.ERROR, "Unknown option " + option.type);
                }
            }
        }
        catch (IOException e)
        {
            // closed is false unless terminate or setClosed ran first; the break then enters the
            // reconnect stage only if a login had succeeded.
            if (!closed)
            {
                // broken, not ended by the sender, a timeout or terminate: the sender may come back
                reconnect = session != null;
                logger.logWarning("[RecvHdlr] Connection from " + clientIp + " broken: " + e.getMessage());
            }
        }
        finally
        {
            try
            {
                // Closes a half-written file; a close error is ignored so the cleanup still runs.
                if (file != null)
                {
                    file.close();
                }
            }
            catch (IOException e)
            {
            }
            // The detector is stopped before the socket is closed.
            detector.waitForStop();
            close();
            if (RpsProtocol.debugEnabled)
            {
                logger.logDebug("[RecvHdlr] " + getReceiveStats() + ", " + getSendStats());
            }
            active = false;
            // Set last, after the socket is closed, so a caller that sees it knows the cleanup is
            // done.
            ended = true;
        }
    }

    private final File local(String path)
    {
        // The redo thread maps the sender's path to its place under the receiver's home.
        return new File(LogFileRedoThread.getLogDirFor(redoTask, path));
    }

    /**
     * Answers a listing: an ENTRY for each directory and file, then END.
     */
    private final synchronized void list(File dir) throws IOException
    {
        // listFiles gives null for a missing or unreadable folder, and the answer is then just
        // END.
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            // Each entry holds d or f, the modified time in ms, the length and the name, separated
            // by spaces, as f 5000 512 a.txt.
            writeOptionAndFlush(channel, new ByteBlock(RpsConnection.ENTRY, (children[i].isDirectory() ? "d " : "f ")
                + children[i].lastModified() + " " + children[i].length() + " " + children[i].getName()), false);
        }
        reply(RpsConnection.END, "");
    }

    private final synchronized void reply(byte type, String message) throws IOException
    {
        writeOption(channel, new ByteBlock(type, message));
    }

    /**
     * Sends a keep-alive in active mode, once the sender has logged in.
     */
    final synchronized void keepAlive(AbstractSettings settings, OutputStream channel, String session)
    {
        // Nothing is sent in passive mode or before login.
        if (!settings.isActiveMode() || session == null)
        {
            return;
        }
        try
        {
            writeOption(channel, new ByteBlock(RpsConnection.KEEP_ALIVE, ""));
        }
        catch (IOException e)
        {
            // A failed keep-alive is only logged at debug level; the connection is not ended here.
            logger.logDebug("[RecvHdlr] keep-alive failed: " + e.getMessage());
        }
    }

    private final void close()
    {
        try
        {
            // Closing the socket makes a read blocked in run throw, which ends the loop.
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Ends an idle connection (TimeoutDetector).
     */
    final void disconnect()
    {
        // Unlike terminate, it leaves closed false, so the failed read in run can set reconnect.
        close();
    }

    /**
     * Ends the connection for good: no reconnect stage follows.
     */
    final void terminate()
    {
        // closed is set before the socket closes, so run takes the IOException as expected and no
        // reconnect follows.
        closed = true;
        reconnect = false;
        close();
    }

    final boolean isEnded()
    {
        return ended;
    }

    final boolean isActive()
    {
        return active;
    }

    final boolean isReconnect()
    {
        return reconnect;
    }

    /**
     * The number of times the sender has resumed this connection.
     */
    final int getResumeStatus()
    {
        return resumeCount;
    }

    final String getClientIp()
    {
        return clientIp;
    }

    final int getRemotePort()
    {
        return remotePort;
    }

    final Socket getSocket()
    {
        return socket;
    }

    final long getLastAccess()
    {
        // The base handler's last read time, where getLastActiveTime changes only after a whole
        // option is read.
        return getLastReadTime();
    }

    final long getLastActiveTime()
    {
        return lastActiveTime;
    }

    /**
     * Static accessors to the private state, for code outside the class.
     */
    static final AbstractSettings getSettings(ConnectionHolder holder)
    {
        return holder.settings;
    }

    static final RpsLogger getLogger(ConnectionHolder holder)
    {
        return holder.logger;
    }

    static final boolean isClosed(ConnectionHolder holder)
    {
        return holder.closed;
    }

    static final void setClosed(ConnectionHolder holder, boolean closed)
    {
        holder.closed = closed;
    }

    static final OutputStream getChannel(ConnectionHolder holder)
    {
        return holder.channel;
    }

    static final String getSession(ConnectionHolder holder)
    {
        return holder.session;
    }
}
