/*
 * Fills in the four file-change stages of RequestGenerator: new, updated, deleted and moved. Each
 * stage hands the matching superclass processing method the class of one record type. To get that
 * class, every stage builds a throwaway instance with empty strings, zero and the shared context,
 * then discards it. All constructor arguments pass straight to the superclass, which holds the
 * state these stages work on.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class CipherTestTask extends RequestGenerator
{
    public CipherTestTask(ChangeFileGenerator streamPool, BackupSetEvent event, BackupSet set,
                          String encKey, WaitableSlot slot, Counter c, 
                          AppContext ctx, String clientLoginFile)
    {
        super(streamPool, event, set, encKey, slot, c, ctx, clientLoginFile);
    }

    protected final void runNewFileStage()
    throws NoSuchPaddingException, IOException, IllegalAccessException,
           InstantiationException, InterruptedException, NoSuchMethodException,
           InvocationTargetException, InvalidKeyException,
           NoSuchAlgorithmException, BackupException4
    {
        // Only the runtime class reaches processNewFiles; the empty values in the instance are
        // never used.
        NewFileEntry entry = new NewFileEntry("", "", "", "", 0, getContext());
        processNewFiles(entry.getClass());
    }

    protected final void runUpdatedFileStage()
    throws IOException, IllegalAccessException, InstantiationException, 
           InterruptedException, NoSuchMethodException, InvocationTargetException
    {
        // Same pattern as the new-file stage, with UpdatedFileEntry as the record type.
        UpdatedFileEntry entry = new UpdatedFileEntry("", "", "", "", 0, getContext());
        processUpdatedFiles(entry.getClass());
    }
    
    protected final void runDeletedStage()
    throws ClassNotFoundException, IllegalAccessException,
           InstantiationException, InterruptedException, NoSuchMethodException,
           InvocationTargetException
    {
        // The deleted and moved stages follow the same pattern with their own record classes, and
        // they also declare ClassNotFoundException.
        DeletedFileRecord rec = new DeletedFileRecord("", "", "", "", 0, getContext());
        processDeletedFiles(rec.getClass());
    }

    protected final void runMovedStage()
    throws ClassNotFoundException, IllegalAccessException, InstantiationException,
           InterruptedException, NoSuchMethodException, InvocationTargetException
    {
        MovedFileRecord rec = new MovedFileRecord("", "", "", "", 0, getContext());
        processMovedFiles(rec.getClass());
    }
}
