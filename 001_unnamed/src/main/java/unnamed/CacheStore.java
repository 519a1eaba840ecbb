package unnamed;

import java.util.Hashtable;

/**
 * What is kept of each backup set by its ID between uses; a set's entry goes when the set changes
 * (BackupSetUtil.evictCache).
 */
public class CacheStore extends Hashtable
{
}
