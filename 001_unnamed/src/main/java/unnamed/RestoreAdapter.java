package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * Console listener for restore progress. It prints each event as a timestamped, localized message.
 */
public class RestoreAdapter extends EventAdapter
{

	private ObcRes res = AppContext.getRes();
	// Message to be shown when the restore starts.
	private String startMessage = res.getMessage("RESTORE_MGR_START_MSG");

	// Message to be shown when the restore has been stopped.
	private String endMessage = res.getMessage("RESTORE_MGR_END_MSG");

	// Message to be shown as the current status.
	private String statusMessage = res.getMessage("RESTORE_MGR_STATUS_MSG");

	/*---------------------------------------------------------------
	 * Private Finals
	 *---------------------------------------------------------------*/
	// Message to be shown when a file has finished downloading.
	private final String fileDownloadedMessage = res.getMessage("RESTORE_MGR_FILE_DOWNLOADED");

	// Message to be shown when a file is in the process of downloading.
	private final String downloadingMessage = res.getMessage("RESTORE_MGR_DOWNLOADING");

	// Message to be shown with the total size of the restore
	private final String totalSizeMessage = res.getMessage("RESTORE_MGR_TOTAL_SIZE");
	
	// Message to be shown with the total file number of the restore
	private final String totalNumberMessage = res.getMessage("RESTORE_MGR_TOTAL_NO");


	/*---------------------------------------------------------------
	 * Data Members
	 *---------------------------------------------------------------*/
	// Size of the total backup (restore) selection
	private long totalSize = 0L;

	// Size of the current file
	private long currentFileSize = 0L;

	// Name of the file being backed up (restored)
	private String currentFilename = "";

	// Path where the file is being saved to
	private String saveTo = "";

	// Has the total size string been shown
	private boolean totalSizeShown = false;

	/**
	 *  Returns the current time formatted as yyyy-MM-dd HH:mm:ss
	 */
	private final String timestamp()
	{
		// Format: yyyy-MM-dd HH:mm:ss, with each field after the year zero-padded. For example,
		// 2005-01-10 16:31:05.
		Calendar now = Calendar.getInstance();
		int year = now.get(java.util.Calendar.YEAR);
		int month = now.get(java.util.Calendar.MONTH) + 1;
		int date = now.get(java.util.Calendar.DATE);
		int hour = now.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = now.get(java.util.Calendar.MINUTE);
		int second = now.get(java.util.Calendar.SECOND);

		StringBuffer buf = new StringBuffer();

		final String SEP = "-";

		String yearS = Integer.toString(year);
		buf.append(yearS).append(SEP);

		String monthS = "";
		if (month < 10)
			monthS = monthS + "0";
		monthS = monthS + Integer.toString(month);
		buf.append(monthS).append(SEP);

		String dateS = "";
		if (date < 10)
			dateS = dateS + "0";
		dateS = dateS + Integer.toString(date);
		buf.append(dateS).append(" ");

		String hourS = "";
		if (hour < 10)
			hourS = hourS + "0";
		hourS = hourS + Integer.toString(hour);
		buf.append(hourS).append(":");

		String minuteS = "";
		if (minute < 10)
			minuteS = minuteS + "0";
		minuteS = minuteS + Integer.toString(minute);
		buf.append(minuteS).append(":");

		String secondS = "";
		if (second < 10)
			secondS = secondS + "0";
		secondS = secondS + Integer.toString(second);
		buf.append(secondS);
		return buf.toString();
	}

	public final void doFileDownloaded(LogEvent e)
	{
		// Output message indicating that the file has already been downloaded
		String timestamp = timestamp();
		// Depends on doSetCurrentFileSize and doSetSaveTo having run for this file first.
		// Otherwise it shows the previous file's size and path.
		String sizeStr = ByteUtils.formatSizeAuto(currentFileSize);
		Object[] tmp =
		{
			timestamp,
			saveTo,
			sizeStr
		};
		// Message arguments are: {0} timestamp, {1} target path, {2} formatted size.
		String finishedMsg = MessageFormat.format(fileDownloadedMessage, tmp);
		System.out.println(finishedMsg);
	}

	public final void doSetCurrentFilename(LogEvent e)
	{
		// Strips everything up to the last separator, either '\\' or '/', so "C:\\a/b.txt" becomes
		// "b.txt".
		currentFilename = e.getData().toString();
		// Just take the file name part of the current file name
		int i = currentFilename.lastIndexOf("\\");
		if (i != -1)
			currentFilename = currentFilename.substring(i + 1);
		i = currentFilename.lastIndexOf("/");
		if (i != -1)
			currentFilename = currentFilename.substring(i + 1);
	}

	/**
	 * Used for the console interface
	 */
	public final void doStartRestore(LogEvent e)
	{
		String timestamp = timestamp();
		Object[] tmp =
		{
			timestamp
		};
		String timestampedMsg = MessageFormat.format(startMessage, tmp);
		System.out.println(timestampedMsg);
	}

	/**
	 * Used for the console interface
	 */
	public final void doStopRestore(LogEvent e)
	{
		String timestamp = timestamp();
		String timestampedMsg = "[" + timestamp + "] " + endMessage;
		System.out.println(timestampedMsg);
	}

	public final void doSetSaveTo(LogEvent e)
	{
		// Prints the downloading line right away, using the size most recently set by
		// doSetCurrentFileSize.
		saveTo = e.getData().toString();

		String timestamp = timestamp();
		String sizeStr = ByteUtils.formatSizeAuto(currentFileSize);
		Object[] tmp =
		{
			timestamp,
			saveTo,
			sizeStr
		};
		String downloadingMsg = MessageFormat.format(downloadingMessage, tmp);
		System.out.println(downloadingMsg);
	}

	/**
	 * Used for the console interface
	 */
	public final void doSetConsoleTotalSize(LogEvent e)
	{
		// Set the total size of files being restored
		Long sizeObj = (Long) e.getData();
		// totalSize is updated on every event, but the message below is printed only for the first
		// one.
		totalSize = sizeObj.longValue();

		// Output the total size only once
		if (totalSizeShown == false)
		{
			String totalSizeStr = ByteUtils.formatSizeAuto(totalSize);

			String timestamp = timestamp();
			Object[] tmp =
			{
				timestamp,
				totalSizeStr
			};
			String timestampedMsg = MessageFormat.format(totalSizeMessage, tmp);
			System.out.println(timestampedMsg);
			totalSizeShown = true;
		}
	}

	/**
	 * Used for the console interface
	 */
	public final void doShowStatus(LogEvent e)
	{
		String str = e.getData().toString();

		String timestamp = timestamp();
		Object[] tmp =
		{
			timestamp,
			str
		};
		String timestampedMsg = MessageFormat.format(statusMessage, tmp);
		System.out.println(timestampedMsg);
	}

	/**
	 * Used for the console interface
	 */
	public final void doSetConsoleTotalFileNo(LogEvent e)
	{
		String timestamp = timestamp();
		// The event data must be an Integer. Here {1} is the file count.
		Integer obj = (Integer) e.getData();
		Object[] tmp =
		{
			timestamp,
			obj
		};
		String timestampedMsg = MessageFormat.format(totalNumberMessage, tmp);
		System.out.println(timestampedMsg);
	}

	public final void doSetCurrentFileSize(LogEvent e)
	{
		// Set the current file size
		Long obj = (Long) e.getData();
		currentFileSize = obj.longValue();
	}

}
