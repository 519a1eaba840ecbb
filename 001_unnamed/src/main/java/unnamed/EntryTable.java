/*
 * Keeps a fixed table of 524288 int entries, all starting at zero, which callers set and read by
 * index and which saveTo writes out in index order.
 */
package unnamed;

class EntryTable
{

  private int table[];
  private final CacheOwner context;

  public EntryTable(CacheOwner cacheowner)
  {
    context = cacheowner;
    table = new int[524288];
    for(int i = 0; i < table.length; i++)
    {
      table[i] = 0;
    }

  }

  /**
   * Valid indexes run from 0 to 524287; any other index throws ArrayIndexOutOfBoundsException.
   */
  public final void setEntry(int i, int j)
  {
    table[i] = j;
  }

  public final int getEntry(int i)
  {
    return table[i];
  }

  private final void writeEntries(BufferedRandomAccessFile bufferedrandomaccessfile)
  {
    // entries are written after the first 16 bytes of the file
    bufferedrandomaccessfile.seek(16L);
    for(int i = 0; i < table.length; i++)
    {
      bufferedrandomaccessfile.writeInt(table[i]);
    }

  }

  static final void saveTo(EntryTable entryTable, BufferedRandomAccessFile bufferedrandomaccessfile)
  {
    entryTable.writeEntries(bufferedrandomaccessfile);
  }
}
