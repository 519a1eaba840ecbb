/*
 * Updated-file request whose service name joins the primary prefix, "UpdatedFile.obc" and the
 * superclass's name suffix; the constructor passes its arguments on unchanged.
 */
package unnamed;

public class UpdatedFileTask extends UpdatedFileInfo
{
	private static final String updatedFilePrefix = Constants.PRIMARY_PREFIX + "UpdatedFile." + "obc";

	public UpdatedFileTask (String machineName, 
	String backupSetID,
	String backupVersion,
	String backupSetType, 
	int threadLabel, AppContext context)
	{
		super (machineName, backupSetID, backupVersion, backupSetType, 
			threadLabel, context);
	}

	public final String getServiceName()
	{
		return updatedFilePrefix + getNameSuffix();
	}

}
