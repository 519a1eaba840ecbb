/*
 * Tags one calendar day with its weekday name, Weekday or Weekend, and always Day, so callers can
 * test a date with hasTag. The constructor stores the date and classifies it at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

class DayClassifier {
    private final WeekdayRule source;
    private int day;
    private int month;
    private int year;
    private ArrayList tags;
    private long timeMillis;

    public DayClassifier(WeekdayRule source, int day, int month, int year) {
        this.source = source;
        tags = new ArrayList(2);
        this.day = day;
        this.month = month;
        this.year = year;
        classifyDay();
    }

    /**
     * Calendar fields 1, 2, 5 and 7 are YEAR, MONTH (zero-based), DAY_OF_MONTH and DAY_OF_WEEK.
     * The calendar starts from now, so timeMillis keeps the current time of day. Out-of-range days
     * roll over leniently. Calling this again appends the same tags a second time, and hasTag is
     * unaffected.
     */
    public final void classifyDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        cal.set(2, month);
        cal.set(5, day);
        cal.getTime();

        timeMillis = cal.getTime().getTime();

        int dayOfWeek = cal.get(7);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, 7 gives the tags
        // Weekend, Saturday and Day.
        if (dayOfWeek == 1) {
            addTag("Weekend");
            addTag("Sunday");
        } else if (dayOfWeek == 2) {
            addTag("Weekday");
            addTag("Monday");
        } else if (dayOfWeek == 3) {
            addTag("Weekday");
            addTag("Tuesday");
        } else if (dayOfWeek == 4) {
            addTag("Weekday");
            addTag("Wednesday");
        } else if (dayOfWeek == 5) {
            addTag("Weekday");
            addTag("Thursday");
        } else if (dayOfWeek == 6) {
            addTag("Weekday");
            addTag("Friday");
        } else if (dayOfWeek == 7) {
            addTag("Weekend");
            addTag("Saturday");
        }

        addTag("Day");
    }

    public final void addTag(String str) {
        tags.add(str);
    }

    public final boolean hasTag(String tagToCheck) {
        return tags.contains(tagToCheck);
    }

    public final int getDay() {
        return day;
    }
}
