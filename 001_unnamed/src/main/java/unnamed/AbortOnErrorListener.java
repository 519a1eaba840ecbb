package unnamed;

/**
 * Every callback, a normal finish included, sets the cancelled flag. The flag is static, so it is
 * shared by the class rather than kept per job.
 */
class AbortOnErrorListener extends AbstractLogListener
{
    private final FileTreeLocalBackup job;

    AbortOnErrorListener(final FileTreeLocalBackup job)
    {
        this.job = job;
    }


    public final void onWarning ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onFailure ( final LogEvent event )
    {    
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onCancel ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onFinish ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }
}
