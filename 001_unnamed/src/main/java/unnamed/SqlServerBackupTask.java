/*
 * Backup task for database instances, run on a worker thread. run acquires a BackupMonitor and
 * logs the start. If the backup set selects any paths or filters, it then starts a watch thread,
 * reports the start to the server, runs the pre-commands and backs up each selected database of
 * matching instances into the destination folder. Post-commands run even when that backup fails.
 * The cancelled and completed flags and the Pauser are exposed through static accessors. Whatever
 * happens, run removes its log listener and releases the monitor.
 */
package unnamed;

import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLInstance;
import com.ixdaria.afc.microsoft.SQLServerExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SQLServerMgr;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.Iterator;

public class SqlServerBackupTask extends BackupTask2
{
	private AppContext context;
	private EventListener listener;
	private Thread backupThread;
	private BackupMonitor helper;
	private BackupSetEvent event;
	private ObcRes messages;
	private BackupSet selection;
	private SqlServerBackupManager sqlConnector;
	private Pauser lock;
	private File backupDir;
	private String timestamp;
	private String backupPath;
	/**
	 * Set once the database backups and the post-commands have returned normally. It is read
	 * through isCompleted and isFinished.
	 */
	private boolean completed;
	/**
	 * Checked before the server notice and before each database. runBackup resets it to false, and
	 * setCancelled changes it from outside.
	 */
	private boolean cancelled;

	// supplies the value sent with the log start request
	private Counter keyHolder;
	/**
	 * Backup time in milliseconds, passed to every database backup. It comes from the parsed
	 * timestamp, or from the construction time when parsing yields null.
	 */
	private long timeMillis;

	public SqlServerBackupTask(AppContext context, String aSetId, String timestamp, String runfile, BackupSetEvent event) 
	throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary
	{
		super(event);
		this.listener = new ServerLogListener2(this);
		this.messages = AppContext.getResources();
		this.cancelled = false;
		this.completed = false;
		this.lock = new Pauser();
		this.keyHolder = new Counter();
		// The watch thread is only created here. runBackup starts it once it finds something to
		// back up.
		this.backupThread = new InterruptWatcher3(this);
		this.context = context;
		final Profile2 bsetMgr = context.getSession();
		selection = bsetMgr.findBackupSet(aSetId);
		this.event = event;
		backupPath = runfile;
		this.timestamp = timestamp;
		// The timestamp is expected as year, month, day, hour, minute and second joined by
		// hyphens.
		final Date newDate = DateUtil.parseDate(timestamp, "yyyy-MM-dd-HH-mm-ss");
		timeMillis = (newDate == null) ? System.currentTimeMillis() : newDate.getTime();
		event.addListener(listener);
		sqlConnector = new SqlServerBackupManager(event);
		backupDir = getTempFile(context, selection, timestamp);
	}

	/**
	 *
	 * <li> prepare the session.
	 * <li> run the backup.
	 * <li> client backup application monitoring.
	 * <li> clean up the session.
	 *
	 */
	public final void run()
	{
		prepareBackup();
		try
		{
			runBackup();
		}
		catch (Exception e)
		{
			event.fireLogErrorEvent(e);
		}
		finally
		{
			event.removeListener(listener);
			cleanupBackup();
		}
	}

	private final void runBackup() throws InterruptedException
	{
		cancelled = false;
		enableBackupPrivilegeIfNeeded(selection);
		// The current thread does the rest of the backup at minimum priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try
		{
			final String hostName = AppConfig.osDescription + " (" + AppConfig.getLocalHostName() + ")";
			final String logMessage = messages.formatMessage("BS_START", hostName, BackupPaths.backupSetDir);
			event.fireLogInfoEvent(logMessage);
			event.fireLogServerInfoEvent(logMessage);

			// A set with neither selected paths nor filters only logs a warning. The watch thread
			// never starts and completed stays false.
			if (!selection.getSelectedPaths().isEmpty() || !selection.getFilters().isEmpty())
			{
				backupThread.start();
				Thread.sleep(500); // give the backup thread time to start
				// A failed log start is reported as an event, not thrown, so the pre-commands and
				// the database backups still run afterwards.
				notifyServerStart();
				runPreCommands(selection.getHistoryList());
				// run post command after backup job completed
				try
				{
					backupDatabases();
				}
				finally
				{
					runPostCommands(selection.getTempList());
				}
				// A cancellation inside backupDatabases returns normally, so completed is still
				// set. An exception from the pre-commands or post-commands leaves it false.
				completed = true;
			}
			else
			{
				event.fireLogWarnEvent(messages.getMessage("NO_FILE_SELECTED_BACKUP"));
			}
		}
		finally
		{
			// pause is called on the Pauser on every exit path, including the no-selection case.
			lock.pause();
		}
	}

