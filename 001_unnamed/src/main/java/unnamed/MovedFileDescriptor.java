/*
 * The service name is the MovedFile.obc path under ServicePaths.MOVED_FILE_BASE, followed by the
 * query from buildQuery. Unlike the other request classes here, it can be overridden.
 */
package unnamed;

public class MovedFileDescriptor extends BaseServerRequest {
    private static final String movedFilePrefix = ServicePaths.MOVED_FILE_BASE + "MovedFile." + "obc";

    public MovedFileDescriptor(String username, String password, String userId, String backupSetId, int version, AppContext appContext) {
        super(username, password, userId, backupSetId, version, appContext);
    }

    public String getServiceName() {
        return movedFilePrefix + buildQuery();
    }
}
