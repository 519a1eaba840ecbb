package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Applies received log files in order of their sequence numbers and deletes each one after it is
 * applied. onNewLogFile sets the directory and sequence range that run works through.
 */
public class LogFileRedoThread implements Runnable, RpsProtocol
{
	private boolean finished = false;
	private PausableTimer sleeper = new PausableTimer();
	private String logDir = "";
	private short currentSeq = 0;
	private boolean stopRequested = false;
	private RpsLogger logger;
	private AbstractSettings context;
	private String error = "";
	private short lastSeq = 0;
	private boolean fileDeleted = false;
	private volatile boolean applying = false;
	
	public LogFileRedoThread(AbstractSettings context, RpsLogger logger)
	{
		this.logger = logger;
		this.context = context;
		if (DEBUG)
		{
			logger.logDebug("Starting LogFileRedoThread");
		}
	}
	public final void run()
	{
		try
		{
			RedoManager redoManager = null;
			if (DEBUG)
			{
				logger.logInfo("[LogFileRedoThread]Started");
				logger.logDebug("[LogFileRedoThread] "
					+ "First file seq to redo is: 0x"
					+ Integer.toHexString(currentSeq));
			}
			stopRequested = false;
			while (!stopRequested)
			{
				// Wait until a log directory is set
				while (logDir.equals("") && !stopRequested)
				{
					sleeper.resume();
					sleeper.sleep(60 * 1000L);
				}
				File redoFile = new File(logDir, LogWriter.formatLogFileName(currentSeq));
				// Test for the availability of the queue head file
				if (!(redoFile.exists() && hasContiguousFiles()) && !stopRequested)
				{
					// Wait for the queue head file to arrive
					if (DEBUG)
					{
						logger.logDebug("log file " + redoFile.getAbsolutePath()
							+ " is not received yet. Sleeping...");
					}
					sleeper.resume();
					sleeper.sleep(60 * 1000L);
				}
				/*
				 * Apply the available log files in sequence,
				 * deleting each one afterwards.
				 */
				while (!logDir.equals("") && redoFile.exists() 
				&& hasContiguousFiles() && !stopRequested)
				{
					try
					{
						if (DEBUG)
						{
							logger.logDebug("Start redo log file "
								+ redoFile.getAbsolutePath());
						}
						if (redoManager == null)
						{
							redoManager = new TextLookup(this);
							if (DEBUG)
							{
								logger.logDebug("redo manager is created.");
							}
						}
						// Cleared before each file and set again in finally; clearLogFiles waits
						// on this flag before it deletes files.
						fileDeleted = false;
						applying = true;
						redoManager.redoLogFile(redoFile);
						if (DEBUG)
						{
							logger.logDebug("Finish redo log file"
								+ redoFile.getAbsolutePath());
						}
					}
					catch (IOException ex)
					{
						String msg = "[RequestHandler.newFile] " 
						+ "Error applying log file '" 
						+ redoFile.getPath() + "'."
						+ " Error='" 
						+ ex.getMessage() + "'";
						logger.logError(msg);
						if(DEBUG)
						{
							ex.printStackTrace();
						}
						//There was an IO error, log file is hosed.
						File logFiles[] = LogWriter.listLogFiles(logDir);
						for (int i = 0; i < logFiles.length; i++) 
						{
							logFiles[i].delete();
						}
						logDir = ""; // stop the logfile redo over all the log files in the log dir
						currentSeq = 0;
						lastSeq = 0;
						setError(ex.getMessage());
						break;
					}
					finally
					{
						applying = false;
						// The file is deleted whether or not the apply succeeded.
						if (redoFile.exists())
						{
							fileDeleted = true;
							/*
							 * Remove log file after applying.
							 */
							boolean deleteSuccess = redoFile.delete();
							if (DEBUG)
							{
								logger.logDebug(
										"Removing log file" + redoFile.getAbsolutePath() + "...");
								if (deleteSuccess)
								{
									logger.logDebug("Successfully removed log file"
										+ redoFile.getAbsolutePath());
								}
								else
								{
									logger.logDebug("Failed to remove log file"
										+ redoFile.getAbsolutePath());
								}
							}
						}
						// Set the next file to redo
						currentSeq = LogWriter.nextSequence(currentSeq);
						redoFile = new File(logDir, LogWriter.formatLogFileName(currentSeq));
						if (DEBUG)
						{
							logger.logDebug("Next log file = "
								+ redoFile.getAbsolutePath());
						}
						// Close the redo manager once no further log file can be applied
						if (redoManager != null &&
							(logDir.equals("") || !redoFile.exists() || !hasContiguousFiles()
							|| stopRequested))
						{
							redoManager.closeAll();
							redoManager = null;
							if (DEBUG)
							{
								logger.logDebug("redo manager is closed.");
							}
						}
					}
				}
			}
			if (DEBUG)
			{	
				logger.logInfo("[LogFileRedoThread]Ended");
			}
		}
		catch (Exception e)
		{
			logger.logDebug("[LogFileRedoThread] "
				+ "Exception: " + e.getMessage());
		}
		finally
		{
			finished = true;
		}
	}

