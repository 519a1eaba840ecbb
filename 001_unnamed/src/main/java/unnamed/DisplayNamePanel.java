/*
 * Shows a labelled text field filled with the display name of the session's profile, and writes
 * edits back to that profile. applyDisplayName trims the field and rejects empty text with an
 * error dialog. A changed name is stored on the profile and the editor is notified through
 * fireChanged(null). When the session has no profile, the field stays empty and saving does
 * nothing.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DisplayNamePanel extends JPanel {
    protected ContactEditor listener = null;
    protected String displayName = "";
    /**
     * Read once when the panel is built and may be null; every later save goes to this same
     * object.
     */
    protected Profile2 profile = BrandResources.getSession().getProfile();
    
    JLabel nameLabel = new JLabel();
    JTextField nameField = new JTextField();
    
    public DisplayNamePanel(ContactEditor cEditor) {
        listener = cEditor;
        
        setLayout(new BorderLayout(5, 0));
        setSize(0, 0);
        
        // Placeholder text only; the localized label replaces it after applyDefaults runs.
        nameLabel.setText("Display Name:");
        add(BorderLayout.WEST, nameLabel);
        add(BorderLayout.CENTER, nameField);
        
        UiHelper.applyDefaults(this);
        
        nameLabel.setText(UIRes.U.format("P_COLON", UIRes.U.getString("DISPLAY_NAME")));
        
        // Without a profile, displayName keeps its initial empty string.
        if (profile == null) {
            return;
        }
        
        displayName = profile.getDisplayName();        
        nameField.setText(displayName);
    }
    
    protected final void saveDisplayName(String newDisplayName) {
        // Compares against the name loaded at construction, which is updated after each save.
        if (displayName.equals(newDisplayName)) {
            return;
        }
        
        // With no profile, a valid changed name is dropped and no change event fires.
        if (profile == null) {
            return;
        }
        
        profile.setDisplayName(newDisplayName);
        displayName = newDisplayName;
        listener.fireChanged(null);
    }
    
    /**
     * Only the empty string fails, but applyDisplayName trims first, so a name of only spaces is
     * rejected too.
     */
    protected final boolean isValidName(String newDisplayName) {
        if (newDisplayName.equals("")) {
            String msg = UIRes.U.format("MSG_ERR_INVALID", UIRes.U.getString("DISPLAY_NAME"));
            
            BackupManager.showErrorMessage(msg);
            
            return false;
        }
        
        return true;
    }

    /**
     * Returns true for any nonempty name, including one equal to the current name or one not saved
     * because there is no profile.
     */
    public final boolean applyDisplayName() {
        String newDisplayName = nameField.getText().trim();
        
        if (!isValidName(newDisplayName)) {
            return false;
        }
        saveDisplayName(newDisplayName);
        
        return true;
    }
}
