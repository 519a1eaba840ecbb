/*
 * Request type whose service name joins Constants.newFilePrefix, "NewFile.obc" and the inherited
 * getSuffix() value.
 */
package unnamed;

public class NewFileTarget extends BackupBlockImpl
{
	private static final String newFileName = Constants.newFilePrefix + "NewFile." + "obc";

	public NewFileTarget(String owner, String comment, String description, String size, int completed, AppContext appContext)
	{
		super(owner, comment, description, size, completed, appContext);
	}

	public final String getServiceName()
	{
		return newFileName + getSuffix();
	}

}
