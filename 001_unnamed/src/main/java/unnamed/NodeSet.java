package unnamed;

import java.util.ArrayList;

/**
 * Container for a collection of {@link DayClassifier DayClassifier} objects.
 *
 * @see DayClassifier
 * @see DateUtil
 */
class NodeSet
{
    /**
     * Create a NodeSet and build its {@link DayClassifier DayClassifier} objects.
     * @param owner the owning rule
     * @param depth the tree depth level
     * @param ceiling the size passed on to each node
     */
    public NodeSet(WeekdayRule owner, int depth, int ceiling)
    {
        // Container for the day classifiers of one tree level of a weekday rule.
        this.owner = owner;

        level = depth;
        size = ceiling;

        rebuildNodes();
    }

    /**
     * Replaces the DayClassifiers of this NodeSet with the required number of new ones.
     */
    public final void rebuildNodes()
    {
        // The node count is computed for the next level down, level+1; nodes are numbered from 1.
        int max = DateUtil.countNodes(level+1, size);
        nodes = new DayClassifier[max];

        for (int i = 0; i < max; i++)
        {
            DayClassifier dayClassifier = new DayClassifier(owner, i+1, level, size);
            nodes[i] = dayClassifier;
        }
    }

    /**
     * Returns a specified DayClassifier.
     * @param tag the tag to check.
     * @param qualifier the instance of the tag [First, Second, Third, Fourth, Last] to find.
     * @return a DayClassifier object, or null if the tag/qualifier combination could not be found.
     */
    public final DayClassifier findNode(String tag, String qualifier)
    {
        ArrayList list = new ArrayList(4);

        // A null array leaves the list empty, so every qualifier returns null.
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            DayClassifier dayClassifier = nodes[i];

            if (dayClassifier.hasTag(tag))
            {
                list.add(dayClassifier);
            }
        }

        // An unknown qualifier, or too few matches for the requested position, returns null.
        if ("First".equals(qualifier) && (list.size() >= 1))
            return (DayClassifier)list.get(0);
        else if ("Second".equals(qualifier) && (list.size() >= 2))
            return (DayClassifier)list.get(1);
        else if ("Third".equals(qualifier) && (list.size() >= 3))
            return (DayClassifier)list.get(2);
        else if ("Fourth".equals(qualifier) && (list.size() >= 4))
            return (DayClassifier)list.get(3);
        else if ("Last".equals(qualifier) && (list.size() >= 1))
            return (DayClassifier)list.get(list.size()-1);
        else
            return null;
    }

    /**
     * Get last DayClassifier object.
     * @return a DayClassifier object.
     */
    public final DayClassifier getLastNode()
    {
        // Throws if the array is empty or null.
        return nodes[nodes.length-1];
    }


    private int level;
    private int size;
    private DayClassifier[] nodes;
    private final WeekdayRule owner;
}
