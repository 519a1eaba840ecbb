package unnamed;

/**
 * Request for the "LogStartBackup" control file.
 */
public class StartBackupLogFile2 extends BaseLogFile
{
   /**
    * Built once from ObcDefines.D_CONTROL_FILENAME_SUFFIX and the LogStartBackup name. getServiceName
    * appends the part from getFileSuffix.
    */
   private static final String startPrefix =  ObcDefines.D_CONTROL_FILENAME_SUFFIX + "LogStartBackup." + "obc";
   
   public StartBackupLogFile2(String profileFilePath, String bsetName,
                             String urlPath, String authKey, int backupSetType, AppContext ctx)
   {
      super(profileFilePath, bsetName,
            urlPath, authKey, backupSetType, ctx);
   }

   /**
    * Returns a representation of the service name.
    * @return String representation of the service name.      
    */
   public final String getServiceName()
   {
      return startPrefix + getFileSuffix();
   }
}
