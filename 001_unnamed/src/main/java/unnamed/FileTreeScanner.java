/*
 * Builds a record-store tree of the local files under the backup set's folder in the destination
 * directory. buildFileTree creates a ROOT node, prepares the tracker with the cutoff time, and
 * walks the folder recursively. Each directory gets its own node, named by its path relative to
 * the root and linked into its parent. Files become entries written into the node of their
 * directory. Unreadable files, missing directories, and .nsf files when report sending is off are
 * skipped, each with a warning to both the local and the server log. The walk stops at the next
 * check once aborted is set.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import static unnamed.FileUtil.normalizePath;

public class FileTreeScanner extends ConfigItem
{
	private static ObcRes res = AppContext.getObcRes();
	private BackupFileTracker fileUtil = new BackupFileTracker();
	private String rootPath;
	private AppContext context;

	public FileTreeScanner(RecordStore recordStore, AppContext context)
	{
		this(recordStore, "", context);
	}

	public FileTreeScanner(RecordStore recordStore, String name, AppContext context)
	{
		super(recordStore, name);
		this.context = context;
	}

	public final FileTreeScanner buildFileTree(BackupSet backupSet, BackupSetEvent event, long cutoff)
		throws IOException
	{
		// aborted is cleared at the start of each build. The listener stays attached only while
		// the scan runs.
		aborted = false;
		event.addListener(listener);

		try
		{
			FileTreeScanner filetree = new FileTreeScanner(getParent(), "ROOT", context);
			File file = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());

			// The tracker is prepared with the same cutoff that listEntries later uses to choose
			// each directory's children.
			fileUtil.prepare(file, cutoff, true);
			rootPath = file.getAbsolutePath();
			scanDirectory(file, filetree, backupSet, event, cutoff);

			return filetree;
		}
		catch (Exception exception)
		{
			throw exception;
		}
		finally
		{
			event.removeListener(listener);
		}
	}

	private final void scanDirectory(File file, FileEntry parent, BackupSet backupSet,
										  BackupSetEvent event, long cutoff)
		throws IOException
	{
		if (aborted)
		{
			return;
		}

		String absolutPath = file.getAbsolutePath();

		if (!file.canRead())
		{
			String message = res.getMessage("BS_ACCESS_DENIED", file.getAbsolutePath());
			event.fireLogWarnEvent(message);
			event.fireLogServerWarnEvent(message);
			return;
		}

		if (file.isFile())
		{
			addFileEntry(file, parent, backupSet, event);
		}
		else
		{
			if (file.isDirectory())
			{
				if (!file.exists())
				{
					String message2 = res.getMessage("BS_FILE_DOES_NOT_EXIST", absolutPath);
					event.fireLogWarnEvent(message2);
					event.fireLogServerWarnEvent(message2);
					return;
				}

				// The tracker supplies the children, each wrapped in a BackupFileEntry. A child
				// that is neither a file nor a directory is skipped.
				Collection list = (Collection) fileUtil.listEntries(file, cutoff);
				Iterator iterator = list.iterator();

				do
				{
					if (!iterator.hasNext())
					{
						break;
					}

					BackupFileEntry backupfileentry = (BackupFileEntry) iterator.next();
					File file2 = backupfileentry.getFile();

					if (file2.isFile())
					{
						// A file in this directory is written into the current node (parent), not
						// into a new one.
						scanDirectory(file2, parent, backupSet, event, cutoff);
					}
					else
					{
						if (file2.isDirectory())
						{
							// The root prefix and its separator are stripped off. For example,
							// with rootPath "/d/set" and child "/d/set/a/b", the result is "a/b"
							// before normalizePath is applied.
							String subDirPath = normalizePath(
								file2.getAbsolutePath().substring(rootPath.length() + 1));

							FileTreeScanner fileTreeScanner = new FileTreeScanner(getParent(),
								subDirPath, context);
							parent.copyFrom(fileTreeScanner);

							scanDirectory(file2, fileTreeScanner, backupSet, event, cutoff);
						}
					}
				}
				while (true);
			}
		}
	}

	private final void addFileEntry(File file, FileEntry parent, BackupSet backupSet,
										 BackupSetEvent event)
		throws IOException
	{
		if (aborted)
		{
			return;
		}

		String absolutPath = file.getAbsolutePath();
		// The reported and stored path comes from the tracker's entry for the file, not from the
		// File itself.
		String largeFilePath = fileUtil.getEntry(absolutPath).getPath();

		if (!file.exists() || !file.isFile())
		{
			// This only logs a warning. The readability check below still decides whether the file
			// is skipped.
			event.fireLogWarnEvent("File expected");
		}

		if (!file.canRead())
		{
			event.fireLogWarnEvent(res.getMessage("BS_ACCESS_DENIED", largeFilePath));
			event.fireLogServerWarnEvent(res.getMessage("BS_ACCESS_DENIED", largeFilePath));
			return;
		}

		// .nsf files are left out, with a warning, unless the profile's send-report flag is on.
		if (!context.getProfile().isSendReport() && largeFilePath.toLowerCase().endsWith(".nsf"))
		{
			String subDirPath = normalizePath(largeFilePath.substring(rootPath.length() + 1));
			event.fireLogWarnEvent(res.getMessage("BS_LOTUS_DOMINO_NOT_ENABLED", subDirPath));
			event.fireLogServerWarnEvent(res.getMessage("BS_LOTUS_DOMINO_NOT_ENABLED", subDirPath));
			return;
		}

		String subDirPath = normalizePath(largeFilePath.substring(rootPath.length() + 1));
		FileItem2 localfileentry = new FileItem2(file, subDirPath);
		parent.writeTo(localfileentry);
	}

	/**
	 * The store's steps under the names the Lotus Domino job uses: opened empty for the scan,
	 * written when the scan is compared, given up at the end.
	 */
	public final void initStore() throws EOFException
	{
		load();
	}

	public final void closeStore()
	{
		finish();
	}

	public final void deleteStore()
	{
		release();
	}
}
