/*
 * Backs up a list of file entries to a local destination directory, one item at a time, on
 * whichever thread runs it. run deletes the old seed tree, creates the destination, then walks the
 * list. Entries flagged valid are recorded as folder entries and their children are walked
 * recursively. Every other entry is written by one of four methods, chosen by its size and the
 * backup set's application type. Each method builds a BackupFile record and passes it, with a
 * stream, to the BackupSetFileSystem reporter. The stopped flag and stop status can be set from
 * outside through the static assign methods; the loop and the per-file methods check the flag
 * between steps.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;

/**
 * RequestGenerator<br>
 * <br>
 * Runnable that backs up a file list to a local destination.
 */
public class RequestGenerator2
	implements Runnable
{
	/**
	 * Compares the major and minor version numbers, so this is true for version 10.2 and later.
	 */
	protected static boolean macOsTenTwoOrLater = AppConfig.macOs && AppConfig.isOsVersionAtLeast(10, 2);
	/**
	 * Added to the event in both constructors and removed in run's finally block, so it stays
	 * attached from construction until run ends.
	 */
	private BackupSetListener2 eventListener = new StopListener(this);
	private Comparator comparator = new BackupFileComparator();
	private ObcRes resources = AppContext.getObcRes();
	private BackupSet backupSetContext;
	private String backupSetId;
	private String localPath;
	private FileEntry fileList;
	private BackupSetEvent event;
	/**
	 * Writes every record; it is built from the destination path and the backup set's own ID, and
	 * is stopped when run ends.
	 */
	private BackupSetFileSystem reporter;
	/**
	 * Checked before each list item, at the start of initLocalBackup and backupFile, and before
	 * the checksum record in backupFileToTempStream; within this class only assignStopped writes
	 * it.
	 */
	private boolean stopped=false;
	private MAPIExMessageBackupManager mapiManager;
	/**
	 * A resource ID; it keeps this value unless setStopStatus or assignStopStatus replaces it.
	 */
	private String stopStatus="BS_STOP_SUCCESS";
	/**
	 * Only backupMapiMessage changes this, and only by incrementing it, so its three session
	 * refreshes are shared by all messages this generator processes.
	 */
	private int retryCount=0;
	private static MacUtil macUtil=null;
	private int totalFiles = 0;
	/**
	 * Starts at 1 in initLocalBackup and is incremented once per folder entry and once per other
	 * item, so folder entries also use up numbers in the progress messages.
	 */
	private int processedCount = 0;

	static {
		// macUtil is created under the same flag that guards each of its uses in backupFile and
		// backupFileToTempStream.
		if( macOsTenTwoOrLater ) macUtil = new MacUtil();
	}

	/**
	 * Creates a RequestGenerator.
	 *
	 * @param fileEntries the list of files to back up
	 * @param backupSet this backup's BackupSet context object
	 * @param sId the backup set ID
	 * @param path the local destination path
	 * @param be the backup event interface
	 */
	public RequestGenerator2(FileEntry fileEntries, BackupSet backupSet,
			String sId, String path, BackupSetEvent be)
	{
		backupSetContext = backupSet;
		backupSetId = sId;
		fileList = fileEntries;
		event = be;
		localPath = path;
		// The reporter is keyed by the backup set's own ID, while sId is stored separately and
		// written into each BackupFile record.
		reporter = new BackupSetFileSystem(path, backupSet.getBackupSetId());
		event.addListener(eventListener);
	}

	public RequestGenerator2(FileEntry fileEntries, BackupSet backupSet, String sId, String path, BackupSetEvent be, MAPIExMessageBackupManager mapiManager)
	{
		backupSetContext = backupSet;
		backupSetId = sId;
		fileList = fileEntries;
		event = be;
		localPath = path;
		reporter = new BackupSetFileSystem(path, backupSet.getBackupSetId());
		// Only this constructor switches the reporter to display paths, and only it sets
		// mapiManager, which backupMapiMessage calls.
		reporter.setUseDisplayPath(true);
		event.addListener(eventListener);
		this.mapiManager = mapiManager;
	}

	/**
	 * Returns the stop status of this execution.
	 *
	 * @return the resource ID corresponding to a stop status
	 */
	public final String getStopStatus()
	{
		return stopStatus;
	}

	public final void run()
	{
		try
		{
			executeBackup();
		}
		catch(InterruptedException ie)
		{
			// Only InterruptedException is caught here and logged; failures from initLocalBackup
			// are already caught and logged inside executeBackup.
			String errMsg = "[RequestGenerator.run]: Fatal Exception '" + ie.getMessage() + "'";
			event.fireLogErrorEvent(errMsg);
		}
		finally
		{
			// Runs on every exit path, so the listener is detached and the reporter stopped even
			// after a failure.
			event.removeListener(eventListener);
			reporter.stop();
		}
	}

	/**
	 * Clears the seed directory and runs the local backup.
	 */
	private final void executeBackup() throws InterruptedException
	{
		// turn on restore priviledge on Windows
		enableWindowsRestorePrivilege();

		// The seed tree under localPath/files is deleted before anything else, even when the
		// generator is already stopped, so each run begins without the previous seed files.
		File seedDir = new File(localPath, "files");
		Logger.debug("Seed load", "delete Tree");
		FileUtil.deleteDir(seedDir);
		try
		{
			// Any exception that escapes initLocalBackup, including one thrown while walking the
			// list outside the per-item catch, is logged as a single fatal error and ends the run.
			initLocalBackup();
		}
		catch(Exception e)
		{
			String errBackup = "[BackupToLocal.execute]: Fatal Exception = '" + e.getMessage() + "'";
			event.fireLogErrorEvent(errBackup);
		}
	}

	/**
	 * Creates the local destination directory and processes the file list.
	 */
	private final void initLocalBackup()
	{
		// Nothing to do once stopped.
		if(stopped) return;

		File destDir = new File(localPath);

		if (!destDir.exists())
		{
			Logger.debug("seedLoad", "mkdir");
			// A failed mkdirs is only logged; processing continues and each write then fails on
			// its own.
			if ( !destDir.mkdirs() ) Logger.debug("seedLoad", "mkdir fail");
		}

		totalFiles = fileList.getCount();
		String reportStart = resources.formatMessage("BS_LOCAL_TOTAL_FILES", Integer.toString( totalFiles ));
		event.fireLogInfoEvent(reportStart);
		// Starting at 1 makes the first progress message read item 1 of totalFiles, e.g. 1 of 5.
		processedCount = 1;
		processFileList(fileList);
	}

	/**
	 * Backs up a <code>File</code> to the local destination and records its entry.
	 *
	 */
	private final void backupFile(BackupFileInfo fileInfo)
			throws NoSuchPaddingException, IOException,
			InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		// We stop if requested
		if(stopped) return;

		// The owner value is the source path used for the fork file and for openInput; the comment
		// is the logical name written to the reporter; getLength supplies the modification time.
		String exOwnerId = fileInfo.getOwner();

		String logicalName = fileInfo.getComment();


		long fileSize = fileInfo.getSize();
		long lastModified = fileInfo.getLength();
		String origFileSize = Long.toString(fileInfo.getSize());

		String forkFilePath = "";
		File forkFile=null;

		BackupFile backupFile = null;
		try
		{
			// On Mac OS 10.2 or later, and only for FILE sets, the resource fork goes to a temp
			// file named "_" plus the source name. The recorded size becomes data size plus fork
			// size, e.g. 1000 plus 200 gives 1200, while origFileSize keeps the size from
			// fileInfo.
			if( macOsTenTwoOrLater && "FILE".equals( backupSetContext.getApplicationType() ) )
			{
				forkFile = getTempFile( new File( exOwnerId ).getName() );
				if( !forkFile.exists() ) forkFile.createNewFile();

				// change fileSize and get forkFilePath
				long dataSize = macUtil.getDataSize( exOwnerId );
				macUtil.buildForkFile( exOwnerId, forkFile.getAbsolutePath() );
				fileSize = dataSize + forkFile.length();
				forkFilePath = forkFile.getAbsolutePath();
			}

			// The fork path is empty when no fork file was built.
			BackupStream backupStream = backupSetContext.openInput(exOwnerId, fileSize, forkFilePath);
			try
			{
				String sLastModified = Long.toString(lastModified);
				String version = backupSetContext.getBackupSetInfo().getId();
				String backupRoot = "Current";
				int fileIndex =-1;
				int bufferSize =-1;
				String backupSetId2 = backupSetId;
				String description = "";
				String url = "";
				String login ="";
				String password = "";
				String host = "";
				String port = "";
				String sqlType = fileInfo.getType();

				String appTypeStr = fileInfo.getStatus();
				String origAppTypeSizeStr = origFileSize;
				String zipFileSize = "";

				backupFile = new BackupFile("F", backupSetId, logicalName, sLastModified, 0, version,
						false, "400", 0, fileSize, backupRoot, fileIndex, bufferSize, backupSetId2, description, url, login, password, host, port,
						sqlType, appTypeStr, origAppTypeSizeStr, zipFileSize);

				// The inner finally closes the stream even if writing fails; only then does the
				// outer finally delete the fork file whose path the stream was opened with.
				reporter.writeFile("Current", logicalName, backupFile, backupStream, event, resources);
			}
			finally
			{
				backupStream.closeStream();
			}
		}
		finally
		{
			if( forkFile != null ) forkFile.delete();
		}
	}

	/**
	 * Backs up a <code>File</code> through a temporary file and records its entry and the checksum entry
	 * of the temporary file.
	 *
	 */
	private final void backupFileToTempStream(BackupFileInfo fileInfo, File tempFile)
			throws NoSuchPaddingException, IOException,
			InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		File originalFile = fileInfo.getFile();

		// The buffer size comes from the set's maximum version count and the source file; it is
		// passed to openOutput and stored in the record.
		int maxVersions = backupSetContext.getMaxVersions();

		BufferSizeConfig config = new BufferSizeConfig(maxVersions);
		int bufferSize = config.getBufferSizeForFile(originalFile);

		// Ensure directory containing temp seed file exists
		File parentDir = tempFile.getParentFile();
		// The temp file's directory may not exist yet; without it the FileOutputStream below
		// cannot be created.
		if(parentDir != null && !parentDir.exists())
		{
			parentDir.mkdirs();
		}
		BackupStream backStream = null;
		File forkFile=null;
		try
		{
			DataOutputStream tempStream;
			String exOwnerId = fileInfo.getOwner();
			String logicalName = fileInfo.getComment();
			long fileSize = fileInfo.getSize();
			String sLastModified = Long.toString(fileInfo.getLength());
			String backupRoot = "Current";
			int fileIndex = 0;
			String backupSetId2 = backupSetId;
			String description = "";
			String url = "";
			String login ="";
			String password = "";
			String host = "";
			String port = "";
			String sqlType = fileInfo.getType();

			String appTypeStr = fileInfo.getStatus();
			String zipFileSize = "";

			String forkFilePath = "";
			long origFileSize = fileInfo.getSize();
			// Same fork handling as backupFile, except that origFileSize becomes the data size
			// alone. For example, 1000 data bytes and a 200-byte fork record 1200 as the size and
			// 1000 as the original size.
			if( macOsTenTwoOrLater && "FILE".equals( backupSetContext.getApplicationType() ) )
			{
				forkFile = getTempFile( new File( exOwnerId ).getName() );
				if( !forkFile.exists() ) forkFile.createNewFile();

				// change fileSize and get forkFilePath
				long dataSize = macUtil.getDataSize( exOwnerId );
				macUtil.buildForkFile( exOwnerId, forkFile.getAbsolutePath() );
				fileSize = dataSize + forkFile.length();
				origFileSize = dataSize;
				forkFilePath = forkFile.getAbsolutePath();
			}
			String origAppTypeSizeStr = Long.toString( origFileSize );

			// The temp file receives the output of openOutput. It is closed in the inner finally
			// before the checksum step, so tempFile.length() there covers everything written.
			tempStream = new DataOutputStream(new FileOutputStream(tempFile));
			try
			{
				// Assigned inside the try so that the outer finally can close it on any exit.
				backStream = backupSetContext.openOutput(exOwnerId, fileSize, tempStream, bufferSize, forkFilePath);
				String version = backupSetContext.getBackupSetInfo().getId();
				BackupFile backupFile = new BackupFile("F", backupSetId, logicalName, sLastModified, 0, version,
						false, "400", 0, fileSize, backupRoot, fileIndex, bufferSize, backupSetId2, description, url, login, password, host, port,
						sqlType, appTypeStr, origAppTypeSizeStr, zipFileSize);
				reporter.writeFile("Current", logicalName, backupFile, backStream, event, resources);
			}
			finally
			{
				tempStream.close();
			}

			// Write the checksum entry of the temp file
			if(stopped) return;
			// Reads the finished temp file back through a ChecksumInputStream, using its current
			// length and the fork path. If a stop arrived after the first record, the method has
			// already returned, and only the "F" record exists.
			BackupStream stream = new ChecksumInputStream(tempFile.getAbsolutePath(), tempFile.length(), forkFilePath);
			try
			{
				long length = tempFile.length();
				String encryptionVersion = "8193";
				String timeStamp = Long.toString(tempFile.lastModified());
				// From here on exOwnerId holds the backup set ID, which becomes that field of the
				// "C" record.
				exOwnerId = backupSetId;

				// The "C" record takes the temp file's modification time and its length, used for
				// both the size and the original size, plus the fixed version string "8193" and
				// empty SQL and application types.
				BackupFile backupFile = new BackupFile("C", backupSetId, logicalName, timeStamp, 0, encryptionVersion,
						false, "400", 0, length, backupRoot, -1, -1, exOwnerId, description, url, login, password, host,
						port, "", "", Long.toString(length), zipFileSize);

				reporter.writeFile("Current", logicalName, backupFile, stream, event, resources);
			}
			finally
			{
				stream.closeStream();
			}
		}
		finally
		{
			// Runs on every exit, including the early return after a stop, closing the output
			// stream and removing the fork file.
			if(backStream != null)
			{
				backStream.closeStream();
			}

			if (forkFile != null)
			{
				forkFile.delete();
			}
		}
	}

	protected final boolean isDatabaseBackupSet(BackupSet backupSet)
	{
		// The result depends only on backupSetContext's application type, matched against seven
		// fixed names; any other value, null included, gives false.
		if( "Oracle Database Server".equals( backupSetContext.getApplicationType() ) ||
			"Lotus Domino".equals( backupSetContext.getApplicationType() ) ||
			"Lotus Notes".equals( backupSetContext.getApplicationType() ) ||
			"Microsoft Exchange Server".equals( backupSetContext.getApplicationType() ) ||
			"Microsoft SQL Server".equals( backupSetContext.getApplicationType() ) ||
			"MySQL".equals( backupSetContext.getApplicationType() ) ||
			"System State".equals( backupSetContext.getApplicationType() ) )
		{
			return true;
		}

		return false;
	}

	protected final void deleteSourceFile(String filePath, int processCount, int totalCount)
	{
		// Delete the source file when autoschedule is enabled and user has successfully backup it up.
		if( backupSetContext.isAutoSchedule() && isDatabaseBackupSet( backupSetContext ))
		{
			// Runs only for auto-scheduled sets of one of those application types; the message is
			// logged before the delete is attempted.
			String logMessage = resources.formatMessage("BS_DELETED_FILE_PROCESS_WITH_COUNT", filePath, Integer.toString(processCount), Integer.toString(totalCount));
			event.fireLogInfoEvent(logMessage);
			File f = new File( filePath );
			f.delete();
		}
	}

	private final void backupExchangeMail(BackupFileInfo fileInfo)
			throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		String exOwnerId = fileInfo.getOwner();

		String logicalName = fileInfo.getComment();

		long fileSize = fileInfo.getSize();
		long lastModified = fileInfo.getLength();

		// Exchange mail is opened with openFile, with no fork path or buffer size. The record
		// copies description, URL, user, password, host and port from fileInfo and leaves the SQL
		// type empty.
		BackupStream backupStream = backupSetContext.openFile(exOwnerId, fileSize);
		try
		{
			String sLastModified = Long.toString(lastModified);
			String version = backupSetContext.getBackupSetInfo().getId();
			String backupRoot = "Current";
			int fileIndex =-1;
			int bufferSize =-1;
			String backupSetId2 = backupSetId;
			String description = fileInfo.getDescription();
			String url = fileInfo.getUrl();
			String login = fileInfo.getUser();
			String password = fileInfo.getPassword();
			String host = fileInfo.getHost();
			String port = fileInfo.getPort();
			String sqlType = "";

			String appTypeStr = fileInfo.getStatus();
			String origFileSize = Long.toString(fileInfo.getSize());
			String zipFileSize = "";

			BackupFile backupFile = new BackupFile("F", backupSetId, logicalName, sLastModified, 0, version,
					false, "400", 0, fileSize, backupRoot, fileIndex, bufferSize, backupSetId2, description, url, login, password, host, port,
					sqlType, appTypeStr, origFileSize, zipFileSize);

			reporter.writeFile("Current", logicalName, backupFile, backupStream, event, resources);
		}
		finally
		{
			backupStream.closeStream();
		}
	}

	private final void backupMapiMessage(BackupFileInfo fileInfo) throws Exception
	{
		String fileType = "F";
		String exOwnerId = fileInfo.getOwner();

		String logicalName = fileInfo.getComment();

		long fileSize = fileInfo.getSize();
		long lastModified = fileInfo.getLength();

		BackupStream backupStream = null;
		FileInputStream fis = null;
		File messageBackupFile = null;
		// Saved messages are written to destinationDir/backupSetId, which is created when missing.
		File backupDir = new File(backupSetContext.getDestinationDir() + File.separator + backupSetContext.getBackupSetId());
		if (!backupDir.exists())
		{
			backupDir.mkdirs();
		}

		try
		{
			// The message is saved from the parent of the owner path, with the current time in
			// milliseconds as the last argument. The returned file is streamed with its own length
			// and then deleted in the finally block.
			String savedMessagePath = mapiManager.saveToMessage(new File(exOwnerId).getParent(),fileInfo.getDescription(),backupDir.getAbsolutePath(), Long.toString(System.currentTimeMillis()) );
			messageBackupFile = new File(savedMessagePath);
			fis = new FileInputStream(messageBackupFile);
			backupStream = backupSetContext.openStream(fis, messageBackupFile.length(), "");
			String sLastModified = Long.toString(lastModified);
			String version = backupSetContext.getBackupSetInfo().getId();
			String backupRoot = "Current";
			int fileIndex =-1;
			int bufferSize =-1;
			String backupSetId2 = backupSetId;
			String description = fileInfo.getDescription();
			String url = fileInfo.getUrl();
			String login = fileInfo.getUser();
			String password = fileInfo.getPassword();
			String host = fileInfo.getHost();
			String port = fileInfo.getPort();
			String sqlType = "";

			String appTypeStr = fileInfo.getStatus();
			// The original size is the saved file's length, while the record's size is still
			// fileInfo.getSize().
			String origFileSize =  Long.toString(messageBackupFile.length());
			String zipFileSize = "";

			BackupFile backupFile = new BackupFile(fileType, backupSetId, logicalName, sLastModified, 0, version, false, "400",
					0, fileSize, backupRoot, fileIndex, bufferSize, backupSetId2, description, url, login, password, host, port, sqlType,
					appTypeStr, origFileSize, zipFileSize);

			reporter.writeFile("Current", logicalName, backupFile, backupStream, event, resources);
		}
		catch (MSExMessageExpt mse)
		{
			// Restart the MAPI session and retry, up to three times in total.
			if (retryCount < 3)
			{
				// The retry is a recursive call: counts 0, 1 and 2 each allow a refresh, and the
				// next MSExMessageExpt is rethrown as a plain Exception, which processFileList
				// logs as an item error. This finally block runs after the recursive call returns
				// and cleans up the failed attempt.
				Logger.debug("Request Generator", "Restart MAPI Session");
				mapiManager.refreshSession();
				retryCount++;
				backupMapiMessage(fileInfo);
			}
			else
			{
				throw new Exception(mse.getMessage());
			}
		}
		finally
		{
			// Close objects
			if(fis != null)
			{
				fis.close();
			}
			if(backupStream != null)
			{
				backupStream.closeStream();
			}
			if(messageBackupFile != null && messageBackupFile.exists())
			{
				messageBackupFile.delete();
			}
		}
	}

	/**
	 * Writes a "T" record with an empty version and no stream through writeFileSimple. Errors are
	 * logged here, so they never reach the per-item catch in processFileList.
	 */
	private final void backupFolderEntry(BackupFileInfo fileInfo)
	{
		fileInfo.getOwner();

		String logicalName = fileInfo.getComment();
		long fileSize = fileInfo.getSize();
		long lastModified = fileInfo.getLength();

		try
		{
			String sLastModified = Long.toString(lastModified);
			String backupRoot = "Current";
			int fileIndex =-1;
			int bufferSize =-1;
			String backupSetId2 = backupSetId;
			String description = fileInfo.getDescription();
			String url = fileInfo.getUrl();
			String login = fileInfo.getUser();
			String password = fileInfo.getPassword();
			String host = fileInfo.getHost();
			String port = fileInfo.getPort();
			String sqlType = fileInfo.getType();

			String appTypeStr = fileInfo.getStatus();
			String origFileSize = Long.toString(fileSize);
			String zipFileSize = "";

			BackupFile backupFile = new BackupFile("T", backupSetId, logicalName, sLastModified, 0, "",
					false, "400", 0, fileSize, backupRoot, fileIndex, bufferSize, backupSetId2, description, url, login, password, host, port,
					sqlType, appTypeStr, origFileSize, zipFileSize);

			reporter.writeFileSimple("Current", logicalName, backupFile, event, resources);
		}
		catch(Exception e)
		{
			event.fireLogErrorEvent(e.getMessage());
		}
	}

	/**
	 * Set stop status.
	 *
	 * @param value the stop status value.
	 */
	public final void setStopStatus(String value)
	{
		stopStatus = value;
	}

	/**
	 * Attempt to enable restore privilege on Windows
	 */
	protected final void enableWindowsRestorePrivilege()
	{
		if(AppConfig.windows)
		{
			// Only on Windows; on every other platform the privilege step does nothing.
			new WindowsUtil().enableRestorePrivilege();
		}
	}

	/**
	 * Get a temporary file in the backup set directory
	 * <p>
	 * @param name <code>String</code> the file name of the temporary file
	 */
	public final File getTempFile(String name)
	{
		// For example, "report.doc" becomes "_report.doc" in the backup set directory, which is
		// created first if it is missing.
		name = "_" + name;
		File f = new File( backupSetContext.getBackupSetDir().getAbsolutePath() );
		if( !f.exists() )
		{
			Logger.debug( "RequestGenerator", "getTempFile mkdirs", f.getAbsolutePath() );
			f.mkdirs();
			Logger.debug( "RequestGenerator", "finish getTempFile mkdirs", f.getAbsolutePath() );
		}

		return new File( f, name );
	}

	/**
     * Sets the filelist to be processed.
	 *
     * @param fl The filelist.
     */
    public final void setFileList(ConfigItem fl)
    {
        // A ConfigItem is stored in the FileEntry field, replacing the list that initLocalBackup
        // will process.
        fileList = fl;
    }

	public final void processFileList(FileEntry fl)
	{
		BackupFileInfo item;
        Iterator iterator = fl.iterator();
        // The stopped flag is checked before each item, so a stop ends the walk after the current
        // item; recursive calls check it in the same way.
        while (iterator.hasNext() && !stopped)
        {
            item = (BackupFileInfo) iterator.next();

            // A valid entry is recorded, logged and counted, then its children are walked through
            // a recursive call on a ConfigItem built from the list's parent and the entry's
            // comment and length. The continue skips the per-item steps and the final increment.
            if (item.isValid())
			{
			    // The path is valid, but needs further divide
			    backupFolderEntry(item);
			    String logMessage = resources.formatMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(processedCount), Integer.toString(totalFiles), item.getComment());
				// MAPI sets log the display path from MAPINodes instead of the raw comment.
				if( "Microsoft Exchange Mail (MAPI)".equals( backupSetContext.getApplicationType() ) )
					logMessage = resources.formatMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(processedCount), Integer.toString(totalFiles), MAPINodes.getDisplayPath(item.getComment()));

				event.fireLogInfoEvent(logMessage);
				processedCount++;

				processFileList(new ConfigItem(fl.getParent(), item.getComment(), item.getLength()));
			    continue;
			}

			String filePath = item.getComment();

			boolean isRecursive = backupSetContext.isRecursive();
			// For example, a recursive set with a maximum file size of 100 sends an active
			// 150-byte item through the temp-file path; a 100-byte item goes to one of the direct
			// methods.
			boolean isGreaterThanMaxFileSize = (item.getSize() > backupSetContext.getMaxFileSize());

			boolean isStreamSeed = isRecursive && isGreaterThanMaxFileSize;

			// Process file to seed
			try
			{
				// First check if tempfile seed can be created
				if (isStreamSeed && item.isActive())
				{
					// The temp file comes from the set's checksum temp location, keyed by the file
					// path.
					String fileKey = FileUtil.getPathKey(filePath);
					File tmpFile = backupSetContext.getChecksumTempFile(fileKey);
					backupFileToTempStream(item, tmpFile);
					// The temp file is deleted only when backupFileToTempStream returns normally,
					// which includes an early return after a stop.
					tmpFile.delete();
				}
				else
				{
					// Each item is backed up by exactly one of these methods.
					if( "Microsoft Exchange Mail".equals( backupSetContext.getApplicationType() ) ) backupExchangeMail(item);
					else if( "Microsoft Exchange Mail (MAPI)".equals(backupSetContext.getApplicationType())) backupMapiMessage(item);
					else backupFile(item);
				}

				String logMessage = resources.formatMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(processedCount), Integer.toString(totalFiles), filePath);
				if( "Microsoft Exchange Mail (MAPI)".equals( backupSetContext.getApplicationType() ) )
					logMessage = resources.formatMessage("BS_LOCAL_PROCESSED_FILE", Integer.toString(processedCount), Integer.toString(totalFiles), MAPINodes.getDisplayPath(filePath, item.getPassword()));

				event.fireLogInfoEvent(logMessage);
				// We only will remove the source file if it is not stopped.
				if(!stopped) deleteSourceFile(item.getOwner(), processedCount, totalFiles);
			}
			catch(Exception ex)
			{
				// A failed item is logged with its number and error message, and the loop
				// continues with the next item.
				String logMessage = resources.formatErrorMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(processedCount), Integer.toString(totalFiles), filePath, ex.getMessage());
				if( "Microsoft Exchange Mail (MAPI)".equals( backupSetContext.getApplicationType() ) )
					logMessage = resources.formatErrorMessage("BS_LOCAL_PROCESSED_FILE_ERROR", Integer.toString(processedCount), Integer.toString(totalFiles), MAPINodes.getDisplayPath(filePath, item.getPassword()), ex.getMessage());

				event.fireLogErrorEvent(logMessage);
			}
			// Reached once for each non-folder item, whether it succeeded or failed, so numbering
			// continues past errors.
			processedCount++;
		}
	}


	// What its stop listener sets.

	static final String assignStopStatus(RequestGenerator2 generator, String status)
	{
		// Writes the given generator's private stop status for code outside this class and returns
		// the value written; getStopStatus returns it after run.
		generator.stopStatus = status;
		return status;
	}

	static final boolean assignStopped(RequestGenerator2 generator, boolean stopped)
	{
		// Writes the given generator's private stopped flag and returns it. Setting it to true
		// makes the loop and the per-file methods stop at their next check.
		generator.stopped = stopped;
		return stopped;
	}
}
