package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for item state changes and forwards them to the edit panel.
 */
class PanelItemForwarder implements ItemListener {
    private EditPanel owner;

    PanelItemForwarder(EditPanel editPanel) {
        owner = editPanel;
    }

    /**
     * Forwards every item change, selection and deselection alike, without filtering.
     */
    public final void itemStateChanged(ItemEvent itemevent) {
        owner.onItemStateChanged(itemevent);
    }
}
