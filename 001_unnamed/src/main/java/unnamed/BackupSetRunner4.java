/*
 * Runs one backup set on its own thread. The set's application type picks a pair of tasks, quota
 * and file, which run one after the other. Before they start, the runner saves the current set,
 * marks the set as begun, registers the event under the set's name among running jobs and
 * refreshes the menu. A finally block undoes the registration and ends the set whatever the tasks
 * do. Any exception, from setup or from a task, becomes an error message and does not leave the
 * thread.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

class BackupSetRunner4 extends Thread
{
    private final BackupSet backupSet;
    private final AppContext context;
    private final String name;
    private final String userName;
    private final String password;
    private final BackupSetEvent event;
    private final String destination;

    BackupSetRunner4
    ( 
        final BackupSet backupSet,
        final AppContext context,
        final String name,
        final String userName,
        final String password,
        final BackupSetEvent event,
        final String destination
    )
    {
        this.backupSet = backupSet;
        this.context = context;
        this.name = name;
        this.userName = userName;
        this.password = password;
        this.event = event;
        this.destination = destination;
    }

    // run a backup set
    public final void run( ) 
    {
        try
        {
            BackupTask2 quota = null;
            BackupTask2 file = null;
        
            // The type is matched by exact, case-sensitive equality. A null type matches no
            // branch, because equals on a literal is false for null.
            String type = backupSet.getApplicationType( );
            
            // determine the backup task 
            if ( "Lotus Domino".equals(type ) )
            {
                quota = new BackupJob2( context, name, userName, password, event );
                file = new LotusBackupTask( context, name, userName, password, event, destination );
            }
            else if ( "Lotus Notes".equals( type ) )
            {
                quota = new BackupTask3( context, name, userName, password, event );
                file = new LotusNotesBackupTask( context, name, userName, password, event, destination );
            }
            else if ( "Microsoft Exchange Server".equals( type ) )
            {
                quota = new ExchangeBackupTask( context, name, userName, password, event );
                file = new ExchangeBackupJob( context, name, userName, password, event, destination );
            }
            else if ( "Microsoft SQL Server".equals( type ) )
            {
                quota = new SqlServerBackupTask( context, name, userName, password, event );
                file = new MssqlBackupTask( context, name, userName, password, event, destination );
            }
            else if ( "MySQL".equals( type ) )
            {
                quota = new BackupTask( context, name, userName, password, event );
                file = new BackupSetTask( context, name, userName, password, event, destination );
            }
            else if ( "Oracle Database Server".equals( type ) )
            {
                quota = new BackupJob( context, name, userName, password, event );
                file = new BackupSetRunner3( context, name, userName, password, event, destination );
            }
            else if ( "System State".equals( type ) )
            {
                quota = new SystemStateBackupTask( context, name, userName, password, event );
                file = new BackupSetRunner( context, name, userName, password, event, destination );
            }

            // Only the seven listed types set both tasks. Any other type returns here before any
            // BackupManager state changes, so there is nothing to undo.
            if ( quota == null || file == null )
            {
                return;
            }

            BackupManager.saveCurrentBackupSet( );

            BackupManager.actionState.beginBackupSet( name );

            BackupManager.getRunningJobs( ).put( name, event );
    
            BackupManager.updateMenuState(  );

            // The file task starts only after quota.run returns normally. If quota.run throws,
            // file.run is skipped, the finally block still cleans up and the outer catch shows the
            // message.
            try
            {
                quota.run( );

                file.run( );
            }
            finally
            {

                // Cleanup runs in reverse order of setup: the running-job entry is removed and the
                // menu refreshed before the set is ended.
                BackupManager.getRunningJobs( ).remove( name );
    
                BackupManager.updateMenuState( );

                BackupManager.actionState.endBackupSet( name );
            }
        }
        catch(Exception e)
        {
            // Exceptions from the setup calls and from either task all end here. getMessage can be
            // null, and that null is passed on as it is.
            BackupManager.showErrorMessage( e.getMessage( ) );
        }
    }
}
