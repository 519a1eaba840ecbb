/*
 * A key, name and value triple in which only the key decides equality and the hash code, so
 * entries can be renamed or changed without changing their identity. The two-argument constructor
 * uses the current time in milliseconds as the key, so two entries made in the same millisecond
 * are equal. toString returns the value.
 */
package unnamed;

public class NamedEntry {
    private String key;
    private String name;
    private String value;

    public NamedEntry() {
    }

    public NamedEntry(String name, String value) {
        this(Long.toString(System.currentTimeMillis()), name, value);
    }

    public NamedEntry(String key, String name, String desc) {
        this.key = key;
        this.name = name;
        value = desc;
    }

    public final String getKey() {
        return key;
    }

    public final void setName(String newName) {
        name = newName;
    }

    public final String getName() {
        return name;
    }

    public final void setValue(String newDesc) {
        value = newDesc;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Compares keys only. Two entries with the same key but a different name or value are equal.
     */
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof NamedEntry)) {
            NamedEntry rhs = (NamedEntry) (NamedEntry) obj;
            return key.equals(rhs.key);
        } else {
            return false;
        }
    }

    /**
     * This agrees with equals because it also uses only the key. A null key hashes to 0.
     */
    public final int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public final String toString() {
        return value;
    }
}
