/*
 * Names the file-list request's service as a fixed prefix from Constants followed by the
 * superclass query string; the constructor hands all its arguments to GetFileListRequest3.
 */
package unnamed;

public class FileListTask extends GetFileListRequest3 {
	private static final String FILE_LIST_PREFIX = Constants.FILE_SERVICE_PREFIX + "GetFileList" + "." + "obc";

	public FileListTask(String sourcePath, String machineName, String backupSetName, String backupSetVersion, int folder, AppContext profile) {
		super(sourcePath, machineName, backupSetName, backupSetVersion, folder, profile);
	}

	public final String getServiceName() {
		return FILE_LIST_PREFIX + getQueryString();
	}
}
