/*
 * A request whose service name is a fixed log path (the moved-file directory followed by
 * MovedFile.obc) plus the suffix from getFileSuffix. The constructor passes every argument on to
 * BackupRequest.
 */
package unnamed;

public class MovedFileLog extends BackupRequest {
    // Log file path without the trailing suffix
    private static final String movedFilePrefix = new StringBuffer().append(Constants.movedFileDir).append(
            "MovedFile").append(".").append("obc").toString();

    public MovedFileLog(String backupSetId, String backupFileRequestMethod, String sessionId,
            String path, int backupType, AppContext context) {
        super(backupSetId, backupFileRequestMethod, sessionId, path, backupType, context);
    }

    public final String getServiceName() {
        return new StringBuffer().append(movedFilePrefix).append(getFileSuffix()).toString();
    }
}
