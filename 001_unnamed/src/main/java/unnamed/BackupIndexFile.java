package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

/**
 * The replication sender's settings and state, kept as properties in sender.xml in the
 * replication home: its name, the receiver it sends to (host, port, ssl, user, password), the
 * path sets of its two scans (paths joined by the path separator) and its status code, which a
 * scan of all files sets to -1 when it begins.
 */
class BackupIndexFile extends TaskController
{
    /**
     * The order matters: getItems through getEvents read paths at index 0 to 5 in this order.
     */
    private static final String[] PATH_KEYS = {"unsync-roots", "unsync-included", "unsync-excluded",
        "unlogged-roots", "unlogged-included", "unlogged-excluded"};

    private final File file;
    private final ConfigStore source;
    private final Properties values = new Properties();
    private final Collection[] paths = new Collection[PATH_KEYS.length];
    private short statusCode = 0;
    private boolean ready = false;

    BackupIndexFile(File home, ConfigStore source)
    {
        this.file = new File(home, "sender.xml");
        this.source = source;
    }

    public final ConfigStore getSource()
    {
        return source;
    }

    public final String getName()
    {
        return values.getProperty("name", "");
    }

    public final short getStatusCode()
    {
        return statusCode;
    }

    public final void setStatusCode(short code)
    {
        statusCode = code;
    }

    /**
     * Ready once read, when it names a receiver to send to.
     */
    public final boolean isReady()
    {
        return ready;
    }

    public final void start() throws XmlStoreException
    {
        try
        {
            // A missing or unreadable sender.xml makes start fail with XmlStoreException, carrying
            // the I/O message.
            InputStream in = new FileInputStream(file);
            try
            {
                values.loadFromXML(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new XmlStoreException(e.getMessage());
        }
        setHost(values.getProperty("host", ""));
        // Without a port key, the port already set stays.
        setPort(Integer.parseInt(values.getProperty("port", Integer.toString(getPort()))));
        // Only "Y", in either case, turns SSL on; any other value, or none, leaves it off.
        setEnableSsl("Y".equalsIgnoreCase(values.getProperty("ssl", "N")));
        setUsername(values.getProperty("user", ""));
        setPassword(StringUtil.decodeText(values.getProperty("password", "")));
        // A port or status that is not a number ends start with NumberFormatException.
        statusCode = Short.parseShort(values.getProperty("status", "0"));
        for (int i = 0; i < PATH_KEYS.length; i++)
        {
            String list = values.getProperty(PATH_KEYS[i], "");
            // An empty or missing key gives an empty list, not a list holding one empty path.
            paths[i] = "".equals(list) ? new ArrayList()
                : new ArrayList(Arrays.asList(StringUtil.splitString(list, File.pathSeparator)));
        }
        // Ready only with a host name. Until start has run, it stays false.
        ready = !"".equals(getHost());
    }

    /**
     * Saves the status code with the settings as they were read.
     */
    public final void stop() throws XmlStoreException
    {
        // Only status changes. The other keys are written as they were read, so changes made to
        // the path lists in memory are not saved.
        values.setProperty("status", Short.toString(statusCode));
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                values.storeToXML(out, "RPS sender");
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new XmlStoreException(e.getMessage());
        }
    }

    public final boolean verifyLogin(String username, String password)
    {
        return getUsername().equals(username) && getPassword().equals(password);
    }

    public final Collection getItems()
    {
        return paths[0];
    }

    public final Collection getDirs()
    {
        return paths[1];
    }

    public final Collection getParents()
    {
        return paths[2];
    }

    public final Collection getBackups()
    {
        return paths[3];
    }

    public final Collection getTimestamps()
    {
        return paths[4];
    }

    public final Collection getEvents()
    {
        return paths[5];
    }

    /**
     * Two are equal when they are kept in the same file, so the session manager replaces the
     * sender of a home rather than running a second one.
     */
    public final boolean equals(Object o)
    {
        return o instanceof BackupIndexFile && file.equals(((BackupIndexFile) o).file);
    }

    public final int hashCode()
    {
        // The same file as in equals, so the two agree in hashed collections.
        return file.hashCode();
    }
}
