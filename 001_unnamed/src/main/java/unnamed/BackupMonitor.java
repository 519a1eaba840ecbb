package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The log of one backup run of a set: its info, warning and error lines, from the start of the
 * run to its end and outcome. It is kept as SETTING_HOME/log/BackupSet/&lt;set id&gt;/&lt;run
 * timestamp&gt;.log, one line per entry: the level tag, the time and the message
 * ("[info] 2024/01/31 12:00:00 message"). The log viewer lists the runs of a set with
 * {@link #listLogNames} and reads one run back with {@link #getLogEntries}.
 */
public class BackupMonitor
{
	private static final String SUFFIX = ".log";
	private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private final File file;
	private Writer writer = null;

	public BackupMonitor(String backupSetId, String timestamp, AppContext context)
	{
		// The file name is the run's timestamp plus ".log"; listLogNames strips the same suffix to
		// give the timestamp back.
		this.file = new File(getLogDir(backupSetId, context), timestamp + SUFFIX);
	}

	private static final File getLogDir(String backupSetId, AppContext context)
	{
		return new File(new File(context.getLogDir(), "BackupSet"), backupSetId);
	}

	/**
	 * The timestamps (yyyy-MM-dd-HH-mm-ss) of the runs of a set that have a log, in no order.
	 */
	public static final List listLogNames(String backupSetId, AppContext context)
	{
		ArrayList names = new ArrayList();
		// listFiles gives null when the folder is absent or cannot be read; the loop's condition
		// then returns an empty list.
		File[] files = getLogDir(backupSetId, context).listFiles();

		for (int i = 0; files != null && i < files.length; i++)
		{
			String name = files[i].getName();

			if (files[i].isFile() && name.endsWith(SUFFIX))
			{
				names.add(name.substring(0, name.length() - SUFFIX.length()));
			}
		}

		return names;
	}

	public final File getMonitorFile()
	{
		return file;
	}

	/**
	 * Opens the log for appending, creating its folder; a later run of the same timestamp adds to
	 * it.
	 */
	public final synchronized void open()
	{
		// Opening twice keeps the first writer, so every alias of start may be called more than
		// once.
		if (writer != null)
		{
			return;
		}

		try
		{
			// A failed mkdirs is not checked here; it shows up as the IOException from the
			// FileOutputStream below.
			file.getParentFile().mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		}
		catch (IOException e)
		{
			// The writer stays null, so later lines are dropped after this one message.
			System.out.println("[BackupMonitor] Cannot open " + file + ": " + e.getMessage());
		}
	}

	public final synchronized void close()
	{
		if (writer == null)
		{
			return;
		}

		try
		{
			writer.close();
		}
		catch (IOException e)
		{
			System.out.println("[BackupMonitor] Cannot close " + file + ": " + e.getMessage());
		}

		// Cleared even when close failed, so the next write opens the file again.
		writer = null;
	}

	/**
	 * Writes one line, opening the log first if the run has not opened it, and flushes it at
	 * once so that the viewer sees a running backup's lines.
	 */
	private final synchronized void write(String level, String message)
	{
		open();

		// The log could not be opened, so the line is lost.
		if (writer == null)
		{
			return;
		}

		// CR and LF become spaces so an entry stays one line, as getLogEntries reads line by line;
		// a null message writes an empty text.
		String text = message == null ? "" : message.replace('\r', ' ').replace('\n', ' ');

		try
		{
			writer.write(level + " " + new SimpleDateFormat(TIME_FORMAT).format(new Date()) + " " + text + "\n");
			writer.flush();
		}
		catch (IOException e)
		{
			System.out.println("[BackupMonitor] Cannot write " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the run's log back as LogEntry objects, oldest first; an absent log gives none.
	 */
	public final Vector getLogEntries()
	{
		Vector entries = new Vector();

		if (!file.exists())
		{
			return entries;
		}

		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// The tag takes 0-5, a space 6 and the 19-character time 7-25, so timeEnd is 26 and
			// the message starts at 27.
			int timeEnd = 7 + TIME_FORMAT.length();

			while ((line = reader.readLine()) != null)
			{
				// Lines shorter than tag, space and time are skipped.
				if (line.length() >= timeEnd)
				{
					// A line of exactly 26 characters gives an empty message.
					String message = line.length() > timeEnd ? line.substring(timeEnd + 1) : "";
					entries.add(new LogEntry(line.substring(0, 6), message, line.substring(7, timeEnd)));
				}
			}
		}
		catch (IOException e)
		{
			// Entries read before the error are still returned.
			System.out.println("[BackupMonitor] Cannot read " + file + ": " + e.getMessage());
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		return entries;
	}

	// the run's start and end, under the names its callers use
	public final void start() { open(); }

	public final void begin() { open(); }

	public final void startMonitor() { open(); }

	public final void startMonitoring() { open(); }

	public final void markStart() { open(); }

	public final void openLog() { open(); }

	public final void acquire() { open(); }

	public final void stop() { close(); }

	public final void end() { close(); }

	public final void stopMonitor() { close(); }

	public final void stopMonitoring() { close(); }

	public final void markEnd() { close(); }

	public final void closeLog() { close(); }

	public final void release() { close(); }

	// info lines
	public final void logInfo(String s) { write("[info]", s); }

	public final void info(String s) { write("[info]", s); }

	public final void addInfo(String s) { write("[info]", s); }

	public final void appendInfo(String s) { write("[info]", s); }

	public final void writeInfo(String s) { write("[info]", s); }

	public final void sendLogInfo(String s) { write("[info]", s); }

	// warning lines
	public final void logWarning(String s) { write("[warn]", s); }

	public final void logWarn(String s) { write("[warn]", s); }

	public final void warn(String s) { write("[warn]", s); }

	public final void addWarning(String s) { write("[warn]", s); }

	public final void appendWarning(String s) { write("[warn]", s); }

	public final void writeWarn(String s) { write("[warn]", s); }

	public final void sendLogWarn(String s) { write("[warn]", s); }

	// error lines
	public final void logError(String s) { write("[erro]", s); }

	public final void error(String s) { write("[erro]", s); }

	public final void addError(String s) { write("[erro]", s); }

	public final void appendError(String s) { write("[erro]", s); }

	public final void writeError(String s) { write("[erro]", s); }

	public final void sendLogError(String s) { write("[erro]", s); }
}
