package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * Base of the Lotus Notes/Domino exceptions; its pieces take their texts from the Lotus bundle.
 */
public class LotusExpt
extends Exception
{
	/**
	 * One bundle serves every Lotus exception, and subclasses read it through getBundle.
	 */
	private static final LotusRes bundle = new LotusRes();

	public LotusExpt(String sMessage)
	{
		super(sMessage);
	}

	public LotusExpt(String sMessage, Throwable t)
	{
		super(sMessage, t);
	}

	protected static final LotusRes getBundle()
	{
		return bundle;
	}
}
