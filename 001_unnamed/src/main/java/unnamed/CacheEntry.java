package unnamed;

import java.util.Map;

/**
 * A key and value held in a cache.
 */
public interface CacheEntry extends Map.Entry
{
}
