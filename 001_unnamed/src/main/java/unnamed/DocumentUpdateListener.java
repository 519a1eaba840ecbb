/*
 * Sends text insertions and removals in a Swing document to the owner's onDocumentChange.
 * Attribute-only changes arrive through changedUpdate and are ignored.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentUpdateListener implements DocumentListener {
    private ItemOwnerPanel owner;

    DocumentUpdateListener(ItemOwnerPanel owner) {
        this.owner = owner;
    }

    public final void insertUpdate(DocumentEvent event) {
        owner.onDocumentChange(event);
    }

    public final void removeUpdate(DocumentEvent event) {
        owner.onDocumentChange(event);
    }

    public final void changedUpdate(DocumentEvent event) {
    }
}
