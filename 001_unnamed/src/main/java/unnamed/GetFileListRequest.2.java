package unnamed;

public class GetFileListRequest extends GetFileListRequest3
{
  /**
   * Fixed at class load. The directory constant must already end with its separator.
   */
  private final static String logPath = Constants.fileListDirectory+ "GetFileList." + "obc";
  
  public GetFileListRequest(String profileLocation, String profileName, String backupSetId, String jobId, int status, String srcPath, String listname)
  {
    super(profileLocation, profileName, backupSetId, jobId, status, srcPath, listname);
  }

  /**
   * The file-list service path is this fixed path followed by the query built from the constructor
   * arguments.
   */
  public final String getServiceName()
  {
    return logPath + buildQuery();
  }
}
