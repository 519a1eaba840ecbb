/*
 * Upload request for deleted-file records. Its service name is a fixed prefix followed by whatever
 * buildQuery returns.
 */
package unnamed;

/**
 * Backup deleted files upload request
 */
public class DeletedFileRequest extends DeletedFileEntry2 {
    private static final String deletedFilePrefix = Constants.DELETED_FILE_PREFIX + "DeletedFile." + "obc";

    public DeletedFileRequest(String userName, String password, String url, String queryMethod, int queryType,
            AppContext context) {
        super(userName, password, url, queryMethod, queryType, context);
    }

    /**
     * Rebuilt on each call, so the name reflects the query at the time of the call.
     */
    public final String getServiceName() {
        StringBuffer fileName = new StringBuffer();
        fileName.append(deletedFilePrefix);
        fileName.append(buildQuery());

        return fileName.toString();
    }
}
