/*
 * Builds the service name for an end-of-backup request from Constants.servicePrefix, "EndBackup."
 * and "obc", followed by the query string the superclass produces.
 */
package unnamed;

public class EndBackupLog extends EndBackupRequest2
{
    private static final String logFileName = new StringBuffer().append(Constants.servicePrefix).append("EndBackup.").append("obc").toString();

    public EndBackupLog(String value1, String value2, String value3, String value4, int number, String value5, AppContext appContext)
    {
        super(value1, value2, value3, value4, number, value5, appContext);
    }

    public final String getServiceName()
    {
        return new StringBuffer().append(logFileName).append(getQueryString()).toString();
    }
}
