/*
 * Builds the service name for a warning log request: the warning log path, "LogWarn.obc" and the
 * query from buildQuery; all other behaviour comes from LogServerRequest.
 */
package unnamed;

/**
 * Sends a warning log to the server.
 */
public class WarnLogSender extends LogServerRequest {
	private static final String LOG_PREFIX = ServicePaths.warnLogPath + "LogWarn." + "obc";
	
	public WarnLogSender(String profileId, String profileName, String backupSetId, String jobId, String logName, AppContext context) {
		super(profileId, profileName, backupSetId, jobId, logName, context);
	}

	public final String getServiceName() {
		return LOG_PREFIX + this.buildQuery();
	}
}
