package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static date helpers: the time stamp that starts a log line, formatting and parsing with a
 * pattern (job ids are "yyyy-MM-dd-HH-mm-ss", server modification stamps "yyyyMMddHHmmssSSS").
 */
public class DateUtil
{
	public static final String LOG_TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/** Julian day number of 1970-01-01 */
	private static final long JULIAN_DAY_1970 = 2440588L;

	private DateUtil()
	{
	}

	/**
	 * The current local time as "yyyy/MM/dd HH:mm:ss", the time stamp of the log lines.
	 */
	public static final String getTimestamp()
	{
		// Uses the default locale and time zone.
		return formatDate(new Date(), LOG_TIMESTAMP_FORMAT);
	}

	public static final String formatDate(Date date, String pattern, Locale locale)
	{
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	public static final String formatDate(Date date, String pattern)
	{
		// A new format is made on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The whole string parsed with the pattern, strictly; null when it doesn't match.
	 */
	public static final Date parseDate(String text, String pattern)
	{
		if (text == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// Text left over after the match gives null; a failed parse returns a null date anyway.
		return position.getIndex() == text.length() ? date : null;
	}

	/**
	 * Midnight (UTC) of a Julian day number, as Lotus Notes counts days.
	 */
	public static final Date toDate(long julianDay)
	{
		// E.g. day 2440589 gives 86400000 ms, 1970-01-02 00:00 UTC.
		return new Date((julianDay - JULIAN_DAY_1970) * 24L * 3600L * 1000L);
	}

	/**
	 * Seconds split into { hours, minutes, seconds }.
	 */
	public static final int[] splitSeconds(long seconds)
	{
		// Hours are not wrapped: 90061 seconds gives {25, 1, 1}; negative seconds give negative
		// parts.
		return new int[] { (int) (seconds / 3600L), (int) (seconds / 60L % 60L), (int) (seconds % 60L) };
	}

	/**
	 * The number of days of a month (1 for January) of a year.
	 */
	public static final int countNodes(int month, int year)
	{
		Calendar calendar = Calendar.getInstance();
		// Clearing drops the current time's fields, so only the year, month and day set below
		// count.
		calendar.clear();
		// Calendar counts months from 0; e.g. countNodes(2, 2024) sets month 1 and returns 29.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * All of these delegate unchanged, so changing a target method changes every alias of it.
	 */
	public static final String getCurrentTimeString() { return getTimestamp(); }
	public static final String currentTimeString() { return getTimestamp(); }
	public static final String currentTime() { return getTimestamp(); }
	public static final String getCurrentDateTime() { return getTimestamp(); }
	public static final String getLogTimestamp() { return getTimestamp(); }
	public static final String getLogPrefix() { return getTimestamp(); }
	public static final String logPrefix() { return getTimestamp(); }
	public static final String timestamp() { return getTimestamp(); }
	public static final String format(Date date, String pattern, Locale locale) { return formatDate(date, pattern, locale); }
	public static final String format(Date date, String pattern) { return formatDate(date, pattern); }
	public static final Date parse(String text, String pattern) { return parseDate(text, pattern); }
	public static final int[] toHourMinuteSecond(long seconds) { return splitSeconds(seconds); }
	public static final int[] toHoursMinutesSeconds(long seconds) { return splitSeconds(seconds); }
}
