package unnamed;

/**
 * One account line of a test configuration (the account element CreateTestXML writes): the
 * backup set to fill, its owner's login name and password, and the folder whose block
 * subfolder holds the blocks to upload (as CreateTestBlock leaves them).
 */
public class TestBlockConfig
{
    private String backupSetId;
    private String loginName;
    private String password;
    private String sourceDir;

    public TestBlockConfig(String backupSetId, String loginName, String password, String sourceDir)
    {
        this.backupSetId = backupSetId;
        this.loginName = loginName;
        this.password = password;
        this.sourceDir = sourceDir;
    }

    // The names UploadTestData reads them by.

    public final String getBlockPath()
    {
        // The backup set ID (bsetid).
        return backupSetId;
    }

    public final String getBlockName()
    {
        // The owner's login name.
        return loginName;
    }

    public final String getBlockType()
    {
        // The owner's password.
        return password;
    }

    public final String getLocalFile()
    {
        // The source folder (src), whose block subfolder holds the blocks.
        return sourceDir;
    }
}
