/*
 * Names the error-logging service as Constants.LOG_ERROR_PATH plus LogError.obc plus the query
 * string from buildQuery; the constructor passes every argument unchanged to LogErrorCommand.
 */
package unnamed;

public class LogErrorRecord extends LogErrorCommand {

    public LogErrorRecord(String s, String s1, String s2, String s3, String s4, AppContext c) {
        super(s, s1, s2, s3, s4, c);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(logErrorSuffix).append(buildQuery()).toString();
    }

    private static final String logErrorSuffix = (new StringBuffer()).append(Constants.LOG_ERROR_PATH).append("LogError.").append("obc").toString();

}
