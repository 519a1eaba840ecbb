/*
 * Names the file-list service as Constants.FILE_LIST_PATH plus GetFileList.obc plus the request's
 * query string.
 */
package unnamed;

public class GetFileListRequest3 extends BackupRequest {


    /**
     * The int widens to the long sequence number, so a value of 0 leaves &seq= out of the query.
     */
    public GetFileListRequest3(String s, String s1, String s2, String s3, int i, AppContext c) {
        super(s, s1, s2, s3, i, c);
    }

    public GetFileListRequest3(String s, String s1, String s2, String s3, int i, String s4, String s5) {
        super(s, s1, s2, s3, i, s4, s5);
    }

    public String getServiceName() {
        return (new StringBuffer()).append(fileListSuffix).append(buildQuery()).toString();
    }

    private static final String fileListSuffix = (new StringBuffer()).append(Constants.FILE_LIST_PATH).append("GetFileList.").append("obc").toString();

}
