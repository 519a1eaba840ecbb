package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Downloads the full version of a file into fullFile and its deltas, oldest first, and merges the
 * deltas into deltaFile, which RestoreManager then applies to the full version.
 */
public class DeltaRestorer extends RestoreFileTask
{
	private ArrayList deltas;
	private ArrayList fulls;
	private File directory;
	private File deltaFile;
	private File fullFile;
	private String restoreJobId;
	private RestoreManager manager;
	private DeltaContext context;

	public DeltaRestorer(AppContext appContext, String backupserver, String username, String password, String path,
		ArrayList deltas, ArrayList fulls, File directory, File deltaFile, File fullFile, ProgressCallback progress,
		Dialog dialog, String restoreJobId, RestoreManager manager, DeltaContext context)
	{
		super(appContext, backupserver, username, password, path, progress, dialog);
		this.deltas = deltas;
		this.fulls = fulls;
		this.directory = directory;
		this.deltaFile = deltaFile;
		this.fullFile = fullFile;
		this.restoreJobId = restoreJobId;
		this.manager = manager;
		this.context = context;
	}

	/**
	 * The full version is fetched first, then each delta into _restoreDelta<i>.tmp under
	 * directory. fulls must not be empty, or get throws IndexOutOfBoundsException.
	 */
	public final void execute() throws CancelledException
	{
		// the deltas build on the last full version of the chain
		DeltaRecord full = (DeltaRecord) fulls.get(fulls.size() - 1);
		download(full, fullFile);

		// Sorted by DateComparator so the deltas reach the merge oldest first.
		Collections.sort(deltas, new DateComparator(manager));
		ArrayList files = new ArrayList();
		try
		{
			for (int i = 0; i < deltas.size(); i++)
			{
				File file = new File(directory, "_restoreDelta" + i + ".tmp");
				files.add(file);
				download((DeltaRecord) deltas.get(i), file);
			}
			// Any old delta file is removed first, since renameTo may fail onto an existing file
			// on some platforms.
			deltaFile.delete();
			// A single delta needs no merging and is simply moved into place.
			if (files.size() == 1)
			{
				((File) files.get(0)).renameTo(deltaFile);
			}
			else
			{
				new MergeDeltaFileWriter(context, files, deltaFile).process();
			}
		}
		catch (Exception e)
		{
			// Checked exceptions from the download or merge pass on unchanged, without wrapping,
			// although execute declares only CancelledException.
			throw DeltaRestorer.<RuntimeException>rethrow(e);
		}
		finally
		{
			// Runs on success and failure alike. After a rename the single temp file is already
			// gone, so its delete does nothing.
			for (int i = 0; i < files.size(); i++)
			{
				((File) files.get(i)).delete();
			}
		}
	}

	private final void download(DeltaRecord record, File file)
	{
		restoreFile(restoreJobId, record.getTimestamp(), record.getDeltaLabel(), record.getFilePath(), record.getFileType(),
			file, record.getDate(), record.getFileHash(), "", manager);
	}

	/** Rethrows the given throwable without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so any Throwable is thrown as is; the RuntimeException return
		// type only lets callers write "throw".
		throw (T) thrown;
	}
}
