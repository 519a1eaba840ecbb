package com.ixdaria.afc.microsoft;

import java.util.EventListener;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * Receives the messages of a MSExchangeBackupEvent.
 */
public interface MSExchangeBackupEvent$Listener
extends EventListener
{
	/**
	 * This is called on the thread that fires the event, in the order the listeners were added.
	 */
	public void logInfo(String sMessage);

	public void logWarn(String sMessage);

	public void logError(String sMessage);
}