	// Backs up the selected databases of the selected instances
	private final void backupDatabases()
	{
		try
		{
			final String userName = selection.getUserName();
			final String password = selection.getPassword();
			final String remoteDestDir = selection.getDestinationDir()
			+ File.separator + selection.getBackupSetId();
			final File localDestDir = new File(remoteDestDir);
			final ArrayList aList = selection.getSelectedPaths();
			final ArrayList notFoundList = new ArrayList();

			// notFoundList starts as a copy of every selected path. Each database that is backed
			// up removes its entry, so the entries left over are reported as missing at the end.
			for (int i = 0; i < aList.size(); i++)
			{
				notFoundList.add((String) aList.get(i));
			}

			if (localDestDir.exists())
			{
				// Only the direct children of an existing destination folder are deleted.
				// File.delete fails on a non-empty subfolder, and such folders are left for
				// moveFilesToHostFolder.
				final String[] lists = localDestDir.list();
				for (int j = 0; j < lists.length; j++)
				{
					final File list_j = new File(localDestDir, lists[j]);
					if (list_j.exists())
					{
						list_j.delete();
					}
				}
			}
			else
			{
				localDestDir.mkdirs();
			}
			
			moveFilesToHostFolder(localDestDir, event);

			// ensureLocalInstance adds an instance named by the set's host address when no listed
			// instance name contains it, so the host is always visited.
			final Collection instances = ensureLocalInstance(sqlConnector.listInstances(userName, password));
			for (final Iterator it = instances.iterator(); it.hasNext(); )
			{
				final SQLServerMgr$SQLInstance sqlInstance = (SQLServerMgr$SQLInstance) it.next();
				final String instancename = sqlInstance.getInstanceName();
				// Instance and database paths are a fixed root folder name, then the instance
				// name, then the database name, joined by File.separator. Selection checks compare
				// against these strings.
				final String instacePath = "Microsoft SQL Server" + File.separator + instancename;
				if (selection.isSelectedPath(instacePath) || selection.isPartialPath(instacePath))
				{
					final String hostName = selection.getHostAddress();
					// Only instances whose path contains the set's host address are backed up.
					if (instacePath.indexOf(hostName) != -1)
					{
						try 
						{
							final Collection databases = sqlConnector.getDatabases(userName, password, instancename);

							for (final Iterator it2 = databases.iterator(); it2.hasNext(); )
							{
								// Cancellation is checked before each database. A cancel skips the
								// remaining databases and instances and also skips the
								// missing-path warnings.
								if (cancelled)
								{
									return;
								}
								Object obj = it2.next();
								if (!(obj instanceof SQLServerMgr$SQLDataBase))
								{
									continue;
								}
								final SQLServerMgr$SQLDataBase sdb = (SQLServerMgr$SQLDataBase) obj;

								final String dbname = sdb.getDataBaseName();
								final String dbPath = "Microsoft SQL Server" + File.separator + instancename + File.separator + dbname;
								// A database is backed up only when isSelectedPath holds for its
								// own path, even if its instance matched.
								if (!selection.isSelectedPath(dbPath))
								{
									continue;
								}
								removeProcessedPath(dbPath, notFoundList);
								sqlConnector.backupDatabase(userName, password, instancename, dbname, remoteDestDir, backupPath, timeMillis);
							}
						}
						catch (Exception ex_) 
						{
							// A failure in one instance is logged, and the loop moves on to the
							// next instance.
							event.fireLogErrorEvent(ex_.getMessage());
						}
					}
				}
			}

			for (int i = 0; i < notFoundList.size(); i++)
			{
				final String temp1 = (String) notFoundList.get(i);
				event.fireLogWarnEvent(messages.formatMessage("BS_FILE_DOES_NOT_EXIST", temp1));
			}
		}
		catch (final Throwable t)
		{
			event.fireLogErrorEvent(t.getMessage());
		}
	}