	/**
	 * Requests the thread to stop and blocks until
	 * it has finished.
	 */
	public final void stopAndWait()
	{
		if (DEBUG)
		{
			logger.logDebug("LogFileRedoThread is interrupted.");
		}
		stopRequested = true;
		sleeper.pause();
		// Polls every 200 ms; blocks for good if run was never started, because finished is set
		// only by run.
		while (!finished)
		{
			PausableTimer sleep2 = new PausableTimer();
			while (!finished)
			{
				sleep2.sleep(200L);
			}
		}
	}

	/**
	 * Builds the log directory path below the "files" directory
	 * of the settings location.
	 * @param pathSep The runtime path, or null or empty for the base directory.
	 * @return The log directory path.
	 */
	private final String buildLogDirPath(String pathSep)
	{
		String logDirPath = StringUtil.trimSuffix(context.getLabel(),
				File.separator)
				+ File.separator + "files";
		// Null or an empty string gives the base "files" directory.
		if (pathSep == null || "".equals(pathSep))
		{
			return logDirPath;			
		}
		pathSep = PathConverter.convert(pathSep);
		char osSep = FileUtil.getSeparator(pathSep);
		String fileSep = "\\";
		if (osSep == '/')
		{
			fileSep = "/";
		}
		// The leading slash is dropped and separators are switched to the local ones, so the path
		// stays below "files".
		String prefix = StringUtil.trimPrefix(pathSep, "/");
		if (!fileSep.equals(File.separator))
		{
			prefix = StringUtil.replaceString(prefix, fileSep, File.separator);			
		}
		return logDirPath + File.separator + prefix;
	}

