package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * This exception is thrown when Notes/Domino environment has been reset
 */
public class LotusExpt$ResetEnv
extends LotusExpt
{
	/**
	 * [Constructor] Create LotusExpt$ResetEnv instance
	 */
	public LotusExpt$ResetEnv()
	{
		// The default message comes from the language bundle key for a reset environment.
		this(getBundle().getMessage(LotusRes.LOTUS_ENV_RESET));
	}

	/**
	 * [Constructor] Create LotusExpt$ResetEnv instance
	 *
	 * @param 	sMessage - Error message
	 */
	public LotusExpt$ResetEnv(String sMessage)
	{
		super(sMessage);
	}

	/**
	 * [Constructor] Create LotusExpt$ResetEnv instance
	 *
	 * @param 	sMessage - Error message
	 * @param 	t - Cause
	 */
	public LotusExpt$ResetEnv(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}
}
