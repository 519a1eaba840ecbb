/*
 * Lays out a backup set's encryption choice: default encryption keyed by the session password,
 * custom encryption with an algorithm, mode and key, or no encryption. Item events from the
 * default, custom and no-encryption controls go to one forwarder. hideDetails, showDetails and
 * onModeChanged toggle the detail area and the custom fields. validateInput checks the custom key
 * pair, and applyChanges writes the chosen setting into the session configuration under the backup
 * set id.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The panel holds the encryption settings of a backup set.
 */

public class EncryptionPanel extends ValidatedPanel {
    JPanel topPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    JRadioButton defaultRadio = new JRadioButton();
    JRadioButton customRadio = new JRadioButton();
    JPanel detailPanel = new JPanel();
    JPanel optionsPanel = new JPanel();
    JCheckBox noEncryptCheck = new JCheckBox();
    JPanel algorithmPanel = new JPanel();
    JPanel algorithmRow = new JPanel();
    JLabel algorithmLabel = new JLabel();
    JComboBox algorithmCombo = new JComboBox();
    JPanel modePanel = new JPanel();
    JLabel modeLabel = new JLabel();
    JPanel modeOptionsPanel = new JPanel();
    JRadioButton cbcRadio = new JRadioButton();
    JRadioButton ecbRadio = new JRadioButton();
    JPanel keyPanel = new JPanel();
    JPanel keyLabelPanel = new JPanel();
    JLabel keyLabel = new JLabel();
    JLabel confirmKeyLabel = new JLabel();
    JPanel keyFieldPanel = new JPanel();
    JPasswordField keyField = new JPasswordField();
    JPasswordField confirmKeyField = new JPasswordField();

