/*
 * Binds four file stages of the RequestGenerator pipeline to specific request classes. Each stage
 * method builds an instance with empty strings, a zero and the current context only to take its
 * Class, which it hands to the inherited process method for that stage. The constructor passes
 * every argument through unchanged, so all shared state lives in the superclass. The request
 * classes must keep a constructor that accepts these arguments, or the stage methods stop
 * compiling.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class BackupSetTestJob extends RequestGenerator
{
	/**
	 * Create a new Job.
	 */
	public BackupSetTestJob(ChangeFileGenerator ctx, BackupSetEvent event, BackupSet backupSet, String backupSetHome, WaitableSlot secondaryWaitableSlot, Counter primaryCounter, AppContext appContext, String dbVendor)
	{
		// No state is added here; the four stage overrides below are the only behaviour this class
		// supplies.
		super(ctx, event, backupSet, backupSetHome, secondaryWaitableSlot, primaryCounter, appContext, dbVendor);
	}

	protected final void runNewFileStage() throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
	{
		// New files are handled with NewFileTarget; only the Class of this instance is passed on,
		// and the instance itself is not kept.
		processNewFiles((new NewFileTarget("", "", "", "", 0, getContext())).getClass());
	}

	protected final void runUpdatedFileStage() throws IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// Updated files go to LargeFileTestJob, deleted files to DeletedFileRequest, and moved
		// files to MovedFileRequest.
		processUpdatedFiles((new LargeFileTestJob("", "", "", "", 0, getContext())).getClass());
	}

	protected final void runDeletedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		processDeletedFiles((new DeletedFileRequest("", "", "", "", 0, getContext())).getClass());
	}

	protected final void runMovedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		processMovedFiles((new MovedFileRequest("", "", "", "", 0, getContext())).getClass());
	}
}
