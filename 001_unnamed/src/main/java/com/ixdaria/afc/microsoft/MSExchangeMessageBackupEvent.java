package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * The Exchange store library reports what it does through this event, to the same listeners as
 * the Exchange server backup.
 */
public class MSExchangeMessageBackupEvent
extends MSExchangeBackupEvent
{
}
