/*
 * Builds the error-logging request's service name from a fixed prefix taken from Constants,
 * followed by the query string the superclass makes.
 */
package unnamed;

public class ErrorLogFile extends LogErrorCommand {
	private static final String LOG_PREFIX = Constants.ERROR_SERVICE_PREFIX + "LogError" + "." + "obc";

	public ErrorLogFile(String connProtocol, String cmd, String msg, String fileToken, String machineName, AppContext profile) {
		super(connProtocol, cmd, msg, fileToken, machineName, profile);
	}

	public final String getServiceName() {
		return LOG_PREFIX + getQueryString();
	}
}
