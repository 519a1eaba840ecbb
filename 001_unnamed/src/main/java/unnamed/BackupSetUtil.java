/*
 * Static helpers that read backup sets from the current session's profile and classify backup set
 * type strings. Each lookup goes through getBackupSets, so with no profile they all see an empty
 * list, and names and ids come back in the profile's order.
 */
package unnamed;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class BackupSetUtil
{
	protected static CacheStore cache = new CacheStore();

	/**
	 * Throws InvalidParameterException for a null name instead of returning false; a name matches
	 * only by exact equals.
	 */
	public final static boolean containsBackupSet(String bsname)
	{
		if (bsname == null)
		{
			throw new InvalidParameterException();
		}

		if (getBackupSetNames().contains(bsname))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final static BackupSet getBackupSetById(String id)
	{
		if (id == null)
		{
			return null;
		}

		// Returns null both when there is no profile and when no source has that ID.
		Profile userProfile = BrandResources.getSession().getProfile();
		// if user profile not exist
		if (userProfile == null)
		{
			return null;
		}

		BackupSet backupSet = null;
		backupSet = userProfile.findSourceById(id);
		return backupSet;
	}

	public final static ArrayList getBackupSets()
	{
		Profile userProfile = BrandResources.getSession().getProfile();

		// if user profile not exist
		if (userProfile == null)
		{
			return new ArrayList();
		}

		// Returns the profile's own list; no copy is made here.
		return userProfile.getSources();
	}

	public final static ArrayList getBackupSetIds()
	{
		ArrayList list = getBackupSets();

		ArrayList idList = new ArrayList();

		for (int i = 0; i < list.size(); i++)
		{
			BackupSet bset = (BackupSet) list.get(i);
			idList.add(bset.getBackupSetId());
		}

		return idList;
	}

	public final static ArrayList getBackupSetNames()
	{
		ArrayList list = getBackupSets();

		ArrayList nameList = new ArrayList();

		for (int i = 0; i < list.size(); i++)
		{
			BackupSet bset = (BackupSet) list.get(i);
			nameList.add(bset.getName());
		}

		return nameList;
	}

	/**
	 * Drops any cached entry for the given set id from the shared static cache.
	 */
	public final static void evictCache(String bsetId)
	{
		cache.remove(bsetId);
	}

	public static final boolean isFileType(String bsetTyp)
	{
		// True only for FILE and the two Exchange mail type strings; null yields false.
		if (!"FILE".equals(bsetTyp) && !"Microsoft Exchange Mail".equals(bsetTyp) && !"Microsoft Exchange Mail (MAPI)".equals(
		                                                                                                                         bsetTyp))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static final boolean isNonExchangeType(String bsetTyp)
	{
		// Any value other than the two Exchange mail types yields true, including null and FILE.
		if (!"Microsoft Exchange Mail".equals(bsetTyp) && !"Microsoft Exchange Mail (MAPI)".equals(bsetTyp))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
