/*
 * Builds the local file tree for the owner's backup set from its shadow copy and event source, and
 * stores the result as the owner's remote tree, printing start and finish messages to standard
 * output.
 */
package unnamed;

class LocalFileLoader implements Runnable
{
	private final BackupSetRunner2 owner;
	
	LocalFileLoader(BackupSetRunner2 owner)
    {
	     this.owner = owner;
    }
	
	public final void run()
	{
		// create a local file tree
		System.out.println(BackupSetRunner2.getMessages(owner).getMessage("BS_START_READ_LOCAL_FILES"));
		// On any exception the owner's tree is not replaced and only the error message is printed.
		try
		{
		    BackupSetRunner2.setRemoteTree(owner,
			        BackupSetRunner2.getRemoteTree(owner).buildLocalTree(BackupSetRunner2.getBackupSet(owner),BackupSetRunner2.getShadowCopy(owner),BackupSetRunner2.getEventSource(owner)));
			System.out.println(BackupSetRunner2.getMessages(owner).getMessage("BS_FINISH_READ_LOCAL_FILES"));
		}
		catch (Exception e)
		{
			System.out.println("Create Local Tree Error :" + e.getMessage());
		}
	}
}
