/*
 * Sends an information log, reusing LogServerSender's sending and reply handling and changing only
 * the service name: the info log path, "LogInfo.obc" and the query from buildQuery.
 */
package unnamed;

/**
 * Sends an information log to the server.
 */
public class InfoLogSender
	extends LogServerSender {
	private static final String LOG_PREFIX = ServicePaths.infoLogPath + "LogInfo." + "obc";
	
	public InfoLogSender(String profileId, String profileName, String backupSetId, String jobId, String logName, AppContext context) {
		super(profileId, profileName, backupSetId, jobId, logName, context);
	}
	
	public final String getServiceName() {
		return LOG_PREFIX + buildQuery();
	}
}