    public EncryptionPanel(final BackupSet backupSet) {
        super(backupSet);
        topPanel.setLayout(new BorderLayout(0, 5));
        this.add("North", topPanel);
        centerPanel.setLayout(new GridLayout(0, 1, 0, 0));
        topPanel.add("Center", centerPanel);
        // The localized texts assigned further down in the constructor replace these English
        // labels before the panel is shown.
        defaultRadio.setText("Default (Use Password as Encrypting Key)");
        centerPanel.add(defaultRadio);
        customRadio.setText("Custom");
        centerPanel.add(customRadio);
        detailPanel.setLayout(new BorderLayout(0, 5));
        topPanel.add("South", detailPanel);
        optionsPanel.setLayout(new BorderLayout(0, 5));
        detailPanel.add("Center", optionsPanel);
        noEncryptCheck.setText("Do NOT use encryption.");
        optionsPanel.add("North", noEncryptCheck);
        algorithmPanel.setLayout(new BorderLayout(0, 0));
        optionsPanel.add("Center", algorithmPanel);
        algorithmRow.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        algorithmPanel.add("North", algorithmRow);
        algorithmLabel.setText("Algorithm:");
        algorithmRow.add(algorithmLabel);
        algorithmRow.add(algorithmCombo);
        modePanel.setLayout(new BorderLayout(0, 0));
        algorithmPanel.add("Center", modePanel);
        modePanel.setBackground(new java.awt.Color(204, 204, 204));
        modeLabel.setVerticalAlignment(SwingConstants.TOP);
        modeLabel.setText("Mode:");
        modeLabel.setOpaque(true);
        modePanel.add("North", modeLabel);
        modeOptionsPanel.setLayout(new GridLayout(0, 1, 0, 0));
        modePanel.add("Center", modeOptionsPanel);
        cbcRadio.setText("CBC (Cipher Block Chaining)");
        modeOptionsPanel.add(cbcRadio);
        ecbRadio.setText("ECB (Electronic CookBook)");
        modeOptionsPanel.add(ecbRadio);
        keyPanel.setLayout(new BorderLayout(5, 0));
        algorithmPanel.add("South", keyPanel);
        keyLabelPanel.setLayout(new GridLayout(0, 1, 0, 2));
        keyPanel.add("West", keyLabelPanel);
        keyLabel.setText("Encrypting Key:");
        keyLabelPanel.add(keyLabel);
        confirmKeyLabel.setText("Confirm Encrypting Key:");
        keyLabelPanel.add(confirmKeyLabel);
        keyFieldPanel.setLayout(new GridLayout(0, 1, 0, 2));
        keyPanel.add("Center", keyFieldPanel);
        keyFieldPanel.add(keyField);
        keyFieldPanel.add(confirmKeyField);
        detailPanel.add("North", new JSeparator());
        // The negative side insets pull the algorithm row 5 pixels outward on each side,
        // offsetting the FlowLayout's 5-pixel horizontal gap at the edges.
        algorithmRow.setBorder(new EmptyBorder(0, -5, 0, -5));
        modeOptionsPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
        // The variable is reused for a second group. The first group still keeps default and
        // custom exclusive, because each button's model keeps its own group.
        ButtonGroup group = new ButtonGroup();
        group.add(defaultRadio);
        group.add(customRadio);
        group = new ButtonGroup();
        group.add(cbcRadio);
        group.add(ecbRadio);
        // The list order matters: index 0, selected below, makes AES the initial algorithm.
        Vector v = new Vector();
        v.add("AES");
        v.add("DESede");
        v.add("Twofish");
        algorithmCombo.setModel(new DefaultComboBoxModel(v));
        defaultRadio.setText(UIRes.INSTANCE.getText("DEFAULT") +
                " (" + UIRes.INSTANCE.getText("DEF_CRYPTO_DEFAULT") + ")");
        customRadio.setText(UIRes.INSTANCE.getText("CUSTOM"));
        noEncryptCheck.setText(UIRes.INSTANCE.getText("V_ENCRYPT"));
        algorithmLabel.setText(UIRes.INSTANCE.getText("F_ALGORITHM"));
        modeLabel.setText(UIRes.INSTANCE.getText("F_MODE"));
        cbcRadio.setText("CBC (Cipher Block Chaining)");
        ecbRadio.setText("ECB (Electronic CookBook)");
        // The key labels are built by formatting the T_Key and T_Key_Confirm texts through the
        // P_COLON pattern.
        keyLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getText("T_Key")));
        confirmKeyLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getText("T_Key_Confirm")));
        UiHelper.setupComponent(this);
        // A single forwarder listens to all three controls. It is registered before the initial
        // selections, so the first change of defaultRadio to selected reaches it.
        final EncryptionItemForwarder listener = new EncryptionItemForwarder(this);
        defaultRadio.addItemListener(listener);
        customRadio.addItemListener(listener);
        noEncryptCheck.addItemListener(listener);
        defaultRadio.setSelected(true);
        // Custom mode therefore starts from AES with CBC until the user changes them.
        algorithmCombo.setSelectedIndex(0);
        cbcRadio.setSelected(true);
    }

    /**
     * Check that a custom key is given and confirmed.
     * 
     * @return A boolean indicating whether the input is valid.
     */
    protected final boolean validateInput() {
        // Keys are checked only for custom encryption. With the default option, or with encryption
        // turned off, any field content is accepted.
        if (!defaultRadio.isSelected() && !noEncryptCheck.isSelected()) {
            final String key = new String(keyField.getPassword());
            // The empty check runs first, so a blank key with a blank confirmation is reported as
            // empty rather than as a mismatch.
            if ("".equals(key)) {
                BackupManager.showErrorMessage(UIRes.INSTANCE.getText("M_ERR_ENCRYPT_EMPTY"));
                return false;
            }
            if (!key.equals(new String(confirmKeyField.getPassword()))) {
                BackupManager.showErrorMessage(UIRes.INSTANCE.getText("M_Key_NOTMatch"));
                return false;
            }
        }
        return true;
    }

    /**
     * Store the chosen encryption setting for the backup set.
     */
    protected final void applyChanges() {
        // Without a backup set there is no id to store the setting under, so nothing is written.
        if (null == backupSet) {
            return;
        }
        final PropertyConfigFile session = BrandResources.getSession().getConfigFile();
        // These empty strings remain in the no-encryption case, which therefore stores an empty
        // key, algorithm and mode.
        String algorithm = "";
        String mode = "";
        String key = "";
        // The default option takes precedence even when the no-encryption box is ticked, and
        // stores AES with CBC keyed by the session password.
        if (defaultRadio.isSelected()) {
            algorithm = "AES";
            mode = "CBC";
            key = session.getPassword();
        } else if (!noEncryptCheck.isSelected()) {
            // For example, custom with Twofish, ECB and key k stores BackupSetInfo(k, Twofish,
            // ECB, PKCS7Padding). The padding is the same in every case.
            algorithm = (String)algorithmCombo.getSelectedItem();
            if (cbcRadio.isSelected()) {
                mode = "CBC";
            } else {
                mode = "ECB";
            }
            key = new String(keyField.getPassword());
        }
        session.setBackupSetting(backupSet.getBackupSetId(),
                new BackupSetInfo(key, algorithm, mode, "PKCS7Padding"));
    }

    /**
     * Only the SELECTED transition hides the details; deselection events are ignored.
     */
    final void hideDetails(final ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            detailPanel.setVisible(false);
        }
    }

    /**
     * Showing the details packs the enclosing window so it can grow to fit them. Hiding does not
     * repack.
     */
    final void showDetails(final ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            detailPanel.setVisible(true);
            packWindow();
        }
    }

    /**
     * Try to pack the parent window.
     */
    protected final void packWindow() {
        // Walks up the container chain to the first Window and packs it. If the panel is not
        // inside any window, nothing happens.
        java.awt.Component parent = this.getParent();
        while (parent != null) { // inside a container?
            if (parent instanceof java.awt.Window) { // is the container a window?
                ((java.awt.Window) parent).pack();
                break; // out of while loop
            }
            parent = parent.getParent(); // no, try the next level
        }
    }

    /**
     * A SELECTED event disables the custom fields, and a DESELECTED event enables them again.
     */
    final void onModeChanged(final ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            setCustomEnabled(false);
        } else {
            setCustomEnabled(true);
        }
    }

    protected final void setCustomEnabled(final boolean enabled) {
        algorithmLabel.setEnabled(enabled);
        algorithmCombo.setEnabled(enabled);
        modeLabel.setEnabled(enabled);
        cbcRadio.setEnabled(enabled);
        ecbRadio.setEnabled(enabled);
        keyLabel.setEnabled(enabled);
        keyField.setEnabled(enabled);
        confirmKeyLabel.setEnabled(enabled);
        confirmKeyField.setEnabled(enabled);
        // The key fields' backgrounds also switch, between the look-and-feel's text field colour
        // and its panel colour, so disabled fields blend into the panel.
        Color color = null;
        if (enabled) {
            color = UIManager.getColor("TextField.background");
            keyField.setBackground(color);
            confirmKeyField.setBackground(color);
        } else {
            color = UIManager.getColor("Panel.background");
            keyField.setBackground(color);
            confirmKeyField.setBackground(color);
        }
    }
}
