/*
 * Builds the service name for an error-logging request by appending the inherited query string to
 * a name made from Constants.servicePrefix, "LogError." and "obc".
 */
package unnamed;

public class ErrorLog extends LogErrorCommand
{
    private static final String logFileName = new StringBuffer().append(Constants.servicePrefix).append("LogError.").append("obc").toString();

    public ErrorLog(String value1, String value2, String value3, String value4, String value5, AppContext appContext) {
        super(value1, value2, value3, value4, value5, appContext);
    }

    public final String getServiceName() {
        return new StringBuffer().append(logFileName).append(getQueryString()).toString();
    }
}
