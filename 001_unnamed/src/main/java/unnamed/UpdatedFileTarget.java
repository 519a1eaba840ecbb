/*
 * Request class used by runUpdatedFileStage; its service name joins the updated-file prefix,
 * "UpdatedFile.obc" and getSuffix().
 */
package unnamed;

public class UpdatedFileTarget extends BackupRequest
{
	private static final String updatedFileName = Constants.updatedFilePrefix + "UpdatedFile." + "obc";

	public UpdatedFileTarget(String name, String description, String comment, String path, int index, AppContext context)
	{
		super(name, description, comment, path, index, context);
	}

	public final String getServiceName()
	{
		return updatedFileName + getSuffix();
	}
}