	private final void notifyServerStart()
	{
		if (cancelled)
		{
			return;
		}

		try
		{
			final PropertyConfigFile archiveLog = context.getServerConfig();
			final String userName = archiveLog.getId();
			final String userPassword = archiveLog.getPassword();
			// The request carries the server account id and password from the server config, the
			// set id, the run timestamp and the next counter value.
			final LogStartBackupRequest backupRequest =
				new LogStartBackupRequest(
					userName,
					userPassword,
					selection.getBackupSetId(),
					timestamp,
					keyHolder.nextValue(),
					context);
			final InputStream replyStream = backupRequest.openStream();
			final BufferedReader reply = new BufferedReader(new InputStreamReader(replyStream));
			// Only the first reply line is read. Anything other than the exact OK reply, including
			// an empty stream that gives null, is treated as a rejection.
			final String resStr = reply.readLine();

			if ("<Reply><OK/></Reply>".equals(resStr))
			{
				// server accepted the log start
			}
			else
			{
				throw new Exception(resStr);
			}
		}
		catch (Exception ex)
		{
			final String desc = messages.formatMessage("BS_LOG_START_ERROR", ex.getMessage());
			// A rejection or a failed request is reported as an interruption by the system, with
			// the reply or error text inside the message.
			event.fireInterruptedBySystemEvent(desc);
		}
	}

	private final void prepareBackup()
	{
		// run calls this before its try block, so an exception here leaves run without the finally
		// cleanup.
		helper = new BackupMonitor(selection.getBackupSetId(), timestamp, context);
		helper.acquire();
	}

	private final void cleanupBackup()
	{
		if (helper != null)
		{
			helper.release();
		}
	}

