/*
 * Builds the service path for a deleted-file request by putting the query string from buildQuery
 * after a fixed path under the file service path.
 */
package unnamed;

public class DeletedFileJob
        extends DeletedFileEntry2 {

    /**
     * Built once at class load as the file service path followed by "DeletedFile.obc".
     */
    private static final String DELETED_FILE_PATH = (new StringBuffer()).append(Constants.FILE_SERVICE_PATH).append("DeletedFile.").append("obc")
            .toString();

    public DeletedFileJob(String password, String home, String fileName, String uploadRoot, int uploadPort,
            AppContext appContext) {
        super(password, home, fileName, uploadRoot, uploadPort, appContext);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(DELETED_FILE_PATH).append(buildQuery()).toString();
    }

}
