/*
 * Names the deleted-file service by joining Constants.DELETED_FILE_PATH, the fixed text
 * DeletedFile.obc and the query string from buildQuery, built anew on each getServiceName call.
 */
package unnamed;

public class DeletedFileRecord extends DeletedFileEntry2 {

    public DeletedFileRecord(String s, String s1, String s2, String s3, int i, AppContext c) {
        super(s, s1, s2, s3, i, c);
    }

    public final String getServiceName() {
        return (new StringBuffer()).append(deletedFileSuffix).append(buildQuery()).toString();
    }

    private static final String deletedFileSuffix = (new StringBuffer()).append(Constants.DELETED_FILE_PATH).append("DeletedFile.").append("obc").toString();

}
