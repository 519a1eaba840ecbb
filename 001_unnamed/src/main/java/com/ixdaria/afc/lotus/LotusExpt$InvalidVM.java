package com.ixdaria.afc.lotus;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * This exception is thrown when the running Java VM cannot load the Notes/Domino library
 */
public class LotusExpt$InvalidVM
extends LotusExpt
{
	public LotusExpt$InvalidVM()
	{
		// The message names the processor architecture that the running VM reports.
		super("Lotus Notes/Domino backup is not supported on this Java VM ("
			+ System.getProperty("os.arch") + ")");
	}
}
