/*
 * Turns four log events (system error, user stop, quota exceeded and scheduled stop) into a cancel
 * by setting FileTreeLocalBackup's static cancelled flag to true. The flag belongs to the class,
 * not to the job this listener stores.
 */
package unnamed;

class AbortOnErrorListener extends AbstractLogListener
{
    private final FileTreeLocalBackup job;

    AbortOnErrorListener(final FileTreeLocalBackup job)
    {
        this.job = job;
    }


    public final void onSystemError ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onUserStop ( final LogEvent event )
    {    
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onQuotaExceeded ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }


    public final void onScheduledStop ( final LogEvent event )
    {
        FileTreeLocalBackup.setCancelled( true );
    }
}
