/*
 * Orders delta records by date, oldest first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator
{
    private final RestoreManager owner;
    DateComparator(RestoreManager r)
    {
        this.owner = r;
    }
    public final int compare(Object item1, Object item2)
    {
        int ret = 0;

        // A null on either side compares as equal.
        if ((item1 == null) || (item2 == null))
        {
            return ret;
        }

        DeltaRecord rec1 = (DeltaRecord)item1;
        DeltaRecord rec2 = (DeltaRecord)item2;

        Date date1 = rec1.getDate();
        Date date2 = rec2.getDate();

        // Equal dates give -1 rather than 0, so two records with the same time each sort before
        // the other.
        if(date2.getTime() < date1.getTime())
        {
            ret = 1;
        }
        else
        {
            ret = -1;
        }

        return ret;
    }
}
