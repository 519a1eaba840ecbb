/*
 * Names the log-error service by joining a fixed LogError.obc path under Constants.basePath with
 * the suffix from getSuffix.
 */
package unnamed;

public class ErrorUploadCmd extends LogErrorCommand
{
	private static final String logFileName = Constants.basePath + "LogError." + "obc";

	public ErrorUploadCmd(String userName, String password, String backupSetId, String backupJob, String message, AppContext context)
	{
		super(userName, password, backupSetId, backupJob, message, context);
	}

	public final String getServiceName()
	{
		return logFileName + getSuffix();
	}
}
