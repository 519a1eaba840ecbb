package unnamed;

/** 
 * Request for the "UpdatedFile" control file.
 */
public class UpdatedFileInfo extends BaseServerRequest
{
   /**
    * Built once from the updated-file constant. getServiceName appends the suffix from getFileSuffix
    * to form the requested name.
    */
   private static final String updatedPrefix = ObcDefines.D_UPDATEDFILE_CONTROL_PREFIX + "UpdatedFile." + "obc";

   public UpdatedFileInfo(String profileFilePath, String bsetName,
                          String urlPath, String authKey, int backupSetType, AppContext appCtx)
   {
      super(profileFilePath, bsetName,
            urlPath, authKey, backupSetType, appCtx);
   }
   
   public String getServiceName()
   {
      return updatedPrefix + getFileSuffix();
   }
}
