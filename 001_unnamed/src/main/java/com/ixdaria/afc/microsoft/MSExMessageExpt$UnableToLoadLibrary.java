/*
 * Signals a library load failure; the no-argument form takes its localized message from the
 * UNABLE_TO_LOAD_DLL key.
 */
package com.ixdaria.afc.microsoft;

public class MSExMessageExpt$UnableToLoadLibrary extends MSExchangeExpt
{
	public MSExMessageExpt$UnableToLoadLibrary()
	{
		this(MSExMessageExpt._access$000().getText(MSExMessageRes.UNABLE_TO_LOAD_DLL));
	}
	public MSExMessageExpt$UnableToLoadLibrary(String msg)
	{
		super(msg);
	}

	public MSExMessageExpt$UnableToLoadLibrary(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
