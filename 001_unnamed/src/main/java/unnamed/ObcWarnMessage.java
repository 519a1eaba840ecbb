/*
 * A log-server request whose service name is the fixed LogWarn obc prefix followed by the
 * parameter string from LogServerRequest; all other request data goes to the superclass unchanged.
 */
package unnamed;

/*
 * Obcwarn 메시지 정보를 담고 있는 class
 */
public class ObcWarnMessage extends LogServerRequest 
{
    private static final String logWarnPrefix = Constants.PREFIX + "LogWarn." + "obc";
    
    public ObcWarnMessage(String logCommand, String serverType, String appVersionId, String authKey, String message, AppContext ctx)
    {
        super(logCommand, serverType, appVersionId, authKey, message, ctx);
    }
    
    public final String getServiceName()
    {
        return (logWarnPrefix + getParameterString());
    }
}
