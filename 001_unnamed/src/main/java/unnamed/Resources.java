package unnamed;

import com.ixdaria.obc.core.ObcRes;

/**
 * The name 002 gives the client's message bundle (ObcRes).
 */
public class Resources extends ObcRes
{
    public Resources(String baseName)
    {
        // Passes the bundle's base name straight on to ObcRes.
        super(baseName);
    }
}
