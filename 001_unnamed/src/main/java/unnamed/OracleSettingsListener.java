package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Writes the Oracle settings panel's fields to its backup set as they are typed, as the other node
 * panels write their edits at once, so that Save and the next run take them.
 */
class OracleSettingsListener implements DocumentListener {
    private OracleSettingsPanel owner;

    OracleSettingsListener(OracleSettingsPanel owner) {
        this.owner = owner;
    }

    public final void insertUpdate(DocumentEvent event) {
        // Every insert or removal saves the panel's fields again.
        owner.saveToSettings();
    }

    public final void removeUpdate(DocumentEvent event) {
        owner.saveToSettings();
    }

    /**
     * Attribute changes leave the text as it is, so nothing is saved.
     */
    public final void changedUpdate(DocumentEvent event) {
    }
}
