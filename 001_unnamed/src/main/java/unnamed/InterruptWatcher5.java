/*
 * Watches a running Exchange backup from its own thread. It touches the set's running file, then
 * loops, sleeping 2000 ms between checks. Each pass checks for cancellation before the sleep and
 * for interruption and a live stop file after it. When the stop file is live, the file's first
 * line decides whether the event listener reports a scheduler interrupt or a user interrupt. Both
 * flag files are released in a finally block however the loop ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class InterruptWatcher5 extends Thread
{
    private final ExchangeBackupTask task;

    InterruptWatcher5( final ExchangeBackupTask task )
    {
        this.task = task;
    }


    private final void checkInterruptFile( )
    {
        try
        {
            File stopFile = ExchangeBackupTask.getBackupSet( task ).getStopFile( );

            BufferedReader reader = new BufferedReader ( new FileReader ( stopFile ) );

            try 
            {
                String cause = reader.readLine( );

                // Only the exact text SCHEDULER counts as a scheduler stop. Any other first line,
                // including null from an empty file, is reported as a user stop with that text.
                if ( "SCHEDULER".equals( cause ) )
                {
                    ExchangeBackupTask.getEventListener( task ).fireInterruptedBySchedulerEvent( cause ); 
                }
                else
                {
                    ExchangeBackupTask.getEventListener( task ).fireInterruptedByUserEvent( cause ); 
                }
            }
            finally
            {
                reader.close( );
            } 
        }
        catch ( IOException ioe )
        {
            // If the stop file cannot be opened or read, the stop is still reported, as a user
            // interrupt with an empty cause.
            ExchangeBackupTask.getEventListener( task ).fireInterruptedByUserEvent( "" ); 
        }
    }


    public final void run( )
    {
        try
        {
            FlagFile live = new FlagFile( ExchangeBackupTask.getBackupSet( task).getRunningFile( ) );
            FlagFile stop = new FlagFile( ExchangeBackupTask.getBackupSet( task).getStopFile( ) );

            live.touch( );

            try
            {
                int i = 1;

                while(true)
                {
                    if ( ExchangeBackupTask.isCancelled( task) )
                    {
                        break;
                    }

                    ExchangeBackupTask.getSleeper( task ).sleep(2000L);

                    if ( ExchangeBackupTask.isInterrupted ( task ) )
                    {    
                        break;
                    }

                    if ( stop.isAlive( ) )
                    {
                        checkInterruptFile( );
                        break;
                    }

                    // Counting only the 2000 ms sleeps, the running file is touched about every 60
                    // seconds (30 passes) and garbage collection is requested about every 30
                    // seconds (15 passes). The work in each pass makes the real intervals a little
                    // longer.
                    if ( i % 30 == 0 )
                    {
                        live.touch( );
                    }

                    if ( i % 15 == 0 )
                    {
                        System.gc( );
                    }

                    i++;
                }
            }
            finally
            {
                live.release( );
                stop.release( );
            }
        }
        catch ( IOException ioe )
        {
            ExchangeBackupTask.getEventListener( task ).fireLogErrorEvent( ioe );
        }
    }
}
