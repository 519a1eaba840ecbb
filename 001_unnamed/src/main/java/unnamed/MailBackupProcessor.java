/*
 * Turns the new-file list of a backup set into batched backup requests. For each entry it builds a
 * field list and adds it to the shared currentRequest; a request that cannot take more is put on
 * requestQueue and replaced by a fresh one. New requests come from the stage's request class
 * through its six-argument constructor (four strings, an int counter value, the context). Entries
 * flagged valid are recorded as data-less directory entries, while the rest are streamed in
 * 8192-byte chunks and split into numbered parts whenever the remaining request capacity runs out.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

public class MailBackupProcessor extends RequestGenerator
{
	/**
	 * Static cache of the String class, filled by the first cls lookup and then shared by every
	 * instance.
	 */
	static Class stringClass;

	public MailBackupProcessor(ChangeFileGenerator dataOutputStro, BackupSetEvent backupSetEvent, BackupSet backupSet, String sessionId, WaitableSlot limiter, Counter counter, AppContext appContext)
	{
		super(dataOutputStro, backupSetEvent, backupSet, sessionId, limiter, counter, appContext, "F");
	}

	protected final void runNewFileStage() throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// The instance built from empty strings and 0 is only used for getClass(), which supplies
		// the request class that processNewFiles instantiates reflectively.
		NewFileLog newfilelog = new NewFileLog("", "", "", "", 0, getContext());
		Class requestClass = newfilelog.getClass();
		processNewFiles(requestClass);
	}

	protected final void processNewFiles(Class requestClass) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// A stopped processor returns before touching currentRequest, so nothing is created or
		// queued.
		if (stopped) return;
		Iterator iterator = fileList.getNewFiles();
		// With no new files it returns before building a request, so an empty request is never
		// queued.
		if (!iterator.hasNext()) return;
		// All four string parameter types resolve to the same cached class; the ternary fills
		// stringClass on first use.
		Class hostNameType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class hostAddressType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class backupSetIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class sessionIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class counterType = Integer.TYPE;
		// getConstructor matches exact declared types, so the request class must declare its last
		// parameter as exactly the context's runtime class.
		Class contextType = context.getClass();
		Class paramTypes[] =
		{
		hostNameType, hostAddressType, backupSetIdType, sessionIdType, counterType, contextType
		};
		// settings.nextValue() gives each new request its own counter value, boxed for the
		// reflective call.
		Object params[] =
		{
		hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context
		};
		Constructor constructor = requestClass.getConstructor(paramTypes);
		// currentRequest is shared with the helpers below, which may queue it and replace it as it
		// fills.
		currentRequest = (BackupRequest) constructor.newInstance(params);

		while (iterator.hasNext())
		{
			if (stopped) return;
			// processedCount is passed on as the entry index and shown with totalCount in the
			// progress messages.
			processedCount++;
			// gcCounter & 0x7f is zero at 128, 256, 384 and so on, so with periodic GC enabled a
			// collection is requested once every 128 entries.
			if (AppConfig.periodicGc && (++gcCounter & 0x7f) == 0) System.gc();

			BackupFileInfo backupfileinfo = (BackupFileInfo) iterator.next();
			String owner = backupfileinfo.getOwner();
			String comment = backupfileinfo.getComment();
			long size = backupfileinfo.getSize();
			long length = backupfileinfo.getLength();
			String description = backupfileinfo.getDescription();
			String url = backupfileinfo.getUrl();
			String user = backupfileinfo.getUser();
			String host = backupfileinfo.getHost();
			String port = backupfileinfo.getPort();
			String password = backupfileinfo.getPassword();
			String status = backupfileinfo.getStatus();
			try
			{
				// Valid entries take the directory path with type "T" and a totalSize of 0; the
				// others are streamed as mail with type "F", their own size reused as totalSize.
				if (backupfileinfo.isValid()) processDirectory(requestClass, owner, comment, "BS_NEW_DIR_PROCESS_WITH_COUNT", "T", size, length, "", status, 0L, processedCount, totalCount);
				else processMail(requestClass, owner, comment, "BS_NEW_MAIL_SPROCESS_WITH_COUNT", "F", size, length, description, url, user, host, port, password, "", status, size, processedCount, totalCount);
			}
			catch (Exception exception)
			{
				// A failing entry is logged and skipped so the loop goes on; any parts already
				// queued for it stay queued.
				String msg = messages.formatMessage("BS_PROCESS_NEW_MAIL_ERROR", comment, exception.getMessage());
				backupEvents.fireLogErrorEvent(msg);
			}
		}
		// The last, partly filled request is queued only if it holds something.
		if (!currentRequest.isEmpty()) requestQueue.put(currentRequest);

	}

	protected final void runUpdatedFileStage() throws IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// Same pattern as runNewFileStage: the instance only supplies its class, here passed to
		// processUpdatedFiles.
		UpdatedFileTarget updatedfiletarget = new UpdatedFileTarget("", "", "", "", 0, getContext());
		Class requestClass = updatedfiletarget.getClass();
		processUpdatedFiles(requestClass);
	}

	protected final void runDeletedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// The throwaway instance only provides the request class for deleted entries.
		DeletedFileJob deletedfilelog = new DeletedFileJob("", "", "", "", 0, getContext());
		Class requestClass = deletedfilelog.getClass();
		processDeletedFiles(requestClass);
	}

	protected final void runMovedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		// The throwaway instance only provides the request class for moved entries.
		MovedFileLog movedfilelog = new MovedFileLog("", "", "", "", 0, getContext());
		Class requestClass = movedfilelog.getClass();
		processMovedFiles(requestClass);
	}

	/**
	 * Pins both verification flags off before forwarding; processDirectoryEntry does not read
	 * them, so directory entries never open a stream.
	 */
	private final void processDirectory(Class requestClass, String owner, String comment, String messageKey, String fileType, long size, long length,
									String extra, String status, long totalSize, int index, int total)
	throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException
	{
		boolean verifyCrc = false;
		boolean useChecksum = false;
		processDirectoryEntry(requestClass, owner, comment, messageKey, fileType, verifyCrc, useChecksum, size, length, extra, status, totalSize, index, total);
	}

	/**
	 * With both flags off, processMailFile always opens the entry through backupSetting.openFile
	 * and takes the type code from the backup set info.
	 */
	private final void processMail(Class requestClass, String owner, String comment, String messageKey, String fileType, long size, long length,
							 String description, String url, String user, String host, String port, String password, String extra, String status, long totalSize, int index,
							 int total)
	throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException,
		   NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
	{
		boolean verifyCrc = false;
		boolean useChecksum = false;
		processMailFile(requestClass, owner, comment, messageKey, fileType, verifyCrc, useChecksum, size, length, description, url, user, host, port, password, extra, status, totalSize, index, total);
	}

	/**
	 * Adds one data-less field list (data size 0, type code "0") to the current request, first
	 * queuing that request and starting a new one if the entry does not fit. Example: capacity
	 * 1000, request length 950, entry length 80: 80 > 50, so the request is queued and the entry
	 * goes into a fresh one.
	 */
	private final void processDirectoryEntry(Class requestClass, String owner, String comment, String messageKey, String fileType,
										boolean verifyCrc, boolean useChecksum, long size, long length, String extra, String status,
										long totalSize, int index, int total)
	throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
		   InvocationTargetException
	{
		byte buffer[] = new byte[8192];
		long partNumber = 1L;
		long remaining = capacity - currentRequest.getLength();
		int reserved = 4;
		long dataSize = 0L;
		if (stopped) return;
		long fileSize;
		if ("D".equals(fileType) || "I".equals(fileType))
		{
			fileSize = (new File(owner)).length();
		}
		else
		{
			fileSize = size;
		}
		Class hostNameType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class hostAddressType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class backupSetIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class sessionIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class counterType = Integer.TYPE;
		Class contextType = context.getClass();
		Class paramTypes[] =
		{
		hostNameType, hostAddressType, backupSetIdType, sessionIdType, counterType, contextType
		};
		Constructor constructor = requestClass.getConstructor(paramTypes);
		MailFieldParamList mailfieldparamlist = null;
		int fieldIndex = -1;
		mailfieldparamlist = new MailFieldParamList(comment, sessionId, 0L, "0", "400", partNumber, dataSize, fileType, fieldIndex, extra, "", status, totalSize);
		// Always logs with the fixed directory key rather than messageKey.
		String msg = messages.formatCountMessage("BS_NEW_DIR_PROCESS_WITH_COUNT", comment, new Integer(index), new Integer(total));
		backupEvents.fireLogInfoEvent(msg);
		// start a new request when the entry does not fit into the current one
		if (mailfieldparamlist.getLength() > remaining)
		{
			// The replacement request gets a fresh counter value, and remaining is recomputed from
			// its own starting length.
			requestQueue.put(currentRequest);
			currentRequest = (BackupRequest) constructor.newInstance(new Object[]
			{
			hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context
			});
			remaining = capacity - currentRequest.getLength();
		}

		currentRequest.addFile(mailfieldparamlist);
		// remaining is local, so this decrement only matters inside this call; the next call
		// recomputes it from currentRequest.getLength().
		remaining -= mailfieldparamlist.getLength();
	}

	/**
	 * Streams one entry into the current request in numbered parts. Reads fill an 8192-byte
	 * buffer, and each full buffer is appended while it fits. When a read would not fit, the part
	 * is added, the request queued, and a new request and part started with the pending bytes. The
	 * tail, compressed size and checksum go into the last part, which stays in currentRequest.
	 */
	private final void processMailFile(Class requestClass, String owner, String comment, String messageKey, String fileType, boolean verifyCrc, boolean useChecksum,
									long size, long length, String description, String url, String user, String host, String port, String password, String extra, String status, long totalSize, int index,
									int total)
	throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
	{
		BackupStream baseReadStream = null;
		FilterOutputStream filteroutputstream = null;
		FileInputStream fileinputstream = null;
		byte buffer[] = new byte[8192];
		long partNumber = 1L;
		long remaining = capacity - currentRequest.getLength();
		int reserved = 4;
		// Returns before any stream is opened, leaving the request untouched.
		if (stopped) return;
		long fileSize;
		// For types "D" and "I" the size is read from the file on disk, which File.length reports
		// as 0 when the file is missing; otherwise the passed size is used.
		if ("D".equals(fileType) || "I".equals(fileType))
		{
			fileSize = (new File(owner)).length();
		}
		else
		{
			fileSize = size;
		}
		Class hostNameType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class hostAddressType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class backupSetIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class sessionIdType = stringClass != null ? stringClass : (stringClass = cls("java.lang.String"));
		Class counterType = Integer.TYPE;
		Class contextType = context.getClass();
		Class paramTypes[] =
		{
		hostNameType, hostAddressType, backupSetIdType, sessionIdType, counterType, contextType
		};
		Constructor constructor = requestClass.getConstructor(paramTypes);
		String typeCode = null;
		int filled = 0;
		int free = 8192;
		MailFieldParamList mailfieldparamlist = null;
		int fieldIndex = -1;
		try
		{
			// The stream choice and the type code below follow the same flags, so the code
			// recorded always matches how the data was read.
			if (verifyCrc) baseReadStream = new CrcVerifyingInputStream(owner, size, "");
			else if (useChecksum) baseReadStream = new ChecksumInputStream(owner, size, "");
			else baseReadStream = backupSetting.openFile(owner, size);
			if (verifyCrc) typeCode = "0";
			else if (useChecksum) typeCode = "8193";
			else typeCode = backupSetting.getBackupSetInfo().getTypeCode();
			mailfieldparamlist = new MailFieldParamList(comment, sessionId, length, typeCode, "400", partNumber, fileSize, fileType, fieldIndex, extra, description, url, user, host, port, password, "", status, totalSize);
			int read;
			// Each read lands at offset filled and is capped at free, and filled + free stays
			// 8192, so the buffer is never overrun.
			while ((read = baseReadStream.read(buffer, filled, free)) != -1)
			{
				if (stopped) return;
				// A zero-byte read just loops to read again.
				if (read == 0) continue;
				// Tested on every read, so while partNumber is a multiple of 128 each read
				// requests a collection.
				if (AppConfig.periodicGc && (partNumber & 0x7fL) == 0L) System.gc();
				// The strict < leaves room for at least one more byte. Example: remaining 20000,
				// filled 8000, read 192 gives 8192 < 20000, so the full buffer is appended and
				// remaining drops to 11808.
				if (filled + read < remaining)
				{
					filled = filled + read;
					free = free - read;
					// A partly filled buffer keeps reading into its free tail before anything is
					// appended.
					if (filled < 8192) continue;
					mailfieldparamlist.appendData(buffer, 0, filled);
					mailfieldparamlist.setCompressedSize(baseReadStream.getCompressedSize());
					remaining -= filled;
					filled = 0;
					free = 8192;
					continue;
				}
				// the current request is full: queue it and continue the data in a new part
				int percent = (int) (baseReadStream.getProgress() * 100F);
				// getProgress is scaled to a whole percent, e.g. 0.42 becomes 42.
				String progressMsg = messages.formatProgressMessage(messageKey, new Integer(percent), comment, new Integer(index), new Integer(total));
				backupEvents.fireLogInfoEvent(progressMsg);
				// The part closes with the data appended so far; the bytes just read are not in
				// it.
				currentRequest.addFile(mailfieldparamlist);
				requestQueue.put(currentRequest);
				currentRequest = (BackupRequest) constructor.newInstance(new Object[]
				{
				hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context
				});
				partNumber++;
				mailfieldparamlist = new MailFieldParamList(comment, sessionId, length, typeCode, "400", partNumber, fileSize, fileType, fieldIndex, extra, description, url, user, host, port, password, "", status, totalSize);
				// The pending filled + read bytes, at most 8192, start the new part.
				mailfieldparamlist.appendData(buffer, 0, filled + read);
				mailfieldparamlist.setCompressedSize(baseReadStream.getCompressedSize());
				remaining = capacity - currentRequest.getLength();
				filled = 0;
				free = 8192;
			}
			int percent = (int) (baseReadStream.getProgress() * 100F);
			String progressMsg = messages.formatProgressMessage(messageKey, new Integer(percent), comment, new Integer(index), new Integer(total));
			backupEvents.fireLogInfoEvent(progressMsg);
			// The tail may be 0 bytes; only the last part gets the checksum.
			mailfieldparamlist.appendData(buffer, 0, filled);
			mailfieldparamlist.setCompressedSize(baseReadStream.getCompressedSize());
			mailfieldparamlist.setChecksum(baseReadStream.getChecksum());
			// The last part is left in currentRequest, to be queued later by a split or by
			// processNewFiles.
			currentRequest.addFile(mailfieldparamlist);
		}
		finally
		{
			// Being in finally, the stream is closed on the stop return and on any exception too.
			if (baseReadStream != null) baseReadStream.close();
			if (fileinputstream != null) fileinputstream.close();
			if (filteroutputstream != null) filteroutputstream.close();
		}
	}

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, an Error, so callers need not
	 * declare it.
	 */
	static final Class cls(String className) {try {return Class.forName(className);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
