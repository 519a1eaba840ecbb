package unnamed;

import java.util.Comparator;

/**
 * Orders the backup jobs of a set for its retention policy: job names are their start times
 * ("yyyy-MM-dd-HH-mm-ss"), and the newest comes first, so the jobs kept are the first ones.
 */
public class RetentionComparator implements Comparator
{
  private BackupOptions options;

  public RetentionComparator(BackupOptions options)
  {
    this.options = options;
  }

  public final int compare(Object job1, Object job2)
  {
    // The arguments are swapped for descending order. The names have a fixed width, so they sort
    // as the times do.
    return ((String) job2).compareTo((String) job1);
  }
}
