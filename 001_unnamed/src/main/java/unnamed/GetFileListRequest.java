/*
 * Supplies the GetFileList service name as a command path, built once from Constants.basePath and
 * "GetFileList.obc", followed by the inherited buildQuery() output. Both constructors only pass
 * their arguments on to GetFileListRequest3: one takes host credentials and a backup set, and the
 * other takes a profile, job, status and source path.
 */
package unnamed;

public class GetFileListRequest extends GetFileListRequest3 {
    private static final String commandPath = (new StringBuffer()).append(Constants.basePath).append("GetFileList.")
            .append("obc").toString();

    public GetFileListRequest(String host, String userId, String passwd, String backupsetId, int propSize,
                              AppContext context) {
        super(host, userId, passwd, backupsetId, propSize, context);
    }

    public GetFileListRequest(String profileLocation, String profileName, String backupSetId, String jobId, int status, String srcPath, String listname) {
        super(profileLocation, profileName, backupSetId, jobId, status, srcPath, listname);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(commandPath).append(buildQuery()).toString();
    }
}
