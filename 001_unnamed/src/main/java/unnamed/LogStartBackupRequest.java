/*
 * Reports a backup start with an int status; its service name is the LogStartBackup.obc path,
 * built once at class load, followed by buildQuery's query.
 */
package unnamed;

public class LogStartBackupRequest extends BaseLogFile
{
  private final static String logPath = Constants.logDirectory + "LogStartBackup." + "obc";
  
  public LogStartBackupRequest(String profileLocation, String profileName, String backupSetId, String jobId, int status,  AppContext context)
  {
    super(profileLocation, profileName, backupSetId, jobId, status, context);
  }

  public final String getServiceName()
  {
    return logPath + buildQuery();
  }

}
