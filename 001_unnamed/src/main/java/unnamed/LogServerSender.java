package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Sends a log to the server. A reply other than OK, or a failure to read the
 * reply, is reported as a log error on the backup set event.
 */
public class LogServerSender
	extends BaseServerRequest {
	/**
	 * The prefix is the server log path followed by "LogInfo.obc", and the query from buildQuery
	 * is appended to it.
	 */
	private static final String LOG_PREFIX = ServicePaths.serverLogPath + "LogInfo." + "obc";
	
	public LogServerSender(String profileId, String profileName, String backupSetId, String jobId, String logName, AppContext context) {
		super(profileId, profileName, backupSetId, jobId, logName, context);
	}

	public String getServiceName() {
		return LOG_PREFIX + buildQuery();
	}

	public final void sendLog(BackupSetEvent event) {
		try {
			InputStream in = openReplyStream();
			String xml;
			try {
				// Only the first line of the reply is read, so a reply split over several lines
				// never matches the OK form.
				xml = new BufferedReader(new InputStreamReader(in)).readLine();
			} finally {
				in.close();
			}
			// The compare puts the constant first, so an empty reply, where readLine gives null,
			// is reported as an error and does not throw.
			if ("<Reply><OK/></Reply>".equals(xml)) {
				return;
			} else {
				String msg = AppContext.getRes().getMessage("BS_LOG_SERVER_ERROR", xml);
				event.fireLogErrorEvent(msg);
			}
		} catch (IOException e) {
			String msg = AppContext.getRes().getMessage("BS_LOG_SERVER_ERROR", e.getMessage());
			event.fireLogErrorEvent(msg);
		}
	}

	// The names the log listeners use for sendLog.

	public final void uploadInfo(BackupSetEvent event) {
		sendLog(event);
	}

	public final void upload(BackupSetEvent event) {
		sendLog(event);
	}

	public final void uploadLog(BackupSetEvent event) {
		sendLog(event);
	}

	public final void fireInfo(BackupSetEvent event) {
		sendLog(event);
	}

	public final void send(BackupSetEvent event) {
		sendLog(event);
	}
}
