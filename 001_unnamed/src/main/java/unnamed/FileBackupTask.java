/*
 * Drives the stages of one file backup. Each stage batches file entries into requests and hands
 * them to a WaitableSlot writer. Each stage method passes the class of a request type to a
 * processing method. processExtra, defined in this class, builds requests of that class by
 * reflection and fills them with entries for the unchanged files reported by the
 * ChangeFileGenerator. It puts each request to the writer when the request runs out of byte budget
 * or reaches ten entries. The budget is the backup set's block size, and each new request takes
 * the next value from the Counter.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

public class FileBackupTask extends RequestGenerator
{
    /**
     * Built once per task, with this task as its argument. processExtra attaches it to the event
     * for the unchanged-file stage and detaches it in its finally block.
     */
    private BackupSetListener2 listener3 = new TreeRefreshListener( this );

    private static ObcRes resources = AppContext.getResources( );

    private BackupSet backupSet;

    private String serverHost;
    private String serverPath;
    private String sessionId2;
    private String targetPath;
    private Counter policy;
    private WaitableSlot backupWriter;
    private long totalBytes;
    private ChangeFileGenerator fileList3;
    private BackupSetEvent event;

    public FileBackupTask( final ChangeFileGenerator contextManager,
                             final BackupSetEvent event,
                             final BackupSet backupSet,
                             final String targetPath,
                             final WaitableSlot backupWriter,
                             final Counter policy,
                             final AppContext appContext,
                             final String applicationTitle )
    {
        super( contextManager, 
               event, 
               backupSet, 
               targetPath, 
               backupWriter, 
               policy, 
               appContext, 
               applicationTitle );

        this.backupSet = backupSet;
        this.fileList3 = contextManager;
        // The backup set's block size is the byte budget of one request, including the request's
        // own length. processExtra charges each entry against it.
        this.totalBytes = backupSet.getBlockSize( );
        this.event = event;
        this.backupWriter = backupWriter;
        // The server configuration's id and password are kept under these names. Together with the
        // backup set id and the target path, they are the first four constructor arguments of
        // every request.
        this.serverHost = appContext.getServerConfig( ).getId( );
        this.serverPath = appContext.getServerConfig( ).getPassword( );
        this.sessionId2 = backupSet.getBackupSetId( );
        this.targetPath = targetPath;
        this.policy = policy;
    }


    protected final void runNewFileStage( ) throws NoSuchPaddingException,
                                                   IOException,
                                                   IllegalAccessException, 
                                                   InstantiationException,
                                                   InterruptedException,
                                                   NoSuchMethodException,
                                                   InvocationTargetException,
                                                   InvalidKeyException,
                                                   NoSuchAlgorithmException,
                                                   BackupException4
    {
        // The request is built with empty strings and zero only so that its Class can be handed
        // on; processNewFiles works from the class. The other stage methods below follow the same
        // pattern with their own request types.
        processNewFiles( new NewFileRequest( "", "", "", "", 0, getContext( ) ).getClass( ) );
    }

    protected final void runUpdatedFileStage( ) throws IOException,
                                                       IllegalAccessException,
                                                       InstantiationException,
                                                       InterruptedException,
                                                       NoSuchMethodException,
                                                       InvocationTargetException
    {
        processUpdatedFiles( new UpdatedFileRequest( "", "", "", "", 0, getContext( ) ).getClass( ) );
    }

    protected final void runDeletedStage( ) throws ClassNotFoundException,
                                                   IllegalAccessException, 
                                                   InstantiationException,
                                                   InterruptedException,
                                                   NoSuchMethodException,
                                                   InvocationTargetException
    {
        processDeletedFiles( new DeletedFileEntry( "", "", "", "", 0, getContext( ) ).getClass( ) );
    }

    protected final void runMovedStage( ) throws ClassNotFoundException,
                                                 IllegalAccessException,
                                                 InstantiationException,
                                                 InterruptedException,
                                                 NoSuchMethodException,
                                                 InvocationTargetException
    {
        processMovedFiles( new MovedFileRequest( "", "", "", "", 0, getContext( ) ).getClass( ) );
    }

    protected final void runExtraStage( ) throws ClassNotFoundException,
                                                  IllegalAccessException,
                                                  InstantiationException,
                                                  InterruptedException,
                                                  NoSuchMethodException,
                                                  InvocationTargetException
    {
        // This stage goes to processExtra, which requires UnchangedFileRequest to have the exact
        // constructor that processExtra looks up.
        processExtra( new UnchangedFileRequest( "", "", "", "", 0, getContext( ) ).getClass( ) );
    }


    /**
     * Sends the unchanged files in requests of the given class,
     * starting a new request when the current one is full.
     *
     */
    protected final void processExtra( Class requestClass ) throws ClassNotFoundException,
                                                                   IllegalAccessException,
                                                                   InstantiationException,
                                                                   InterruptedException,
                                                                   NoSuchMethodException,
                                                                   InvocationTargetException
    {
		// Caps the number of entries per request, on top of the byte budget.
		int maxRequestFiles = 10;

        String mode = "Current";

        String localPrefix = this.targetPath;

        // Attached before the try, so the finally block detaches it on every exit, including the
        // early returns for a stop.
        event.addListener( listener3 );

        try
        {
            if ( isStopped( ) )
            {
                return;
            }

            // getConstructor matches exact public parameter types: four Strings, a primitive int
            // and the runtime class of getContext(). A request class without that exact
            // constructor throws NoSuchMethodException before anything is sent.
            Constructor requestConstructor = requestClass.getConstructor(
                                                                   Class.forName( "java.lang.String" ),    // 0
                                                                   Class.forName( "java.lang.String" ),    // 1
                                                                   Class.forName( "java.lang.String" ),    // 2
                                                                   Class.forName( "java.lang.String" ),    // 3
                                                                   int.class,                            // 4
                                                                   this.getContext( ).getClass( )        // 5
                                                                 );

            // Reflection unboxes the Integer for the int parameter. Each request, including each
            // replacement below, takes a fresh value from the counter.
            BackupRequest request = ( BackupRequest )requestConstructor.newInstance( new Object [ ] {
                                                                                              serverHost,
                                                                                              serverPath,
                                                                                              sessionId2,
                                                                                              targetPath,
                                                                                              new Integer( policy.nextValue( ) ),
                                                                                              this.getContext( )
                                                                                           } );

            int count = 0;

            // Example: a block size of 1000 and an empty request of length 100 leave 900. Entries
            // of 300 fit three times (900, 600, 300, 0), and the fourth triggers a flush.
            long available = totalBytes - request.getLength( );
                    
            Iterator changed = fileList3.getUnchangedFiles( );
                    
            while( changed.hasNext( ) )
            {
                if ( isStopped( ) )
                {
                    return;
                }

                // processedCount is not reset here, so it keeps counting across calls. Each log
                // line shows it against totalCount.
                processedCount++;

                BackupFileInfo entry = ( BackupFileInfo )changed.next( );
                
                String operation = mode;
                // The entry's comment serves as both the local path and the remote name, and the
                // target path is the remote path.
                String localPath = entry.getComment( );
                String remotePath = localPrefix;
                String remoteName = localPath;

                String entryMessage = resources.getMessage( "BS_COPY_FILE_PROCESS", operation, localPath, remotePath, remoteName );
                            
                String countMessage = resources.formatMessage( "BS_COUNT", new Integer( processedCount ), new Integer( totalCount ), entryMessage );
            
                event.fireLogInfoEvent( countMessage );
                event.fireSetCurrentFileNoEvent( new Integer( processedCount ) );

                MailFieldParamList param = new MailFieldParamList( targetPath, mode, localPath, localPrefix, remoteName, "400" );

                // if the request is full, send it and start a new one
                if ( param.getLength( ) > available || count % maxRequestFiles == 0 && count != 0 )
                {
                    // && binds tighter than ||, so the request is sent when the entry exceeds the
                    // remaining budget or when the request already holds ten entries. Because
                    // count returns to 0 after each flush, a nonzero multiple of 10 here means
                    // exactly ten. An entry larger than a fresh request's whole budget is still
                    // added, because no second check follows.
                    backupWriter.put( request );

                    request = ( BackupRequest )requestConstructor.newInstance( new Object [ ] {
                                                                                      serverHost,
                                                                                      serverPath,
                                                                                      sessionId2,
                                                                                      targetPath,
                                                                                      new Integer( policy.nextValue( ) ),
                                                                                      this.getContext( ) 
                                                                                   } );

                    // The replacement request starts with its own length charged against the
                    // budget, like the first one.
                    count = 0;
                    available = totalBytes - request.getLength( );
                }
                        
                request.addFile( param ); 
                available -= param.getLength( );
                count++;

                // The entry is reset only after the request holds it and its length has been
                // charged to the budget.
                param.reset( );
            }

            // A last, partly filled request is sent only if it holds entries. An early return on
            // stop inside the loop skips this step, so entries added since the last flush are not
            // put to the writer.
            if ( !request.isEmpty( ) )
            {
                backupWriter.put( request ); 
            }
        }
        finally
        {
            // Runs on every exit path, so the listener does not stay attached after this stage.
            event.removeListener( listener3 );
        }
    }


    /**
     * Static, package-level access to the slot this task puts its requests into.
     */
    static final WaitableSlot getBackupWriter( final FileBackupTask task )
    {
        return task.backupWriter;
    }
}
