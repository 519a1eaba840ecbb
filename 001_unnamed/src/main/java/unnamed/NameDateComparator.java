/*
 * Sorts DeltaUnit items by name ignoring case, then by time descending for equal names; a null on
 * either side counts as equal.
 */
package unnamed;

import java.util.Comparator;

class NameDateComparator implements Comparator
{
   public final int compare(Object o1, Object o2)
   {
      if(o1 == null || o2 == null) return 0;
      
      DeltaUnit b1 = (DeltaUnit)o1;
      DeltaUnit b2 = (DeltaUnit)o2;

      int result = b1.getName().compareToIgnoreCase(b2.getName());

      // same name so compare time
      if(result == 0)
         result = b2.getTime().compareTo(b1.getTime());

      return result;
   }
}
