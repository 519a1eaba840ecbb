package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * This exception is thrown when Lotus Notes is not installed
 */
public class LotusExpt$NotesNotInstalled
extends LotusExpt
{
	/**
	 * [Constructor] Create LotusExpt$NotesNotInstalled instance
	 */
	public LotusExpt$NotesNotInstalled()
	{
		// The default message comes from the language bundle key for a missing Notes install.
		this(getBundle().getMessage(LotusRes.LOTUS_NOTES_NOT_INSTALLED));
	}

	/**
	 * [Constructor] Create LotusExpt$NotesNotInstalled instance
	 *
	 * @param 	sMessage - Error message
	 */
	public LotusExpt$NotesNotInstalled(String sMessage)
	{
		super(sMessage);
	}

	/**
	 * [Constructor] Create LotusExpt$NotesNotInstalled instance
	 *
	 * @param 	sMessage - Error message
	 * @param 	t - Cause
	 */
	public LotusExpt$NotesNotInstalled(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
