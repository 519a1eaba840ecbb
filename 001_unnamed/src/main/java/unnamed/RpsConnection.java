package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The replication sender's connection to its receiver (a ConnectionHolder there), which a scan
 * (AbstractFileScanner) reports to. It logs in with the sender's user and password, asks what the
 * receiver holds of each directory it walks, and sends what has changed: new directories, the data
 * of new and changed files with their modified times, and the paths that are gone.
 * Each option is framed by RpsHandler; the receiver answers a login, a listing, a file, a
 * directory and a removal, with OK (RpsHandler.EMPTY_OPTION) or ERROR and its message.
 */
class RpsConnection extends RpsHandler
{
    static final byte OK = 0;
    static final byte USER = 1;
    static final byte PASSWORD = 2;
    /** a directory's listing is asked for; answered by ENTRY options, then END */
    static final byte LIST = 3;
    /** "d" or "f", the modified time, the size and the name, separated by single spaces */
    static final byte ENTRY = 4;
    static final byte END = 5;
    static final byte DIRECTORY = 6;
    static final byte FILE = 7;
    static final byte LOG_FILE = 8;
    static final byte DATA = 9;
    /** ends a FILE, LOG_FILE or DIRECTORY with the modified time to give it */
    static final byte CLOSE = 10;
    static final byte DELETE = 11;
    static final byte ERROR = 12;
    static final byte KEEP_ALIVE = 13;
    static final byte BYE = 14;

    private final TaskController settings;
    private final RpsLogger logger;
    /**
     * One block is reused for every answer, so an answer stays valid only until the next read.
     */
    private final ByteBlock reply = new ByteBlock();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private String currentPath = "";
    private boolean resync = false;

    RpsConnection(TaskController settings, RpsLogger logger)
    {
        this.settings = settings;
        this.logger = logger;
        this.name = settings.getName();
    }

    /**
     * Connects and logs in. The receiver serves one sender at a time and drops a connection that
     * comes while it still ends the last one, so a connection closed before the login's answer is
     * tried again after a second, up to three times.
     */
    public final void open() throws IOException
    {
        // Attempts count from 1, and the failure of the third is thrown.
        for (int attempt = 1; ; attempt++)
        {
            try
            {
                connect();
                return;
            }
            catch (IOException e)
            {
                // Closes the half-made socket before a retry, so no socket is left open.
                abort();
                // An ERROR answer, such as a refused login, comes as XmlStoreException and is not
                // tried again.
                if (e instanceof XmlStoreException || attempt == 3)
                {
                    throw e;
                }
                // One second between attempts.
                new PausableTimer().sleep(1000L);
            }
        }
    }

    private final void connect() throws IOException
    {
        // A new connection starts as not aborted, so close will send BYE.
        aborted = false;
        // The resync flag is read once per connection. A flag set later waits for the next one.
        resync = ResyncState.resetFlag == -1;
        socket = settings.getEnableSsl()
            ? SSLSocketFactory.getDefault().createSocket(settings.getHost(), settings.getPort())
            : new Socket(settings.getHost(), settings.getPort());
        if (socket instanceof SSLSocket)
        {
            SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
            // Checks the receiver's certificate against the host name, as HTTPS does.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket) socket).setSSLParameters(parameters);
        }
        // Ten minutes (1000 * 60 * 10 ms) with no data makes a read fail.
        socket.setSoTimeout(1000 * 60 * 10);
        in = new BufferedInputStream(socket.getInputStream());
        out = new BufferedOutputStream(socket.getOutputStream());
        // USER is only buffered. PASSWORD flushes both in one write before the answer is read.
        send(new ByteBlock(USER, settings.getUsername()), false);
        send(new ByteBlock(PASSWORD, settings.getPassword()), true);
        // Throws XmlStoreException when the receiver refuses the login.
        answer();
    }

    /**
     * Says goodbye and closes; a scan that was not aborted has sent everything again when a
     * resync was asked for.
     */
    public final void close() throws IOException
    {
        // A second close does nothing.
        if (socket == null)
        {
            return;
        }
        try
        {
            // After an abort the stream is already closed, so no BYE is tried.
            if (!aborted)
            {
                send(new ByteBlock(BYE, ""), true);
                if (resync)
                {
                    // Cleared only after a scan that ended with BYE, so an aborted resync runs
                    // again on the next connection.
                    ResyncState.resetFlag = 0;
                }
            }
        }
        finally
        {
            // The socket is closed even when sending BYE fails.
            socket.close();
            socket = null;
        }
    }

