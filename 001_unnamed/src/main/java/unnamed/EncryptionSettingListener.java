package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Hands each change of the encryption node's input controls on to its panel (EncryptionPanel2)
 * as it is made, as the other node panels hand on their edits at once, so that Save and the next
 * run take it.
 */
class EncryptionSettingListener implements DocumentListener, ItemListener {
    private final EncryptionPanel2 owner;

    EncryptionSettingListener(EncryptionPanel2 owner) {
        this.owner = owner;
    }

    public final void insertUpdate(DocumentEvent event) {
        // Every typed or deleted character stores the setting at once.
        owner.storeSetting();
    }

    public final void removeUpdate(DocumentEvent event) {
        owner.storeSetting();
    }

    /**
     * Plain text fields fire this only for attribute changes, not text edits, so there is nothing
     * to store.
     */
    public final void changedUpdate(DocumentEvent event) {
    }

    public final void itemStateChanged(ItemEvent event) {
        // A choice change may fire twice, once deselecting and once selecting; each stores.
        owner.storeSetting();
    }
}
