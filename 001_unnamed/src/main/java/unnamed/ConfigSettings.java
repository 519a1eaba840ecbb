/*
 * Filters a configuration map down to the OBM keys and hands them back in groups. User and server
 * settings are picked by fixed key lists. Backup set encryption and schedule values are picked by
 * key prefix, with the prefix stripped to leave the set ID. Each getter builds a new HashMap from
 * the entries held in the PropertyConfigFile base, which only the map constructor fills.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The OBM settings among the entries of a configuration file (config.sys, or a report of it):
 * the user's (login, password, language), the server's (host, protocol, proxies) and, per backup
 * set, its BSET-&lt;id&gt; encryption settings and RUN-SCHEDULE-&lt;id&gt; value. Other entries
 * are left out.
 */
public class ConfigSettings extends PropertyConfigFile
{
    /**
     * Exact keys, matched with List.contains, so case and spelling must match the file.
     */
    private static final List userKeys = Arrays.asList(new String[] { "ID", "PWD", "SAVE_PWD", "LANG" });

    private static final List serverKeys = Arrays.asList(new String[] { "HOST", "PROTOCOL", "http.proxyHost",
        "http.proxyPort", "https.proxyHost", "https.proxyPort", "SOCK4_HOST", "SOCK4_PORT", "SOCK5_HOST",
        "SOCK5_PORT", "PROXY_USERNAME", "PROXY_PASSWORD" });

    /**
     * Matched with startsWith; the rest of the key is the set ID, so BSET-123 gives ID 123.
     */
    private static final String bsetPrefix = "BSET-";

    private static final String schedulePrefix = "RUN-SCHEDULE-";

    public ConfigSettings()
    {
        super(null);
    }

    public ConfigSettings(HashMap configMap)
    {
        super(null);
        // Keeps an entry only if its key is a listed user or server key or starts with one of the
        // two prefixes; keys and values are cast to String, so any other type throws
        // ClassCastException.
        for (Iterator i = configMap.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (userKeys.contains(key) || serverKeys.contains(key) || key.startsWith(bsetPrefix)
                || key.startsWith(schedulePrefix))
            {
                setValue(key, (String) entry.getValue());
            }
        }
    }

    public final boolean hasNoObmConfig()
    {
        // True when the filter kept nothing, as for a map with no OBM keys or an empty one.
        return entrySet().isEmpty();
    }

    public final HashMap getFilteredEntries()
    {
        // A copy of every kept entry; 30 is only the initial capacity, not a limit.
        HashMap map = new HashMap(30);
        for (Iterator i = entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    public final HashMap getUserConfig()
    {
        return getEntries(userKeys);
    }

    public final HashMap getServerConfig()
    {
        return getEntries(serverKeys);
    }

    /**
     * Each backup set's encryption settings by its ID; a malformed value is left out.
     */
    public final HashMap getBackupSetConfig()
    {
        HashMap map = new HashMap();
        for (Iterator i = entrySet().iterator(); i.hasNext(); )
        {
            String key = (String) ((Map.Entry) i.next()).getKey();
            if (key.startsWith(bsetPrefix))
            {
                String id = key.substring(bsetPrefix.length());
                // Each prefixed key is parsed on its own, so one bad value drops only its own set.
                BackupSetInfo info = getBackupSetting(id);
                if (info != null)
                {
                    map.put(id, info);
                }
            }
        }
        return map;
    }

    /**
     * Each backup set's RUN-SCHEDULE value by its ID.
     */
    public final HashMap getScheduleConfig()
    {
        HashMap map = new HashMap();
        for (Iterator i = entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            if (key.startsWith(schedulePrefix))
            {
                // For RUN-SCHEDULE-7 the value is stored under 7, unparsed.
                map.put(key.substring(schedulePrefix.length()), entry.getValue());
            }
        }
        return map;
    }

    private final HashMap getEntries(List keys)
    {
        HashMap map = new HashMap();
        for (Iterator i = keys.iterator(); i.hasNext(); )
        {
            String key = (String) i.next();
            // Keys with no value are left out rather than mapped to null; the value is looked up
            // twice.
            if (getValue(key) != null)
            {
                map.put(key, getValue(key));
            }
        }
        return map;
    }
}
