/*
 * Debug switch read once at class load.
 */
package unnamed;

public interface HttpDebugFlags 
{
	/**
	 * True when SystemInfo.DEBUG_DEFAULT holds and the property is unset; otherwise true only when
	 * the property equals "true", ignoring case.
	 */
	public static final boolean DEBUG = 
		SystemInfo.DEBUG_DEFAULT && System.getProperty("com.ixdaria.afc.net.http.debug") == null ? true : 
		"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.net.http.debug"));	
}
