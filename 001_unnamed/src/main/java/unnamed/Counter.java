package unnamed;

/**
 * Thread-safe counter that hands out consecutive ints starting at the given initial value.
 */
public class Counter {
    
    private int count;

    public Counter() {
        this(0);
    }
    public Counter(int initial) {
        count = initial;
    }

    public synchronized final int nextValue() {
        // Returns the value before incrementing it.
        return count++;
    }

}
