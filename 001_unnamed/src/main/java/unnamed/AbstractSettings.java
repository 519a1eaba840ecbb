/*
 * Abstract settings contract built on StatsSource. Subclasses supply the label, description, retry
 * count, enabled flag, included items and a validation step that may throw XmlStoreException.
 * getName and getServerName are final and both return the description, so a subclass cannot give
 * them different values.
 */
package unnamed;

import java.util.Collection;

public abstract class AbstractSettings extends StatsSource {
    public abstract Collection getIncludedItems();

    public abstract String getLabel();

    public abstract void setLabel(String label);

    public abstract void setRetryCount(short retryCount);

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();

    public abstract void validate() throws XmlStoreException;

    public abstract String getDescription();

    public abstract void setDescription(String description);

    /**
     * A receiver is known by its alias: in its threads' names and the log.
     */
    public final String getName()
    {
        return getDescription();
    }

    public final String getServerName()
    {
        return getDescription();
    }
}
