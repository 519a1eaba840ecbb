package unnamed;

/**
 * Request for the NewFile service.
 */
public class NewFileRequest extends BackupBlockImpl {
    /**
     * Built once as BackupPaths.FILE_PATH followed by "NewFile.obc". The query string is added on
     * each getServiceName call.
     */
    private static final String prefix = new StringBuffer()
            .append(BackupPaths.FILE_PATH)
            .append("NewFile.")
            .append("obc")
            .toString();

    public NewFileRequest(final String host,
                          final String id,
                          final String password,
                          final String backupSetId,
                          final int addMode,
                          final AppContext context) {
        super(host, id, password, backupSetId, addMode, context);
    }

    /**
     * Get the name of this command.
     *
     * @return service path followed by the query string
     */
    public final String getServiceName() {
        return new StringBuffer().append(prefix).append(getQueryString()).toString();
    }
}
