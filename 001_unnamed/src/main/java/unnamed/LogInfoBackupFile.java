package unnamed;

/**
 * Request for the "LogInfo" control file of the backup-file prefix.
 */
public class LogInfoBackupFile extends LogServerSender
{
   /**
    * The same LogInfo name, but built from ObcDefines.D_BACKUPFILE_CONTROL_PREFIX. getServiceName
    * appends the part from getFileSuffix.
    */
   private static final String logPrefix =  ObcDefines.D_BACKUPFILE_CONTROL_PREFIX + "LogInfo." + "obc";
   
   public LogInfoBackupFile(String profileFilePath, String bsetName,
      String urlPath, String authKey, String logFileName,
      AppContext ctx)
   {
      super(profileFilePath, bsetName,
            urlPath, authKey, logFileName, ctx);
   }

   /**
    * Returns a representation of the service name.
    * @return String representation of the service name.      
    */
   public final String getServiceName()
   {
      return logPrefix + getFileSuffix();
   }
}
