/*
 * A BackupRequest whose service name is BackupPaths.dir plus 'DeletedFile.obc', followed by the
 * query string from the inherited buildQuery.
 */
package unnamed;

public class DeletedFileEntry
    extends BackupRequest
{
    /**
     * Built once when the class loads, so a later change to BackupPaths.dir does not reach this
     * name.
     */
    private static final String deletedFileName =
        new StringBuffer().append(BackupPaths.dir).append(
            "DeletedFile.").append("obc").toString();

    public DeletedFileEntry(String name, String domain, String comp,
                            String vault, int type, AppContext context)
    {
        super(name, domain, comp, vault, type, context);
    } //DeletedFileEntry(String, String, String, String, int, AppContext)

    public final String getServiceName()
    {
        return new StringBuffer().append(deletedFileName).append(buildQuery()).toString();
    } //getServiceName()

} //DeletedFileEntry
