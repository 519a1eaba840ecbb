/*
 * Server request that names its service as the updated-file record path in the base directory
 * followed by the request's file name; constructor arguments pass unchanged to the base request.
 */
package unnamed;

/**
 * Request for the updated-file record of a backup file
 *
 */
public class UpdatedFileRecord
  extends BaseServerRequest {

  private static final String updatedFilePath = Constants.baseDirectory + "UpdatedFile." + "obc";

  public UpdatedFileRecord ( String backupserver, String username, String Password, String daynum, int no, AppContext appContext ) {
    super( backupserver, username, Password, daynum, no, appContext );
  }

  public final String getServiceName ( ) {
    return updatedFilePath + getFileName();
  }

}
