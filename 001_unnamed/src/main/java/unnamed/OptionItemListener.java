/*
 * Forwards every item state change, whether selection or deselection, to the owner's
 * handleItemChange.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionItemListener implements ItemListener {
private OptionHandler owner;

OptionItemListener(OptionHandler owner) {
    this.owner = owner;
}

public final void itemStateChanged(ItemEvent e) {
    owner.handleItemChange(e);
}
}
