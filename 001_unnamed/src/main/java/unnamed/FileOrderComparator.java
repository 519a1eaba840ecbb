package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the block files of a test upload in the order they were made: by the number their name
 * starts with ("2.dat" before "10.dat"), names without one last, then by name.
 */
public class FileOrderComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        String name1 = ((File) o1).getName();
        String name2 = ((File) o2).getName();
        long n1 = getNumber(name1);
        long n2 = getNumber(name2);
        if (n1 != n2)
        {
            return n1 < n2 ? -1 : 1;
        }
        // Names with the same number, such as "07.dat" and "7.dat", are ordered by the whole name.
        return name1.compareTo(name2);
    }

    private static final long getNumber(String name)
    {
        int i = 0;
        // At most 18 digits are read, so the number always fits in a long.
        while (i < name.length() && i < 18 && Character.isDigit(name.charAt(i)))
        {
            i++;
        }
        // A name without a leading digit gets Long.MAX_VALUE, which no 18-digit number reaches, so
        // it sorts after every numbered name.
        return i == 0 ? Long.MAX_VALUE : Long.parseLong(name.substring(0, i));
    }
}
