/*
 * A LruCacheMap that asks to drop its eldest entry once the index holds capacity entries (1024 by
 * default).
 */
package unnamed;

public class BoundedList  extends LruCacheMap
{
  private int capacity = 1024;

  public BoundedList(int i) {
    super(i);
    this.capacity = i;
  }

  public BoundedList()
  {
    this(1024);
  }

  public final synchronized boolean shouldRemoveEldest() {
    // For example, with capacity 1024 this first returns true when the index reaches 1024 entries.
    return this.capacity <= this.index.size();
  }
}
