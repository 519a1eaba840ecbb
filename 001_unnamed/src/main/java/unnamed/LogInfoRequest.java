/*
 * Sends an info message to the log server; its service name is the LogInfo.obc path, built once at
 * class load, followed by buildQuery's query.
 */
package unnamed;

public class LogInfoRequest extends LogServerSender
{
  private final static String logPath = Constants.logInfoDirectory + "LogInfo." + "obc";
  
  public LogInfoRequest(String profileLocation, String profileName, String backupSetId, String jobId, String logmsg, AppContext context)
  {
    super(profileLocation, profileName, backupSetId, jobId, logmsg, context);
  }

  public final String getServiceName()
  {
    return logPath + buildQuery();
  }
}
