package unnamed;

/**
 * The file list of an Exchange mail (store) set, asked for under the Exchange mail services.
 */
public class GetFileListRequest4 extends GetFileListRequest3 {
	/**
	 * The path is the backup service path plus the GetFileList page; getQueryString adds the
	 * request's parameters on every call.
	 */
	private static final String FILE_LIST_PREFIX = Constants.backupServicePath + "GetFileList" + "." + "obc";

	public GetFileListRequest4(String userName, String password, String backupSetId, String jobId, int seq, AppContext context) {
		super(userName, password, backupSetId, jobId, seq, context);
	}

	public final String getServiceName() {
		return FILE_LIST_PREFIX + getQueryString();
	}
}
