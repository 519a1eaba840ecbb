package unnamed;

/**
 * Request for the "LogInfo" control file.
 */
public class LogInfoFile2 extends LogServerSender
{
   /**
    * Built once from ObcDefines.D_CONTROL_FILENAME_SUFFIX. getServiceName appends the per-request
    * part from getFileSuffix.
    */
   private static final String logPrefix =  ObcDefines.D_CONTROL_FILENAME_SUFFIX + "LogInfo." + "obc";

   public LogInfoFile2(String profileFilePath, String bsetName,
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
