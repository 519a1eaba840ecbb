/*
 * Builds a file-list request whose service name is the shared service prefix, then the fixed name
 * GetFileList.obc, then the query string the superclass builds from the constructor arguments.
 */
package unnamed;

public
class GetFileListCommand extends GetFileListRequest3
{
	private static final String s_pluginCmdName = Constants.SERVICE_PREFIX
			+ "GetFileList." + "obc";
	
	public GetFileListCommand(String id, String password, String bsId, String backupType, int cmdExitValue, AppContext appC)
	{
		super(id, password, bsId, backupType, cmdExitValue, appC);
	}

	public final String getServiceName()
	{
		return s_pluginCmdName + getQueryString();
	}
}
