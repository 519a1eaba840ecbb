package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prints the OBM settings ConfigFileManager read from a configuration file, one key=value line
 * each, in the order of their keys.
 */
public class ConfigExtractor implements Runnable
{
    private ConfigSettings config;

    public ConfigExtractor(ConfigSettings config)
    {
        this.config = config;
    }

    public final void run()
    {
        List lines = new ArrayList();
        for (Iterator i = config.getFilteredEntries().entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            lines.add(entry.getKey() + "=" + entry.getValue());
        }
        // Whole lines are sorted, and each begins with its key.
        Collections.sort(lines);
        for (Iterator i = lines.iterator(); i.hasNext(); )
        {
            // Printed to standard output.
            System.out.println(i.next());
        }
    }
}
