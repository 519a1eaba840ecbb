/*
 * Walks a backup set's folder under its destination directory and records it as a tree of
 * ConfigItem nodes in a RecordStore. buildTree scans the folder with a BackupFileTracker, stores
 * its absolute path as rootPath, and recurses through addPath. Files go to addFile, which writes a
 * FileItem2 named by its path relative to rootPath. Each subdirectory becomes a new node that is
 * handed to its parent before its own contents are added. Warnings go to the BackupSetEvent as
 * both local and server log events, and the aborted flag is checked at each step so the walk can
 * stop early.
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

public class FileTreeBuilder2 extends ConfigItem {
	private static ObcRes res = AppContext.getResources();

	private BackupFileTracker scanner = new BackupFileTracker();

	private AppContext context;

	private String rootPath;

	public FileTreeBuilder2(RecordStore parent, AppContext context) {
		this(parent, "", context);
	}

	public FileTreeBuilder2(RecordStore parent, String path, AppContext context) {
		super(parent, path);
		this.context = context;
	}

	public final FileTreeBuilder2 buildTree(BackupSet backupSet, BackupSetEvent event, long startTime) throws IOException {
		this.aborted = false;
		event.addListener(this.listener);
		try {
			// The returned tree is this new "ROOT" node in the same parent store, not this
			// builder.
			FileTreeBuilder2 root = new FileTreeBuilder2(getParent(), "ROOT", this.context);
			File backupDir = new File(backupSet.getDestinationDir(), backupSet.getBackupSetId());
			// The scan comes before the walk. listEntries and getEntry below query the same
			// tracker with the same start time.
			this.scanner.scan(backupDir, startTime, true);
			// rootPath must be set before addPath runs. Relative names are
			// substring(rootPath.length()+1): for root "/d/set" and file "/d/set/a/b.txt" this
			// gives "a/b.txt", where the +1 skips the separator.
			this.rootPath = backupDir.getAbsolutePath();
			addPath(backupDir, root, backupSet, event, startTime);
			return root;
		} catch (Exception e) {
			throw e;
		} finally {
			event.removeListener(this.listener);
		}
	}

	private final void addPath(File entry, FileEntry parent, BackupSet backupSet, BackupSetEvent event, long startTime) throws IOException {
		if (this.aborted)
			return;
		String entryPath = entry.getAbsolutePath();

		// A missing entry is only logged as BS_FILE_DOES_NOT_EXIST and skipped, so the build goes
		// on.
		if (!entry.exists()) {
			String message = res.format("BS_FILE_DOES_NOT_EXIST", entryPath);
			event.fireLogWarnEvent(message);
			event.fireLogServerWarnEvent(message);
			return;
		}
		if (entry.isFile()) {
			addFile(entry, parent, backupSet, event);
		} else if (entry.isDirectory()) {
			// An unreadable directory is logged as access denied and skipped together with
			// everything under it.
			if (!entry.canRead()) {
				String message = res.format("BS_ACCESS_DENIED", entry.getAbsolutePath());
				event.fireLogWarnEvent(message);
				event.fireLogServerWarnEvent(message);
				return;
			}
			Collection entries = this.scanner.listEntries(entry, startTime);
			for (Iterator y = entries.iterator(); y.hasNext();) {
				BackupFileEntry child = (BackupFileEntry) y.next();
				File file = child.getFile();

				// Files in a directory are added to that directory's node, which is the parent
				// passed into this call.
				if (file.isFile()) {
					addPath(file, parent, backupSet, event, startTime);
				} else if (file.isDirectory()) {
					// The directory node is named by its normalized path relative to rootPath, not
					// by its bare name.
					String dirname=file.getAbsolutePath().substring(this.rootPath.length()+1);
					dirname = normalizePath(dirname);
					FileTreeBuilder2 dir = new FileTreeBuilder2(getParent(), dirname, this.context);
					// The new node goes to parent.copyFrom before the recursive call fills it.
					parent.copyFrom(dir);
					addPath(file, dir, backupSet, event, startTime);
				}
			}
		}
	}

	private final void addFile(File file, FileEntry parent, BackupSet backupSet, BackupSetEvent event) throws IOException {
		if (this.aborted)
			return;
		String filename = file.getAbsolutePath();
		BackupFileEntry entry = this.scanner.getEntry(filename);
		// The tracker's path replaces the absolute path, and the relative item name is cut from
		// it.
		filename = entry.getPath();
		// A non-file is only logged here and not returned early, so the readability check below
		// still runs.
		if (!file.exists() || !file.isFile()) {
			event.fireLogWarnEvent("File expected");
		}
		if (!file.canRead()) {
			event.fireLogWarnEvent(res.format("BS_ACCESS_DENIED", filename));
			event.fireLogServerWarnEvent(res.format("BS_ACCESS_DENIED", filename));
			return;
		}
		// ".nsf" files, matched case-insensitively, are added only when the profile enables Lotus
		// Notes. All other files are added regardless. A skipped ".nsf" file is logged by its
		// relative name.
		if ((this.context.getProfile().isLotusNotesEnabled()) || (!filename.toLowerCase().endsWith(".nsf"))) {
			String item = filename.substring(this.rootPath.length()+1);
			item = normalizePath(item);
			parent.writeTo(new FileItem2(file, item));
		} else {
			String item = filename.substring(this.rootPath.length()+1);
			item = normalizePath(item);
			event.fireLogWarnEvent(res.format("BS_LOTUS_NOTES_NOT_ENABLED", item));
			event.fireLogServerWarnEvent(res.format("BS_LOTUS_NOTES_NOT_ENABLED", item));
			return;
		}
	}

	/**
	 * The store's step under the name the Lotus Notes upload uses (the seed job's open is
	 * ConfigItem's): opened empty for the scan.
	 */
	public final void init() throws EOFException {
		load();
	}
}
