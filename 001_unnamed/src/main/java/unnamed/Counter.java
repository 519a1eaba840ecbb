/*
 * Hands out consecutive int sequence numbers; nextValue is synchronized, so concurrent callers
 * each get a distinct value, and every getter below consumes one.
 */
package unnamed;

public class Counter {
    
    private int count;

    public Counter() {
        this(0);
    }
    public Counter(int initial) {
        count = initial;
    }

    /**
     * Post-increment: a fresh Counter returns 0, then 1, then 2, and past Integer.MAX_VALUE the
     * value wraps to Integer.MIN_VALUE.
     */
    public synchronized final int nextValue() {
        return count++;
    }

    // The jobs' names for the next sequence number of a request
    public final int getListener() { return nextValue(); }
    public final int getTotal() { return nextValue(); }
    public final int getListOptions() { return nextValue(); }
    public final int getSummary() { return nextValue(); }
    public final int getCount() { return nextValue(); }
    public final int getSequence() { return nextValue(); }

}
