/*
 * Tree node keyed by an int that holds a name, a title, child nodes and a string property table,
 * and exposes them through ItemNameSource. Unset children and properties point at shared empty
 * instances, so empty nodes allocate nothing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TreeNode2
    implements ItemNameSource {
    private final static Vector emptyChildren = new Vector();
    private final static Hashtable emptyProperties = new Hashtable();

    private int key;
    private String name = null;
    private Hashtable properties = emptyProperties;
    private Vector children = emptyChildren;
    private String title = null;

    TreeNode2(int key) {
        this.key = key;
    }

    final int getKey() {
        return key;
    }

    final void setName(String aName) {
        this.name = aName;
    }

    final void setTitle(String aTitle) {
        this.title = aTitle;
    }

    /**
     * Returns the value given to setName; getSubtitle returns the one given to setTitle.
     */
    public final String getTitle() {
        return name;
    }

    public final String getSubtitle() {
        return title;
    }

    public final boolean hasNoChildren() {
        return children.size() == 0;
    }

    final void addChild(TreeNode2 child) {
        // The shared empty Vector is swapped for a node's own Vector before the first add, so
        // children never go into the instance that other nodes share.
        if (children == emptyChildren)
            children = new Vector();
        children.addElement(child);
    }

    public final Enumeration getKeys() {
        return children.elements();
    }

    final void setProperties(Hashtable properties) {
        if (properties == null) {
            this.properties = emptyProperties;
        }
        else {
            this.properties = properties;
        }
    }

    public final Enumeration getValues() {
        // Returns the property keys; getValueFor looks up each key's value.
        return properties.keys();
    }

    public final String getValueFor(String aKey) {
        return (String) properties.get(aKey);
    }
}
