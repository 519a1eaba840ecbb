/*
 * Thread that builds a LogPanel2 for one backup set and title, and makes it visible when run.
 */
package unnamed;

class WindowLaunchThread extends Thread
{

    WindowLaunchThread(BackupSet backupset, String s)
    {
        backupSet = backupset;
        title = s;
    }

    public final void run()
    {
        (new LogPanel2(BrandResources.getInstance(), backupSet, title)).setVisible(true);
    }

    private final BackupSet backupSet;
    private final String title;
}
