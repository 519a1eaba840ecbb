/*
 * Names the end-of-backup request. All behaviour is inherited from EndBackupRequest2 except the
 * service name.
 */
package unnamed;

public class EndBackupFileName extends EndBackupRequest2
{
    /**
     * Built once: PATH_PREFIX followed by "EndBackup.obc".
     */
    private static final String BASE_NAME = new StringBuffer().
    append(Constants.PATH_PREFIX).append("EndBackup").append(".").
    append("obc").toString();

    public EndBackupFileName(String newline,
                             String charset, String encKey,
                             String encDir, int buffSize,
                             final String clientLoginFile,
                             AppContext ctx)
    {
        super(newline, charset, encKey, encDir, buffSize,
              clientLoginFile, ctx);
    }

    /**
     * Rebuilt on each call from BASE_NAME plus getSuffix(). For example, suffix "-2" gives
     * PATH_PREFIX + "EndBackup.obc-2".
     */
    public final String getServiceName()
    {
        StringBuffer buff = new StringBuffer();
        buff.append(BASE_NAME);
        buff.append(getSuffix());
        return buff.toString();
    }
}
