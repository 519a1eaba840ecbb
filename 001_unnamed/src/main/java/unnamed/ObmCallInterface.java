package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the command-line tools share: the default setting home, loading the user's profile into
 * the context, preparing a backup set's folders and naming a backup job.
 */
public class ObmCallInterface
{
	/**
	 * The setting home a tool uses when none is given: .obm under the user's home, whatever the
	 * OBM home.
	 */
	public static final String getDefaultSettingHome(String obmHome)
	{
		return AppContext.getDefaultDataDir();
	}

	public static final String defaultSettingHome(String obmHome)
	{
		return getDefaultSettingHome(obmHome);
	}

	/**
	 * Loads the profile (config/Profile.sys under the setting home) into the context, so that its
	 * backup sets can be found. With no Profile.sys the profile has no backup sets.
	 */
	public static final void refreshContext(AppContext context) throws IOException
	{
		File file = context.getProfileSysFile();
		if (!file.exists())
		{
			// A missing file gives an empty profile, so callers get no error.
			context.setSession(new Profile2(context));
			return;
		}
		InputStream in = new FileInputStream(file);
		try
		{
			// The stream is closed even when the profile fails to load, and the error still
			// reaches the caller.
			context.setSession(new Profile2(context, in));
		}
		finally
		{
			in.close();
		}
	}

	public static final void initialize(AppContext context) throws IOException
	{
		refreshContext(context);
	}

	public static final void initContext(AppContext context) throws IOException
	{
		refreshContext(context);
	}

	public static final void prepareJobContext(AppContext context) throws IOException
	{
		refreshContext(context);
	}

	/**
	 * Makes the folders a run of the set works in, as BackupTask2.createDirectories does for
	 * every set of the profile.
	 */
	public static final void initBackupSet(BackupSet set)
	{
		set.getIpcDir().mkdirs();
		// Only recursive sets need the checksum temp file's folder; the file itself is not made
		// here.
		if (set.isRecursive())
		{
			set.getChecksumTempFile("").getParentFile().mkdirs();
		}
		set.getBackupSetDir().mkdirs();
		// The local copy folders are made only when local copy is on.
		if (set.getTransferSettings().isLocalCopyEnabled())
		{
			set.getConfigLocalCopyDir().mkdirs();
			set.getTmpLocalCopyDir().mkdirs();
		}
	}

	public static final void prepareBackupSet(BackupSet set)
	{
		initBackupSet(set);
	}

	/**
	 * A new job's name: the time it starts, e.g. "2024-03-07-09-05-00".
	 */
	public static final String generateJobId()
	{
		// Fields are zero-padded, so names sort as text in time order. Resolution is one second,
		// so two jobs started in the same second share a name.
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
	}

	/**
	 * The job a test upload (UploadTestData) sends its blocks under: a new one.
	 */
	public static final String getUploadSettings()
	{
		return generateJobId();
	}
}
