/*
 * Matches the primary updated-file request except that its service name starts with the secondary
 * prefix, followed by "UpdatedFile.obc" and the superclass's name suffix.
 */
package unnamed;

public class UpdatedFileTask2 extends UpdatedFileInfo
{
	private static final String updatedFilePrefix = Constants.SECONDARY_PREFIX + "UpdatedFile." + "obc";

	public UpdatedFileTask2 (String machineName, 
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
