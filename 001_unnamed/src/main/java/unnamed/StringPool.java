/*
 * Keeps each distinct string once and hands out its list index. intern returns the index of an
 * equal stored string, or appends the string, storing null as the empty string. getString returns
 * "" for any index past the end.
 */
package unnamed;

import java.util.ArrayList;

public class StringPool
{

    public StringPool()
    {
        strings = new ArrayList(16);
        totalLength = 0;
    }

    public final String getString(int i)
    {
        if(i >= strings.size())
            return "";
        else
            return (String)strings.get(i);
    }

    /**
     * The search is linear, so interning n distinct strings costs up to about n squared
     * comparisons.
     */
    public final int intern(String s)
    {
        if(s == null)
            s = "";
        for(int i = 0; i < strings.size(); i++)
            if(s.equals((String)strings.get(i)))
                return i;

        strings.add(s);
        // Only newly added strings add to totalLength; repeats add nothing.
        totalLength += s.length();
        return strings.size() - 1;
    }

    public final void finalize()
        throws Throwable
    {
        super.finalize();
        strings.clear();
    }

    private ArrayList strings;
    private int totalLength;
}
