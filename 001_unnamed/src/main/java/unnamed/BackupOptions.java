/*
 * Holds a retention setting as a mode name and a count, plus two lists and a comparator built
 * around this instance. The shorter constructors chain to the four-argument one, which keeps the
 * given lists as they are. getMode/setMode share the name field with getName/setName, and
 * getRetentionRules/setRetentionRules share the exceptions field, so writing through either pair
 * changes what the other returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;

public class BackupOptions
{

  private Comparator comparator;
  private String name;
  private int count;
  private ArrayList slots;
  private ArrayList exceptions;

  public BackupOptions()
  {
    // Defaults to mode "DAYS" with count 7 and two empty lists of initial capacity 1.
    this("DAYS", 7);
  }

  public BackupOptions(String s, int i)
  {
    this(s, i, new ArrayList(1), new ArrayList(1));
  }

  public BackupOptions(String s, int i, ArrayList arraylist, ArrayList arraylist1)
  {
    comparator = new RetentionComparator(this);
    name = s;
    count = i;
    slots = arraylist;
    exceptions = arraylist1;
  }

  public final void setName(String s)
  {
    name = s;
  }

  public final String getName()
  {
    return name;
  }

  public final void setCount(int i)
  {
    count = i;
  }

  public final int getCount()
  {
    return count;
  }

  public final boolean equals(Object obj)
  {
    // Only name and count take part: two options with different rule lists but the same "DAYS" and
    // 7 are equal.
    if(obj == null || !(obj instanceof BackupOptions))
    {
      return false;
    }
    else
    {
      BackupOptions retention = (BackupOptions)obj;
      return name.equals(retention.getName()) && count == retention.getCount();
    }
  }

  public final String toString()
  {
    return "Retention";
  }

  public final void setExceptions(ArrayList arraylist)
  {
    exceptions = arraylist;
  }

  public final ArrayList getExceptions()
  {
    return exceptions;
  }

  // The names the retention panel and the backup set use: the mode ("DAYS", "JOBS" or
  // "CUSTOMIZE") and the rules of the customized policy.
  public final String getMode()
  {
    return name;
  }

  public final void setMode(String s)
  {
    name = s;
  }

  public final ArrayList getRetentionRules()
  {
    return exceptions;
  }

  public final void setRetentionRules(ArrayList arraylist)
  {
    exceptions = arraylist;
  }
}
