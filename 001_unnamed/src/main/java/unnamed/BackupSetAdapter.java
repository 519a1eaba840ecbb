/*
 * Answers info, warning and error log events from a task by computing the current local time as a
 * timestamp string.
 */
package unnamed;

import java.util.Calendar;

public class BackupSetAdapter extends TaskListenerAdapter
{
    /**
     * Builds a yyyy-MM-dd HH:mm:ss string from a default-zone Calendar and puts a zero before any
     * field below 10. Calendar.MONTH counts from 0, so index 2 becomes "03", and hour 9 becomes
     * "09". The year is appended unpadded.
     */
    private final String currentTimestamp()
    {
        Calendar cal = Calendar.getInstance();
        int year     = cal.get(Calendar.YEAR);
        int month    = cal.get(Calendar.MONTH) + 1;
        int day      = cal.get(Calendar.DAY_OF_MONTH);
        int hour     = cal.get(Calendar.HOUR_OF_DAY);
        int minute   = cal.get(Calendar.MINUTE);
        int second   = cal.get(Calendar.SECOND);

        return new StringBuffer().append(Integer.toString(year)  ).append("-")
                                 .append(month <  10 ? "0" : ""  ).append(Integer.toString(month  )).append("-")
                                 .append(day   <  10 ? "0" : ""  ).append(Integer.toString(day    )).append(" ")
                                 .append(hour  <  10 ? "0" : ""  ).append(Integer.toString(hour   )).append(":")
                                 .append(minute<  10 ? "0" : ""  ).append(Integer.toString(minute )).append(":")
                                 .append(second<  10 ? "0" : ""  ).append(Integer.toString(second )).toString();

    }

    public final void doLogInfo(LogEvent te)
    {
       currentTimestamp();
    }

    public final void doLogWarn(LogEvent te)
    {
       currentTimestamp();
    }

    public final void doLogError(LogEvent te)
    {
       currentTimestamp();
    }
}
