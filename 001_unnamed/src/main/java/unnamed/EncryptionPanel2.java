/*
 * Shows and edits one item's encryption setting, looked up by the ID given to the constructor.
 * When the server config holds a setting, the input controls are hidden and a read-only summary
 * shows it; otherwise only the input controls stay visible, and their choice can be checked with
 * validateKey and written with storeSetting. The constructor lays out the controls, then adds
 * listeners, then loads the setting, so loading a setting already reaches the registered
 * listeners. The visibility of checkPanel is the shared state that tells storeSetting and
 * validateKey whether input is in play.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class EncryptionPanel2 extends JPanel
{
    /**
     * Key under which the setting is read from the server config and written to the config file.
     */
    protected String itemId;
    /**
     * Key of a loaded setting that uses encryption; stays empty when no setting, or a setting with
     * no algorithm, is loaded.
     */
    protected String encryptedKey = "";
    /**
     * Fixed list of algorithm names; the selected item is stored verbatim as the setting's
     * algorithm.
     */
    protected DefaultComboBoxModel algorithmModel;

    JPanel topPanel = new JPanel();
    JPanel checkPanel = new JPanel();
    JCheckBox encryptCheckBox = new JCheckBox();
    JPanel middlePanel = new JPanel();
    JPanel algorithmPanel = new JPanel();
    JLabel algorithmLabel = new JLabel();
    JComboBox algorithmCombo = new JComboBox();

    JPanel modePanel = new JPanel();
    JLabel modeLabel = new JLabel();
    JPanel modeRadioPanel = new JPanel();
    JRadioButton cbcRadio = new JRadioButton();
    JRadioButton ecbRadio = new JRadioButton();

    JPanel keyPanel = new JPanel();
    JPanel keyLabelPanel = new JPanel();
    JLabel keyLabel = new JLabel();
    JLabel confirmKeyLabel = new JLabel();

    JPanel keyFieldPanel = new JPanel();
    JPasswordField keyField = new JPasswordField();
    JPasswordField confirmKeyField = new JPasswordField();

    JLabel noEncryptLabel = new JLabel();

    JPanel summaryPanel = new JPanel();
    JPanel summaryLabelPanel = new JPanel();
    JLabel summaryAlgorithmLabel = new JLabel();
    JLabel summaryModeLabel = new JLabel();
    JLabel summaryKeyLabel = new JLabel();

    JPanel summaryValuePanel = new JPanel();
    JLabel summaryAlgorithmValue = new JLabel();
    JLabel summaryKeyValue = new JLabel();
    JTextField summaryKeyText = new JTextField();

    JPanel maskPanel = new JPanel();
    JCheckBox maskKeyCheckBox = new JCheckBox();


    public EncryptionPanel2(String s)
    {
        itemId = s;

        buildLayout();
        addListeners();
        loadSettings();
    }

    public final void buildLayout()
    {
        setLayout(new BorderLayout(0, 0));
        setSize(300, 250);
        topPanel.setLayout(new BorderLayout(0, 0));
        add("North", topPanel);

        checkPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add("North", checkPanel);
        // These English texts are replaced by the UIRes texts set after installDefaults below; the
        // action commands keep the English strings.
        encryptCheckBox.setText("Do NOT use encryption.");
        encryptCheckBox.setActionCommand("Do NOT use encryption.");
        checkPanel.add("North", encryptCheckBox);

        middlePanel.setLayout(new BorderLayout(0, 0));
        checkPanel.add("Center", middlePanel);

        // The -5 left and right insets given to algorithmPanel
        // below cancel the 5-pixel edge gap, so the label lines up with the checkbox.
        algorithmPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        middlePanel.add("North", algorithmPanel);
        algorithmLabel.setText("Algorithm:");
        algorithmPanel.add(algorithmLabel);

        algorithmPanel.add(algorithmCombo);

        modePanel.setLayout(new BorderLayout(0, 0));
        middlePanel.add("Center", modePanel);
        modePanel.setBackground(new Color(204, 204, 204));
        // Keeps the label at the top beside the radio buttons.
        modeLabel.setVerticalAlignment(SwingConstants.TOP);
        modeLabel.setText("Mode:");
        modeLabel.setOpaque(true);
        modePanel.add("North", modeLabel);

        modeRadioPanel.setLayout(new GridLayout(0, 1, 0, 0));
        modePanel.add("Center", modeRadioPanel);
        cbcRadio.setText("CBC (Cipher Block Chaining)");
        cbcRadio.setActionCommand("CBC (Cipher Block Chaining)");
        // CBC starts selected, and the ButtonGroup built at the end keeps exactly one of the two
        // radios chosen, so storeSetting can read the mode from cbcRadio alone.
        cbcRadio.setSelected(true);
        modeRadioPanel.add(cbcRadio);
        ecbRadio.setText("ECB (Electronic CookBook)");
        ecbRadio.setActionCommand("ECB (Electronic CookBook)");
        modeRadioPanel.add(ecbRadio);
        keyPanel.setLayout(new BorderLayout(5, 0));
        middlePanel.add("South", keyPanel);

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
        // Stays visible in place of the summary when a loaded setting has an empty algorithm,
        // meaning encryption is off.
        noEncryptLabel.setText("Do NOT use encryption.");
        topPanel.add("Center", noEncryptLabel);

        summaryPanel.setLayout(new BorderLayout(5, 0));
        topPanel.add("South", summaryPanel);
        summaryLabelPanel.setLayout(new GridLayout(0, 1, 0, 0));
        summaryPanel.add("West", summaryLabelPanel);
        summaryAlgorithmLabel.setText("Algorithm:");
        summaryLabelPanel.add(summaryAlgorithmLabel);
        summaryModeLabel.setText("Mode:");
        summaryLabelPanel.add(summaryModeLabel);
        summaryKeyLabel.setText("Encrypting Key:");
        summaryLabelPanel.add(summaryKeyLabel);
        summaryValuePanel.setLayout(new GridLayout(0, 1, 0, 0));
        summaryPanel.add("Center", summaryValuePanel);
        summaryValuePanel.add(summaryAlgorithmValue);
        // Value rows line up with the label rows as algorithm, mode, key, so summaryKeyValue, in
        // the second row, is the one fillSettings gives the mode.
        summaryValuePanel.add(summaryKeyValue);
        summaryKeyText.setEditable(false);
        summaryValuePanel.add(summaryKeyText);
        maskPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        summaryPanel.add("South", maskPanel);
        maskKeyCheckBox.setText("Mask Encrypting Key");
        maskKeyCheckBox.setActionCommand("Mask Encrypting Key");
        maskPanel.add(maskKeyCheckBox);

        UiHelper.installDefaults(this);

        encryptCheckBox.setText(UIRes.INSTANCE.getString("V_ENCRYPT"));

        algorithmLabel.setText(UIRes.INSTANCE.getString("F_ALGORITHM"));
        modeLabel.setText(UIRes.INSTANCE.getString("F_MODE"));

        keyLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_Key")));
        confirmKeyLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_Key_Confirm")));

        noEncryptLabel.setText(UIRes.INSTANCE.getString("V_ENCRYPT"));

        summaryAlgorithmLabel.setText(UIRes.INSTANCE.getString("F_ALGORITHM"));
        summaryModeLabel.setText(UIRes.INSTANCE.getString("F_MODE"));
        summaryKeyLabel.setText(UIRes.INSTANCE.getString("F_KEY"));

        maskKeyCheckBox.setText(UIRes.INSTANCE.getString("V_KEY_MASK"));

        checkPanel.setBorder(new EmptyBorder(0, 5, 5, 5));
        noEncryptLabel.setBorder(new EmptyBorder(0, 5, 5, 5));

        algorithmPanel.setBorder(new EmptyBorder(0, -5, 0, -5));
        modeRadioPanel.setBorder(new EmptyBorder(0, 5, 0, 5));

        summaryPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

        ButtonGroup buttongroup = new ButtonGroup();
        buttongroup.add(cbcRadio);
        buttongroup.add(ecbRadio);

        Vector vector = new Vector();
        vector.add("Twofish");
        vector.add("DESede");
        vector.add("AES");
        algorithmModel = new DefaultComboBoxModel(vector);
        algorithmCombo.setModel(algorithmModel);
        // Twofish is selected before addListeners runs, so this first selection reaches no
        // listener.
        algorithmCombo.setSelectedIndex(0);
    }

    public final void addListeners()
    {
        // The encrypt checkbox feeds both toggle listeners and the shared setting listener; only
        // cbcRadio is watched for the mode, which is enough because choosing ECB deselects it and
        // raises an item event there too.
        encryptCheckBox.addItemListener(new EnableToggleListener(this));
        maskKeyCheckBox.addItemListener(new MaskKeyToggleListener(this));
        EncryptionSettingListener settingListener = new EncryptionSettingListener(this);
        encryptCheckBox.addItemListener(settingListener);
        algorithmCombo.addItemListener(settingListener);
        cbcRadio.addItemListener(settingListener);
        keyField.getDocument().addDocumentListener(settingListener);
        confirmKeyField.getDocument().addDocumentListener(settingListener);
    }

    /**
     * The choice on the input controls of a set with no setting yet becomes its setting in
     * config.sys, as the logon's EncryptSettingDialog stores it: none when the box is ticked, else
     * the algorithm, mode and key once the key is given and confirmed. Save writes config.sys.
     */
    public final void storeSetting()
    {
        // fillSettings hides checkPanel when a setting was loaded, so an existing setting is never
        // overwritten from here.
        if(!checkPanel.isVisible())
            return;
        String key = new String(keyField.getPassword());
        BackupSetInfo setting = null;
        // setting stays null when the box is clear and the key is empty or does not match its
        // confirmation, and that null is what gets passed on for the item. A ticked box stores
        // empty key, algorithm and mode to record no encryption.
        if(encryptCheckBox.isSelected())
            setting = new BackupSetInfo("", "", "", "PKCS7Padding");
        else if(!key.equals("") && key.equals(new String(confirmKeyField.getPassword())))
            setting = new BackupSetInfo(key, (String) algorithmCombo.getSelectedItem(), cbcRadio.isSelected() ? "CBC" : "ECB", "PKCS7Padding");
        BrandResources.getSession().getConfigFile().setBackupSetting(itemId, setting);
    }

    /**
     * A key typed on the input controls that is empty or not confirmed is refused, with the
     * message the logon's dialog gives; true when there is none to refuse.
     */
    public final boolean validateKey()
    {
        String key = new String(keyField.getPassword());
        String confirm = new String(confirmKeyField.getPassword());
        // Nothing to check when input is hidden, encryption is declined or both fields are empty.
        // Example: key "" and confirm "x" give a total length of 1, so the check falls through,
        // the empty-key message shows and false is returned; key "ab" with confirm "ac" gives the
        // mismatch message instead.
        if(!checkPanel.isVisible() || encryptCheckBox.isSelected() || key.length() + confirm.length() == 0)
            return true;
        if(key.equals(""))
            BackupManager.showErrorMessage(UIRes.INSTANCE.getText("M_ERR_ENCRYPT_EMPTY"));
        else if(!key.equals(confirm))
            BackupManager.showErrorMessage(UIRes.INSTANCE.getText("M_Key_NOTMatch"));
        else
            return true;
        return false;
    }

    public final void loadSettings()
    {
        PropertyConfigFile propertyconfigfile = BrandResources.getSession().getServerConfig();
        BackupSetInfo backupsetinfo = null;
        if(propertyconfigfile != null)
            backupsetinfo = propertyconfigfile.getBackupSetting(itemId);

        // No server config and no setting for the item are handled alike: the read-only views hide
        // and the input controls remain.
        if(backupsetinfo == null)
            hideSettings();
        else
            fillSettings(backupsetinfo);
    }

    /**
     * Enables or greys out the algorithm, mode and key controls together; the two password fields
     * also swap to the panel background while off and back to the text-field background while on.
     */
    public final void setControlsEnabled(boolean flag)
    {
        algorithmLabel.setEnabled(flag);
        algorithmCombo.setEnabled(flag);
        modeLabel.setEnabled(flag);
        cbcRadio.setEnabled(flag);
        ecbRadio.setEnabled(flag);
        keyLabel.setEnabled(flag);
        keyField.setEnabled(flag);
        confirmKeyLabel.setEnabled(flag);
        confirmKeyField.setEnabled(flag);

        Object obj = null;
        if(flag)
        {
            Color color = UIManager.getColor("TextField.background");
            keyField.setBackground(color);
            confirmKeyField.setBackground(color);
        } else
        {
            Color color = UIManager.getColor("Panel.background");
            keyField.setBackground(color);
            confirmKeyField.setBackground(color);
        }
    }

    public final void fillSettings(BackupSetInfo backupsetinfo)
    {
        // Hiding checkPanel makes storeSetting and validateKey return at once from here on.
        checkPanel.setVisible(false);
        // An empty algorithm marks a stored choice of no encryption, so only the no-encryption
        // label remains.
        if(backupsetinfo.getAlgorithm().equals(""))
        {
            summaryPanel.setVisible(false);
        } else
        {
            noEncryptLabel.setVisible(false);
            summaryAlgorithmValue.setText(backupsetinfo.getAlgorithm());
            summaryKeyValue.setText(backupsetinfo.getMode());
            encryptedKey = backupsetinfo.getKey();
            // If the box was clear, this change fires the listeners added in the constructor.
            encryptCheckBox.setSelected(true);
        }

        BsetRestrictions config = BrandResources.getSession().getCustomConfig();
        // The mask option stays in the summary unless the custom config disables it.
        if(config.isKeyMaskDisabled())
            maskPanel.setVisible(false);
    }

    /**
     * With no setting loaded, both read-only views are hidden and only the input controls show.
     */
    public final void hideSettings()
    {
        noEncryptLabel.setVisible(false);
        summaryPanel.setVisible(false);
    }

}
