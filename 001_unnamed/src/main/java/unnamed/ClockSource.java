/*
 * Keeps a list of TimeSlot rules and, for a given mode, returns the earliest timestamp among rules
 * whose weekly window covers the current minute, or -1 if none match.
 */
package unnamed;

import java.util.Calendar;
import java.util.Collection;
import java.util.Vector;

/**
 * The clock source for a schedule event maintaining a list of scheduled times.
 */
public class ClockSource {
    /**
     * Starts with capacity 5. getRules and getLimits return this same vector, not a copy.
     */
    private Vector rules;

    public ClockSource() {
        this.rules = new Vector(5);
    }

    public final void addRule(TimeSlot schedule) {
        rules.add(schedule);
    }

    public final Collection getRules() {
        return rules;
    }

    public final long getNextScheduledTime(byte mode) {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday 09:30 gives (2*24+9)*60+30 =
        // 3450.
        int todayMinuteOfWeek =
                toMinuteOfWeek(dayOfWeek,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        long nextTime = Long.MAX_VALUE;
        for (int i = 0; i < rules.size(); i++) {
            TimeSlot rule = (TimeSlot) rules.get(i);
            if (rule.month == mode) {
                int minuteOfWeek = toMinuteOfWeek(rule.day, rule.weekday, rule.week);
                int hourOfWeek = toMinuteOfWeek(rule.hour, rule.minute, rule.second);
                // There are three cases. A plain window matches when start <= now <= end. A window
                // with start above end wraps past the week's end, so start 9000, end 600 and now
                // 300 match because 600 > 300. Equal start and end match at any time.
                if ((minuteOfWeek <= todayMinuteOfWeek && todayMinuteOfWeek <= hourOfWeek) ||
                        (minuteOfWeek > hourOfWeek && (hourOfWeek > todayMinuteOfWeek ||
                        todayMinuteOfWeek > minuteOfWeek)) ||
                        minuteOfWeek == hourOfWeek) {
                    nextTime = Math.min(rule.timestamp, nextTime);
                }
            }
        }
        // -1 means no rule of this mode covers the current time.
        if (nextTime == Long.MAX_VALUE) {
            return -1;
        } else {
            return nextTime;
        }
    }

    private static final int toMinuteOfWeek(int day, int hour, int minute) {
        return (day * 24 + hour) * 60 + minute;
    }

    /**
     * The receivers XML's names for addRule and getRules.
     */
    public final void add(TimeSlot limit) {
        addRule(limit);
    }

    public final Collection getLimits() {
        return rules;
    }
}
