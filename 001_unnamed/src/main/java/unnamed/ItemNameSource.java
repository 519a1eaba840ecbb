/*
 * A titled source of string key/value entries that can be listed and looked up by key.
 */
package unnamed;

import java.util.Enumeration;

public interface ItemNameSource {
    String getTitle();
    String getSubtitle();
    Enumeration getKeys();
    Enumeration getValues();
    String getValueFor(String key);
}
