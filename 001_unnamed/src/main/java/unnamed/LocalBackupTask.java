/*
 * Builds and queues backup requests for one backup set. Each stage method passes a request class
 * to its processing routine. processExtra builds copy requests for the DatabaseBackup's unchanged
 * files and puts them into the WaitableSlot in batches. Every request it creates gets the same
 * settings, captured at construction: the profile's time zone name and value, the backup set id,
 * the path and the block-size budget. The Counter supplies a new number for each request. The
 * completion listener is attached to the event only while processExtra runs.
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

public class LocalBackupTask extends RequestGenerator {
	/**
	 * Attached at the start of processExtra and always removed in its finally block, so it never
	 * stays registered after the method ends.
	 */
	private BackupSetListener2 listener2 = new CompletionLogListener(this);
	private static ObcRes resources = AppContext.getResources();
	private BackupSet backupSet;
	private String tzName;
	private String tzValue;
	private String location;
	private String path;
	/**
	 * Byte budget for one request, taken from the backup set's block size; processExtra subtracts
	 * the request's own length and then each file entry's length from it.
	 */
	private long maxBatchBytes;
	private WaitableSlot callback;
	private Counter settings3;
	private DatabaseBackup fileList2;
	private BackupSetEvent event;

	public LocalBackupTask(DatabaseBackup fileList2, BackupSetEvent event2, BackupSet backupSet2, String path2, WaitableSlot tasks,
			Counter settings2, AppContext context, String uuidMessage) {
		super(fileList2, event2, backupSet2, path2, tasks, settings2, context, uuidMessage);

		backupSet = backupSet2;
		this.fileList2 = fileList2;
		maxBatchBytes = backupSet2.getBlockSize();
		event = event2;
		callback = tasks;
		tzName = context.getProfile().getTzName();
		tzValue = context.getProfile().getTzValue();
		location = backupSet2.getBackupSetId();
		path = path2;
		settings3 = settings2;
	}

	@Override
	protected final void runNewFileStage() throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException,
			InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException,
			BackupException4 {
		// The dummy instance, with empty strings and number 0, is built only so its Class can be
		// handed to processNewFiles; the other stages do the same.
		processNewFiles(new NewFileRequest("", "", "", "", 0, getContext()).getClass());
	}

	@Override
	protected final void runUpdatedFileStage() throws IOException, IllegalAccessException, InstantiationException, InterruptedException,
			NoSuchMethodException, InvocationTargetException {
		processUpdatedFiles(new UpdatedFileRequest("", "", "", "", 0, getContext()).getClass());
	}

	@Override
	protected final void runDeletedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			InterruptedException, NoSuchMethodException, InvocationTargetException {
		processDeletedFiles(new DeletedFileRequest("", "", "", "", 0, getContext()).getClass());
	}

	@Override
	protected final void runMovedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			InterruptedException, NoSuchMethodException, InvocationTargetException {
		processMovedFiles(new MovedFileRequest("", "", "", "", 0, getContext()).getClass());
	}

	@Override
	protected final void runExtraStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			InterruptedException, NoSuchMethodException, InvocationTargetException {
		processExtra(new CopyFileRequest("", "", "", "", 0, getContext()).getClass());
	}

	protected final void processExtra(Class clazz) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			InterruptedException, NoSuchMethodException, InvocationTargetException {
		String user = "Current";
		String srcPath = path;
		String suffix = "400";
		String filePath = null;

		event.addListener(listener2);
		try {
			if (!isStopped()) {
				// clazz must declare a public constructor taking four Strings, an int and the
				// context's runtime class, or NoSuchMethodException propagates.
				Constructor constructor = clazz.getConstructor(new Class[] { Class.forName("java.lang.String"),
						Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"),
						Integer.TYPE, getContext().getClass() });
				// Arguments in order: time zone name, time zone value, backup set id, path, next
				// counter number, context.
				BackupRequest request = (BackupRequest) constructor.newInstance(new Object[] {
						tzName, tzValue, location, path,
						new Integer(settings3.nextValue()), getContext() });
				int count = 0;
				long available = maxBatchBytes - request.getLength();
				Iterator files = fileList2.getUnchangedFiles();
				while (files.hasNext()) {
					// A stop during the loop returns at once without queueing the partly filled
					// request; the finally block still detaches the listener.
					if (isStopped()) {
						return;
					}
					// processedCount and totalCount are inherited and feed the "n of total"
					// progress text and the current-file event.
					processedCount++;
					BackupFileInfo info = (BackupFileInfo) files.next();
					filePath = info.getPath();
					String destPath = filePath;
					String mailSubject = info.getMailSubject();
					String fileStatus = resources.aD("BS_COUNT",
							new Integer(processedCount),
							new Integer(totalCount),
							resources.nD("BS_COPY_FILE_PROCESS", user,
									filePath, srcPath, destPath));
					event.fireLogInfoEvent(fileStatus);
					event.fireSetCurrentFileNoEvent(new Integer(processedCount));
					MailFieldParamList fileData = new MailFieldParamList(path, user, filePath, srcPath,
							destPath, suffix);
					// Starts a new request when the entry would overrun the budget or ten files
					// are already in it. Because count resets to 0, each request holds at most ten
					// files: the eleventh file triggers a put. The entry is then added to the
					// fresh request whatever its size.
					if (fileData.getLength() > available
							|| (((count % 10) == 0) && (count != 0))) {
						callback.put(request);
						request = (BackupRequest) constructor.newInstance(new Object[] { tzName, tzValue, location, path,
										new Integer(settings3.nextValue()), getContext() });
						count = 0;
						available = maxBatchBytes - request.getLength();
					}
					request.addFile(fileData);
					available -= fileData.getLength();
					count++;
					fileData.reset();
					if (!stopped) {
						// The temporary file named by the entry's mail subject is deleted only
						// while the task is not stopped.
						deleteTempFile(mailSubject);
					}
				}
				// Queues the last, partial batch; an empty request is never put.
				if (!request.isEmpty()) {
					callback.put(request);
				}
			}
		} finally {
			event.removeListener(listener2);
		}
	}

	/**
	 * Static accessor exposing the task's output slot.
	 */
	static final WaitableSlot getTask(final LocalBackupTask task0) {
		return task0.callback;
	}
}
