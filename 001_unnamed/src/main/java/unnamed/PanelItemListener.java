package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item events to its owner's handleItemChange.
 */
class PanelItemListener implements ItemListener {
private OptionHandler owner;

PanelItemListener(OptionHandler owner) {
    this.owner = owner;
}

public final void itemStateChanged(ItemEvent e) {
    owner.handleItemChange(e);
}
}