	/**
	 * Record new log file.
	 * @param logFile Just received and closed log file.
	 */
	public final synchronized void onNewLogFile(File logFile)
	{
		// Set the current log sequence parsed from the logfile name
		String newLogDir = logFile.getParentFile().getAbsolutePath();
		short newLastSeq = LogWriter.parseLogFileSequence(logFile.getName());
		// A file that does not follow lastSeq is ignored, except on the first file after a reset,
		// when lastSeq is 0.
		if (LogWriter.nextSequence(lastSeq) != newLastSeq && lastSeq != 0)
		{
			return;
		}
		lastSeq = newLastSeq;
		// When no directory is active, walk back from the new file and keep only the contiguous
		// run of earlier files; currentSeq moves to the oldest of them and every other file is
		// deleted.
		if (logDir.equals(""))
		{	
			error = "";
			currentSeq = lastSeq;
			File logFiles[] = LogWriter.listLogFiles(newLogDir);
			// Set the next to be redone log file to one previous to the current
			// log
			short nextRedoFileSeq = LogWriter.previousSequence(LogWriter
				.parseLogFileSequence(logFile.getName()));
			boolean logFileFound = false;
			for (int i = logFiles.length - 1; i >= 0; i--)
			{
				String fileName = logFiles[i].getName();
				if (LogWriter.parseLogFileSequence(fileName) 
					== LogWriter.parseLogFileSequence(logFile.getName()))
				{
					logFileFound = true;
				}
				if (DEBUG)
				{
					logger.logDebug("Found log file "
						+ logFiles[i].getAbsolutePath());
				}
				if (!logFileFound)
				{
					// Don't remove any pass currentfile
					continue;
				}
				if (fileName.equals(logFile.getName()))
				{
					// Don't remove current file
					continue;
				}
				if (LogWriter.parseLogFileSequence(fileName) 
					== nextRedoFileSeq)
				{
					currentSeq = nextRedoFileSeq;
					nextRedoFileSeq = LogWriter.previousSequence(LogWriter
						.parseLogFileSequence(fileName));
				}
				else
				{
					if (DEBUG)
					{
						logger.logDebug("removing old log file: "
							+ logFiles[i].getAbsolutePath());
					}
					logFiles[i].delete();
				}
			}
			for (int i = logFiles.length - 1; i >= 0; i--)
			{
				String fileName = logFiles[i].getName();
				if (DEBUG)
				{
					logger.logDebug("Found log file "
						+ logFiles[i].getAbsolutePath());
				}
				if ((LogWriter.parseLogFileSequence(fileName) 
					> LogWriter.parseLogFileSequence(logFile.getName())))
				{
					if (LogWriter.parseLogFileSequence(fileName) == nextRedoFileSeq)
					{
						currentSeq = nextRedoFileSeq;
						nextRedoFileSeq = LogWriter.previousSequence(LogWriter
							.parseLogFileSequence(fileName));
					}
					else
					{
						if (DEBUG)
						{
							logger.logDebug("removing old log file: "
								+ logFiles[i].getAbsolutePath());
						}
						logFiles[i].delete();
					}
				}
			}
		}
		// Set the current log directory
		logDir = newLogDir;
		sleeper.pause();
	}

	/**
	 * @return True if a log directory is set.
	 */
	public final boolean hasLogDir()
	{
		return !logDir.equals("");
	}

	/**
	 * Clear log files.
	 */
	public final synchronized void clearLogFiles()
	{
		String logDirSave = logDir;
		logDir = ""; // stop the redo loop
		error = "";
		currentSeq = 0;
		lastSeq = 0;
		if (DEBUG)
		{
			logger.logDebug("Removing log files...");
		}
		// Blocks until the redo loop has finished the file it is applying, if any.
		while (applying && !fileDeleted)
		{
			PausableTimer sleep2 = new PausableTimer();
			while (applying && !fileDeleted)
			{
				sleep2.sleep(200L);
			}
		}
		File logFiles[] = LogWriter.listLogFiles(logDirSave);
		for (int i = 0; i < logFiles.length; i++)
		{
			logFiles[i].delete();
		}
	}

	public final void setError(String error)
	{
		this.error = error;
	}

	public final String getError()
	{
		return error;
	}
	public final boolean isFileDeleted()
	{
		return fileDeleted;
	}
	/**
	 * Walks back from lastSeq to currentSeq and returns false at the first missing file. The loop
	 * never ends if the walk never reaches currentSeq while the files keep existing.
	 */
	private final boolean hasContiguousFiles()
	{
		short checkSeq = lastSeq;
		if (!logDir.equals(""))
		{
			while(true)
			{
				File f = new File(logDir, LogWriter.formatLogFileName(checkSeq));
				if (!f.exists())
				{
					return false;
				}
				else if(checkSeq == currentSeq)
				{
					return true;
				}
				checkSeq = LogWriter.previousSequence(checkSeq);
			}
		}
		return false;
	}
	
	/**
	 * Gives access to the log directory path of the given instance.
	 * @param self The instance to use.
	 * @param runtimeDir The runtime path.
	 * @return The log directory path.
	 */
	static final String getLogDirFor(LogFileRedoThread self,
		String runtimeDir)
	{
		return self.buildLogDirPath(runtimeDir);
	}
}
