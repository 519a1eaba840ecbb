/*
 * Server request that names its service as the moved-file record path in the base directory
 * followed by the request's file name; all constructor arguments go to the base request.
 */
package unnamed;

/**
 * Request for the moved-file record of a backup file
 */
public class MovedFileRecord
  extends BaseServerRequest {
  
  private static final String movedFilePath = Constants.baseDirectory + "MovedFile." + "obc";

  public MovedFileRecord ( String backupserver, String username, String Password, String daynum, int no, AppContext appContext ) {
	super( backupserver, username, Password, daynum, no, appContext );
  }

  public final String getServiceName ( ) {
    return movedFilePath + getFileName();
  }
  
}
