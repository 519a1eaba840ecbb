/*
 * Describes a schedule day either as a fixed day of the month, when type is not 0, or as an
 * ordinal weekday such as First Friday, together with one text per month. getDayMark checks a day
 * number of the current month against the rule, using a NodeSet built for that month and year, and
 * returns that month's text on a match.
 */
package unnamed;

import java.util.Calendar;

public class WeekdayRule extends BaseSchedule {
    public static final String[] DAY_NAMES = new String[]{"Day", "Weekday", "Weekend", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static final String[] ORDINAL_NAMES = new String[]{"First", "Second", "Third", "Fourth", "Last"};
    private int type;
    private String ordinalName;
    private String dayName;
    private String[] monthNames = new String[12];

    public WeekdayRule() {
        // Defaults to type 0, the First Friday form, with empty texts for all twelve months.
        this("0", "First", "Friday", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    public WeekdayRule(String type, String ordinalName, String dayName, String month1, String month2, String month3, String month4, String month5, String month6, String month7, String month8, String month9, String month10, String month11, String month12) {
        // A type string that is not an integer throws NumberFormatException here.
        this.type = Integer.parseInt(type);
        this.ordinalName = ordinalName;
        this.dayName = dayName;
        this.monthNames[0] = month1;
        this.monthNames[1] = month2;
        this.monthNames[2] = month3;
        this.monthNames[3] = month4;
        this.monthNames[4] = month5;
        this.monthNames[5] = month6;
        this.monthNames[6] = month7;
        this.monthNames[7] = month8;
        this.monthNames[8] = month9;
        this.monthNames[9] = month10;
        this.monthNames[10] = month11;
        this.monthNames[11] = month12;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    public final void setOrdinalName(String ordinalName) {
        this.ordinalName = ordinalName;
    }

    public final String getOrdinalName() {
        return this.ordinalName;
    }

    public final void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public final String getDayName() {
        return this.dayName;
    }

    public final String[] getMonthNames() {
        // Returns the array itself, so writes through it change this rule.
        return this.monthNames;
    }

    public final void setMonthName(int month, String name) {
        this.monthNames[month] = name;
    }

    public final String getMonthName(int month) {
        return this.monthNames[month];
    }

    public final String getDayMark(int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 2 and 1 are MONTH and YEAR; MONTH is 0-based, matching the
            // monthNames index, so January reads monthNames[0].
            int month = calendar.get(2);
            int year = calendar.get(1);
            NodeSet nodeSet = new NodeSet(this, month, year);
            int targetDay;
            if (this.type != 0) {
                targetDay = this.type;
                // Type 32 takes the day of the last node in the NodeSet; any other nonzero type is
                // the day itself, so type 15 marks day 15.
                if (this.type == 32) {
                    targetDay = nodeSet.getLastNode().getDay();
                }

                if (day == targetDay) {
                    return this.getMonthName(month);
                }

                return "";
            }

            // Type 0 looks up the day matching dayName and ordinalName; if that lookup fails, the
            // catch below leads to an empty string.
            targetDay = nodeSet.findNode(this.dayName, this.ordinalName).getDay();
            if (day == targetDay) {
                return this.getMonthName(month);
            }
        } catch (Exception e) {
        }

        return "";
    }
}
