/*
 * Schedule holding seven string values at indexes 0 to 6, all empty strings by default; toString
 * always returns "Weekly".
 */
package unnamed;

public class WeeklySchedule extends BaseSchedule {
    private String[] values = new String[7];

    public WeeklySchedule() {
        this("", "", "", "", "", "", "");
    }

    public WeeklySchedule(String value0, String value1, String value2, String value3, String value4, String value5, String value6) {
        this.values[0] = value0;
        this.values[1] = value1;
        this.values[2] = value2;
        this.values[3] = value3;
        this.values[4] = value4;
        this.values[5] = value5;
        this.values[6] = value6;
    }

    /**
     * Unlike getValue, this does no bounds check: an index outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setValue(int index, String value) {
        this.values[index] = value;
    }

    /**
     * An out-of-range index such as 7 or -1 returns "" instead of throwing.
     */
    public final String getValue(int index) {
        if (index >= this.values.length || index < 0)
            return "";

        return this.values[index];
    }

    /**
     * Returns the backing array itself, so writes into it change this schedule.
     */
    public final String[] getValues() {
        return this.values;
    }

    public final String toString() {
        return "Weekly";
    }
}
