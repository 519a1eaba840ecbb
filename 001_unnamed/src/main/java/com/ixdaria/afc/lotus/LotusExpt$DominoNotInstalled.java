package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * This exception is thrown when Lotus Domino is not installed
 */
public class LotusExpt$DominoNotInstalled
extends LotusExpt
{
	/**
	 * [Constructor] Create LotusExpt$DominoNotInstalled instance
	 */
	public LotusExpt$DominoNotInstalled()
	{
		// The default message comes from the language bundle key for a missing Domino install.
		this(getBundle().getMessage(LotusRes.LOTUS_DOMINO_NOT_INSTALLED));
	}

	/**
	 * [Constructor] Create LotusExpt$DominoNotInstalled instance
	 *
	 * @param 	sMessage - Error message
	 */
	public LotusExpt$DominoNotInstalled(String sMessage)
	{
		super(sMessage);
	}

	/**
	 * [Constructor] Create LotusExpt$DominoNotInstalled instance
	 *
	 * @param 	sMessage - Error message
	 * @param 	t - Cause
	 */
	public LotusExpt$DominoNotInstalled(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
