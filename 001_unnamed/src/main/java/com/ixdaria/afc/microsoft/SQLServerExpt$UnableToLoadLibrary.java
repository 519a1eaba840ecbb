package com.ixdaria.afc.microsoft;

/**
 * Thrown when the SQL Server backup library cannot be loaded.
 */
public class SQLServerExpt$UnableToLoadLibrary extends SQLServerExpt
{
	public SQLServerExpt$UnableToLoadLibrary(String msg)
	{
		// This is also thrown when native loading is turned off in AppConfig.
		super(msg);
	}
}
