/*
 * Sends a warning message to the log server; its service name is the LogWarn.obc path, built once
 * at class load, followed by buildQuery's query.
 */
package unnamed;

public class LogWarnRequest extends LogServerRequest
{
  private final static String logPath = Constants.logWarnDirectory + "LogWarn." + "obc";
  
  public LogWarnRequest(String profileLocation, String profileName, String backupSetId, String jobId, String logmsg, AppContext context)
  {
    super(profileLocation, profileName, backupSetId, jobId, logmsg, context);
  }

  public final String getServiceName()
  {
    return logPath + buildQuery();
  }

}
