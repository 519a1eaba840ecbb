package com.ixdaria.afc.microsoft;

import java.util.Vector;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * The Exchange library reports what it does through this event: each fire method hands the message
 * to every listener added.
 */
public class MSExchangeBackupEvent
{
	/**
	 * A Vector is used, so add and remove are synchronized; a listener added twice is called
	 * twice.
	 */
	private Vector listeners = new Vector();

	public final void addListener(MSExchangeBackupEvent$Listener listener)
	{
		listeners.add(listener);
	}

	public final void removeListener(MSExchangeBackupEvent$Listener listener)
	{
		// Only the first occurrence of a listener added more than once is removed.
		listeners.remove(listener);
	}

	public final void fireInfoEvent(String sMessage)
	{
		// An exception from one listener stops the listeners after it.
		for (int i = 0; i < listeners.size(); i++)
		{
			((MSExchangeBackupEvent$Listener) listeners.get(i)).logInfo(sMessage);
		}
	}

	public final void fireWarnEvent(String sMessage)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((MSExchangeBackupEvent$Listener) listeners.get(i)).logWarn(sMessage);
		}
	}

	public final void fireErrorEvent(String sMessage)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((MSExchangeBackupEvent$Listener) listeners.get(i)).logError(sMessage);
		}
	}
}
