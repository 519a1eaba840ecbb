/*
 * Get-file-list request whose service name joins the primary prefix, "GetFileList.obc" and the
 * superclass's name suffix; the constructor passes its arguments on unchanged.
 */
package unnamed;

public class GetFileListTask extends GetFileListRequest3
{
	private static final String getFileListPrefix = Constants.PRIMARY_PREFIX + "GetFileList." + "obc";

	public GetFileListTask (String machineName, 
		String userName, 
		String password, 
		String backupSetType, 
		int threadLabel,
		AppContext context)
	{
		super (machineName, userName, password, backupSetType, 
			threadLabel, context);
	}

	public final String getServiceName()
	{
		return getFileListPrefix + getNameSuffix();
	}
}
