package com.ixdaria.afc.microsoft;

/**
 * Thrown when System State backup (ntbackup) is not available on this machine.
 */
public class SystemStateExpt$SystemStateNotAvailable extends SystemStateExpt
{
	/**
	 * The message is fixed, so no detail of the cause is carried.
	 */
	public SystemStateExpt$SystemStateNotAvailable()
	{
		super("System State backup is not available on this machine");
	}
}