    /**
     * Ends the connection at once; a read or write in progress fails.
     */
    public final void abort()
    {
        // Set first, so a close after the abort skips BYE.
        aborted = true;
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    public final void reconnect() throws IOException
    {
        abort();
        // Cleared so that close and open start from nothing.
        socket = null;
        open();
    }

    public final OutputStream getOutputStream()
    {
        return out;
    }

    public final RpsLogger getLogger()
    {
        return logger;
    }

    public final String getCurrentPath()
    {
        return currentPath;
    }

    /**
     * Fills the entry's children with what the receiver holds of the directory: its directories
     * by full path, its files by name with their modified times and sizes. In a resync nothing is
     * taken as held.
     */
    public final void addDirectory(String path, ScanEntry entry) throws IOException
    {
        currentPath = path;
        send(new ByteBlock(LIST, path), true);
        // The root "" is listed as "/".
        String prefix = "".equals(path) ? "/" : path;
        char separator = "".equals(path) ? '/' : FileUtil.getSeparatorChar(path);
        // The prefix gets exactly one trailing separator: "/data" gives "/data/", and "/" stays
        // "/".
        if (prefix.charAt(prefix.length() - 1) != separator)
        {
            prefix = prefix + separator;
        }
        // Reads ENTRY options until another type comes; the END is consumed with the last read.
        for (ByteBlock option = answer(); option.type == ENTRY; option = answer())
        {
            // The limit of 4 keeps spaces inside the name: "f 1700 12 a b.txt" gives the name "a
            // b.txt".
            String[] field = option.asString().split(" ", 4);
            boolean file = "f".equals(field[0]);
            // In a resync the entries are still read, to keep the stream in step, but none is
            // kept.
            if (!resync)
            {
                // Directories are held by full path, files by name alone.
                entry.children.add(new ScanEntry(new Vector<ScanEntry>(), file ? field[3] : prefix + field[3], false,
                                                 Long.parseLong(field[1]), Long.parseLong(field[2]), 0, file));
            }
        }
    }

    /**
     * A directory the receiver does not hold yet.
     */
    public final void addFile(String path, long lastModified) throws IOException
    {
        currentPath = path;
        send(new ByteBlock(DIRECTORY, path), false);
        // CLOSE carries the modified time and flushes.
        send(new ByteBlock(CLOSE, lastModified), true);
        answer();
    }

    /**
     * A new or changed file: its data, in blocks of the block size, then its modified time. A file
     * that can no longer be read is left for the next scan.
     */
    public final void addModifiedFile(String path) throws IOException
    {
        currentPath = path;
        File file = new File(path);
        InputStream data;
        try
        {
            data = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            logger.logWarning("[RpsConnection] Cannot read '" + path + "': " + e.getMessage());
            // Not thrown, so the scan goes on and the file is tried on the next scan.
            return;
        }
        try
        {
            send(new ByteBlock(FILE, path), false);
            byte[] buffer = new byte[settings.getBlockSize()];
            for (int n; (n = data.read(buffer)) > 0;)
            {
                // Sends only the n bytes read, so the last block may be short.
                send(new ByteBlock(DATA, buffer, 0, n), false);
            }
            // The modified time is read after the data has gone, and CLOSE flushes the whole file.
            send(new ByteBlock(CLOSE, file.lastModified()), true);
        }
        finally
        {
            // Closed before the answer is read, so an ERROR answer leaves no file open.
            data.close();
        }
        answer();
    }

    /**
     * A path the receiver holds that is gone here.
     */
    public final void addNewFile(String path) throws IOException
    {
        currentPath = path;
        send(new ByteBlock(DELETE, path), true);
        answer();
    }

    private final void send(ByteBlock option, boolean flush) throws IOException
    {
        sendOptionAndFlush(this, option, flush);
        // 0 records the time of the last send; answer records the last receive with 1.
        settings.getConnectionMonitor().setLastTime((byte) 0, System.currentTimeMillis());
    }

    /**
     * @return the receiver's next answer, keep-alives skipped
     * @throws XmlStoreException with the receiver's message when it answers ERROR
     */
    private final ByteBlock answer() throws IOException
    {
        do
        {
            reply.reset();
            readOption(in, reply);
        }
        while (reply.type == KEEP_ALIVE);
        // Keep-alives are read and dropped; only a real answer updates the receive time.
        settings.getConnectionMonitor().setLastTime((byte) 1, System.currentTimeMillis());
        if (reply.type == ERROR)
        {
            throw new XmlStoreException(reply.asString());
        }
        // Returns the shared block, which the next call overwrites.
        return reply;
    }
}
