package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One receiver of the receivers XML (ReceiverXmlHandler): the home it keeps the replicated files
 * in, its alias, whether it runs and its contacts; where it listens, the login senders must give
 * and the rest are the settings of StatsSource.
 */
class ReplicationSettings extends AbstractSettings
{
    /**
     * The label is the receiver's home directory; validate refuses it when null or empty.
     */
    private String label = "";
    private String description = "";
    private boolean enabled = true;
    private final ArrayList contacts = new ArrayList();

    ReplicationSettings(XmlFileStore store)
    {
    }

    /**
     * A sender is let in with the receiver's replication user name and password.
     */
    public final boolean verifyLogin(String username, String password)
    {
        // A null name or password from the sender fails the match. The stored values sit on the
        // left of equals, so they must not be null.
        return getReplicationUsername().equals(username) && getReplicationPassword().equals(password);
    }

    public final Collection getIncludedItems()
    {
        // Returns the list itself, not a copy: what a caller adds or removes changes this
        // receiver's contacts.
        return contacts;
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setRetryCount(short retryCount)
    {
        // The cast picks the int overload. Without it this method would call itself without end.
        setRetryCount((int) retryCount);
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * A receiver needs a home to write to and a port to listen on.
     */
    public final void validate() throws XmlStoreException
    {
        if (label == null || "".equals(label))
        {
            throw new XmlStoreException("Receiver '" + description + "' has no home directory");
        }
        // Only ports 1 to 65535 pass. Zero, negatives and anything larger are refused.
        if (getPort() <= 0 || getPort() > 65535)
        {
            throw new XmlStoreException("Receiver '" + description + "' has no valid listen port: " + getPort());
        }
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Two are equal when they have the same home, so reloading the receivers XML replaces each
     * running receiver rather than starting a second one.
     */
    public final boolean equals(Object o)
    {
        return o instanceof ReplicationSettings && label.equals(((ReplicationSettings) o).label);
    }

    public final int hashCode()
    {
        // Hashes the same field that equals compares, so equal receivers hash alike. The label
        // must not be null.
        return label.hashCode();
    }
}
