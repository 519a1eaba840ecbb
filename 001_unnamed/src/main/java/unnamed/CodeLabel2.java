/*
 * Pairs an int code with the text that toString shows, as for list or combo items; indexOfCode
 * finds an item's position by its code.
 */
package unnamed;

public class CodeLabel2 {
    int code = 0;
    String label = "0";

    public CodeLabel2() {
    }

    public CodeLabel2(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public CodeLabel2(int code) {
        // The label is the code in decimal, so a code of 7 gives the label "7".
        this(code, Integer.toString(code));
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Scans in order and returns the first index whose code matches, or -1 for a null array or
     * when no item matches.
     */
    public static final int indexOfCode(CodeLabel2[] items, int code) {
        if (items == null) {
            return -1;
        } else {
            for (int index = 0; index < items.length; ++index) {
                if (code == items[index].getCode()) {
                    return index;
                }
            }

            return -1;
        }
    }

    public final String toString() {
        return this.getLabel();
    }
}
