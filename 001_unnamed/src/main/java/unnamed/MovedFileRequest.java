package unnamed;

/**
 * Request for the MovedFile service.
 */
public class MovedFileRequest extends BackupRequest {
    /**
     * Built once as BackupPaths.FILE_PATH followed by "MovedFile.obc". The query string is added
     * on each getServiceName call.
     */
    private static final String prefix = new StringBuffer()
            .append(BackupPaths.FILE_PATH)
            .append("MovedFile.")
            .append("obc")
            .toString();

    public MovedFileRequest(final String host,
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
