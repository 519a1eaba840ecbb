package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * This exception is thrown when notes.ini is invalid
 */
public class LotusExpt$InvalidNotesIni
extends LotusExpt
{
	public LotusExpt$InvalidNotesIni(String sFilename)
	{
		// The file name is formatted into the localized invalid-ini message.
		super(getBundle().formatMessage(LotusRes.INVALID_NOTES_INI, sFilename));
	}
}
