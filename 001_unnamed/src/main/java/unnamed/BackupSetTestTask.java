/*
 * Fills in RequestGenerator's four file stages (new, updated, deleted and moved files) by choosing
 * the request class that each stage processes. Each stage builds a request with empty strings,
 * zero and the task's context only to get its runtime class, which it hands to the matching
 * process method of the superclass.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class BackupSetTestTask extends RequestGenerator {
	public BackupSetTestTask (ChangeFileGenerator obj,
		BackupSetEvent event, BackupSet set,
		String threadName, WaitableSlot slot,
		Counter doneFileCounter, AppContext context, String userOS)
	{
		super (obj, event, set, threadName, slot, doneFileCounter, context, userOS);
	}

	protected final void runNewFileStage ()
	throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
	{
		// The instance serves only getClass(), but its constructor still runs with empty arguments
		// on every stage call.
		NewFileRequest2 task = new NewFileRequest2 ("", "", "", "", 0, getContext());
	
		processNewFiles (task.getClass());
	}
	
	protected final void runUpdatedFileStage ()
	throws IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		UpdatedFileRequest task = new UpdatedFileRequest ("", "", "", "", 0, getContext());
	
		processUpdatedFiles (task.getClass());
	}
	
	protected final void runDeletedStage ()
	throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// Unlike the new-file stage, the deleted and moved stages declare ClassNotFoundException
		// instead of IO and cipher exceptions.
		DeletedFileRequest task = new DeletedFileRequest ("", "", "", "", 0, getContext());
	
		processDeletedFiles (task.getClass());
	}
	
	protected final void runMovedStage ()
	throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		MovedFileRequest task = new MovedFileRequest ("", "", "", "", 0, getContext());
	
		processMovedFiles (task.getClass());
	}	
}
