/*
 * Names the server service for this request: the UpdatedFile.obc path under
 * ServicePaths.UPDATED_FILE_BASE, followed by the query from buildQuery.
 */
package unnamed;

public class LargeFileTestJob extends UpdatedFileInfo {
    private static final String updatedFilePrefix = ServicePaths.UPDATED_FILE_BASE + "UpdatedFile." + "obc";

    public LargeFileTestJob(String username, String password, String userId, String backupSetId, int version, AppContext appContext) {
        super(username, password, userId, backupSetId, version, appContext);
    }

    public final String getServiceName()
    {
        return updatedFilePrefix + buildQuery();
    }    
}
