package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A MAPI object (session, message store) held by the MSMailJNI library: the native calls that open
 * one return it, and the manager hands its reference back to the calls that use it.
 */
public class MAPIPtr
{
	private long lRef;

	public MAPIPtr(long lRef)
	{
		this.lRef = lRef;
	}

	public final long getRef()
	{
		return lRef;
	}

	/**
	 * Frees the native object; the reference is 0 afterwards.
	 */
	public final void release()
	{
		// Zero means already freed or never opened, so a second release frees nothing.
		if (lRef != 0)
		{
			MAPIExMessageBackupManager.release(lRef);
			lRef = 0;
		}
	}

	public String toString()
	{
		return String.valueOf(lRef);
	}
}
