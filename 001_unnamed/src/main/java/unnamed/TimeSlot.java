/*
 * Holds a schedule time as month, day, weekday, week, hour, minute and second bytes plus a long
 * timestamp, with plain getters and setters and a value-based equals.
 */
package unnamed;

public class TimeSlot {
    /**
     * Sets zero for month, day, weekday and week, hour 6, minute 23, second 59, and timestamp -1,
     * the long with all 64 bits set.
     */
    public TimeSlot() {
        this((byte)0, (byte)0, (byte)0, (byte)0, (byte)6, (byte)23, (byte)59, 0xffffffffffffffffL);
    }

    public TimeSlot(byte month, byte day, byte weekday, byte week, byte hour, byte minute, byte second, long timestamp) {
        this.month = month;
        this.day = day;
        this.weekday = weekday;
        this.week = week;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.timestamp = timestamp;
    }

    public final byte getMonth() {
        return month;
    }

    public final void setMonth(byte month) {
        this.month = month;
    }

    public final byte getDay() {
        return day;
    }

    public final void setDay(byte day) {
        this.day = day;
    }

    public final byte getWeekday() {
        return weekday;
    }

    public final void setWeekday(byte weekday) {
        this.weekday = weekday;
    }

    public final byte getWeek() {
        return week;
    }

    public final void setWeek(byte week) {
        this.week = week;
    }

    public final byte getHour() {
        return hour;
    }

    public final void setHour(byte hour) {
        this.hour = hour;
    }

    public final byte getMinute() {
        return minute;
    }

    public final void setMinute(byte minute) {
        this.minute = minute;
    }

    public final byte getSecond() {
        return second;
    }

    public final void setSecond(byte second) {
        this.second = second;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Compares every field except second, so two slots that differ only in seconds are equal. Null
     * or any other type gives false, because instanceof fails for them.
     */
    public final boolean equals(Object obj) {
        boolean flag = false;
        if (!(obj instanceof TimeSlot)) {
            return flag;
        }
        TimeSlot scheduledtimeslot = (TimeSlot)obj;
        flag = (month == scheduledtimeslot.month) && (day == scheduledtimeslot.day) && (weekday == scheduledtimeslot.weekday) && (week == scheduledtimeslot.week) && (hour == scheduledtimeslot.hour) && (minute == scheduledtimeslot.minute) && (timestamp == scheduledtimeslot.timestamp);
        return flag;
    }

    /**
     * The fields are package-visible, so equals and other classes in the package read and set them
     * directly, bypassing the accessors.
     */
    byte month;
    byte day;
    byte weekday;
    byte week;
    byte hour;
    byte minute;
    byte second;
    long timestamp;
}