	/**
	 * Moves every entry of the destination folder whose name is not exactly the upper-cased local
	 * host name into host/(local)/name beneath that folder. An entry that cannot be renamed is
	 * removed instead. For example, with host pc1 the entry db.bak becomes PC1/(local)/db.bak.
	 */
	private final void moveFilesToHostFolder(final File localDestDir, BackupSetEvent event)
	{
		String hostName;
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
			hostName = hostName.toUpperCase();
			final File[] files = localDestDir.listFiles();
			for (int i=0; files != null && i<files.length; i++)
			{
				String tf = files[i].getName();
				if (!tf.equals(hostName))
				{
					final File targetFile = new File(localDestDir,
						hostName + File.separator +
						"(local)" + File.separator +
						tf);
					if (!targetFile.getParentFile().exists())
					{
						targetFile.getParentFile().mkdirs();
					}
					if (!files[i].renameTo(targetFile))
					{
						FileUtil.removeFile(files[i]);
					}
				}
			} //END: renaming loop.
			return;
		}
		catch (UnknownHostException ex)
		{
			// If the local host name cannot be resolved, nothing is moved and the error is logged.
			event.fireLogErrorEvent(ex.getMessage());
		}
	}

	/**
	 * Works on the caller's collection and returns it. For host SRV, the instance list SRV\A is
	 * returned unchanged, while a list holding only OTHER gets an SRV instance appended.
	 */
	public final Collection ensureLocalInstance(final Collection aVec)
	{
		final String selectedHost = selection.getHostAddress();
		for (final Iterator rItr = aVec.iterator(); rItr.hasNext(); )
		{
			final SQLServerMgr$SQLInstance si_ = (SQLServerMgr$SQLInstance) rItr.next();
			final String tt = si_.getInstanceName();
			if (tt.indexOf(selectedHost) != -1)
			{
				return aVec;
			}
		}
		aVec.add(new SQLServerMgr$SQLInstance(selectedHost, true));
		return aVec;
	}

	/**
	 * Removes from the list the first entry that is the given path or one of its parent paths.
	 * @param ipath the path to be searched in "todolst".
	 * @param todolst the paths which were not processed yet.
	 */
	public final void removeProcessedPath(final String ipath, final ArrayList todolst)
	{
		String str = "";
		for(int oi = 0; oi < todolst.size(); oi++)
		{
			String jstr = (String) todolst.get(oi);
			// An entry qualifies only when it is a prefix of the path (case-insensitive on
			// Windows) and no longer than it. For path root/inst/db, the entry root/inst is found
			// by walking up the parents and is removed. The entry root/in is also a prefix, but no
			// parent equals it, so it stays.
			if(startsWithPath(ipath, jstr) && ipath.length() >= jstr.length() && str.length() < jstr.length())
			{
				// walk up the parents of the path looking for the entry
				for(String tstr = ipath; tstr != null; tstr = FileUtil.getParentPath(tstr))
				{
					if(AppConfig.isWindows)
					{
						if(tstr.equalsIgnoreCase(jstr))
						{
							str = jstr;
							todolst.remove(oi);
							return;
						}
					}
					else if(tstr.equals(jstr))
					{
						str = jstr;
						todolst.remove(oi);
						return;
					}
				}
			}
		}
	}

	/**
	 * Prefix test of jstr against pstr, one character at a time. Off Windows, any differing
	 * character fails. On Windows, two characters may differ only if they are the same ASCII
	 * letter in different case, because lower case is upper case plus 32. So Root/Inst is a prefix
	 * of root/inst/db on Windows only.
	 */
	private final boolean startsWithPath(String pstr, String jstr)
	{
		if(pstr == null || jstr == null || jstr.length() > pstr.length())
			return false;

		final int pslen = pstr.length(), jslen = jstr.length();
		final char[] jch = jstr.toCharArray();
		final char[] pch = pstr.toCharArray();
		for(int i = 0, j = pslen, jlen = jslen; i < j && i < jlen; i++)
		{
			char jcha = jch[i], pcha = pch[i];
			if(jcha != pcha)
			{
				if(!AppConfig.isWindows)
					return false;

				// on Windows letters differing only in case still match
				if(!(jcha + 32 == pcha && 'A' <= jcha && jcha <= 'Z'
					&& 'a' <= pcha && pcha <= 'z'
					|| pcha + 32 == jcha && 'A' <= pcha && pcha <= 'Z'
					&& 'a' <= jcha && jcha <= 'z'))
				{
					return false;
				}
			}
		}
		return true;
	}

	static final BackupSet getSelection(SqlServerBackupTask task)
	{
		return task.selection;
	}

	static final BackupSetEvent getEvent(SqlServerBackupTask task)
	{
		return task.event;
	}

	// The names the watch thread gives the accessors here.

	static final BackupSet accessSettings(SqlServerBackupTask task)
	{
		return task.selection;
	}

	static final BackupSetEvent accessEventSource(SqlServerBackupTask task)
	{
		return task.event;
	}

	static final Pauser accessLock(SqlServerBackupTask task)
	{
		return task.lock;
	}

	/**
	 * isStopped and isCancelled read the same flag, as do isFinished and isCompleted. Each pair
	 * differs only in name.
	 */
	static final boolean isStopped(SqlServerBackupTask task)
	{
		return task.cancelled;
	}

	static final boolean isFinished(SqlServerBackupTask task)
	{
		return task.completed;
	}

	static final boolean isCancelled(SqlServerBackupTask task)
	{
		return task.cancelled;
	}

	static final Pauser getLock(SqlServerBackupTask task)
	{
		return task.lock;
	}

	static final boolean isCompleted(SqlServerBackupTask task)
	{
		return task.completed;
	}

	static final BackupMonitor getHelper(SqlServerBackupTask task)
	{
		return task.helper;
	}

	static final File getBackupDir(SqlServerBackupTask task)
	{
		return task.backupDir;
	}

	static final AppContext getContext(SqlServerBackupTask task)
	{
		return task.context;
	}

	static final String getTimestamp(SqlServerBackupTask task)
	{
		return task.timestamp;
	}

	/**
	 * Stores the flag and returns the value passed in. Setting true stops backupDatabases before
	 * its next database and makes notifyServerStart skip.
	 */
	static final boolean setCancelled(SqlServerBackupTask task, boolean cancelled)
	{
		task.cancelled = cancelled;
		return cancelled;
	}
}
