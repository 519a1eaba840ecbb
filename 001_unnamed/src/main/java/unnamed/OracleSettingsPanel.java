/*
 * Swing panel that shows and edits the login, password, host, database user and instance name of
 * an Oracle backup set. The no-argument constructor only lays out a titled box, with labels in a
 * west column, fields in a center column and a separator above the lower block. The BackupSet
 * constructor then copies values into the fields and attaches one shared document listener to all
 * five. saveToSettings writes the field text back to the set. Nothing is written unless a non-null
 * BackupSet was given.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class OracleSettingsPanel
    extends JPanel {
    protected BackupSet settings = null;
    /**
     * An etched border whose title font is set at the end of the layout constructor, after
     * UiHelper.applyDefaults has run over the panel.
     */
    protected TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(148, 145, 140)), UIRes.resources.getMessage("ORACLE_SERVER"));
    JPanel topPanel = new JPanel();
    JPanel leftPanel = new JPanel();
    JLabel lidLabel = new JLabel(UIRes.resources.getMessage("F_LID"));
    JLabel passwordLabel = new JLabel(UIRes.resources.getMessage("F_PASSWORD"));
    JPanel centerPanel = new JPanel();
    JTextField lidField = new JTextField();
    JPasswordField passwordField = new JPasswordField();
    JPanel bottomPanel = new JPanel();
    JPanel bottomLeftPanel = new JPanel();
    JLabel hostLabel = new JLabel(UIRes.resources.formatMessage("P_COLON", UIRes.resources.getMessage("T_Host")));
    JLabel portLabel = new JLabel(UIRes.resources.formatMessage("P_COLON", UIRes.resources.getMessage("T_Port")));
    JLabel sidLabel = new JLabel(UIRes.resources.formatMessage("P_COLON", UIRes.resources.getMessage("T_SID")));
    JPanel bottomCenterPanel = new JPanel();
    JTextField hostField = new JTextField();
    JTextField dbUserField = new JTextField();
    JTextField sidField = new JTextField();

    public OracleSettingsPanel() {
        setLayout(new BorderLayout(0, 0));
        setSize(430, 270);
        topPanel.setLayout(new BorderLayout(2, 5));
        add("North", topPanel);
        // Zero rows and one column let GridLayout stack any number of labels, one per row. Each
        // label therefore sits level with the field at the same index in centerPanel.
        leftPanel.setLayout(new GridLayout(0, 1, 0, 1));
        topPanel.add("West", leftPanel);
        leftPanel.add(lidLabel);
        leftPanel.add(passwordLabel);
        centerPanel.setLayout(new GridLayout(0, 1, 0, 1));
        topPanel.add("Center", centerPanel);
        centerPanel.add(lidField);
        centerPanel.add(passwordField);

        bottomPanel.setLayout(new BorderLayout(2, 5));
        topPanel.add("South", bottomPanel);
        bottomLeftPanel.setLayout(new GridLayout(0, 1, 0, 1));
        bottomPanel.add("West", bottomLeftPanel);
        bottomLeftPanel.add(hostLabel);
        bottomLeftPanel.add(portLabel);
        bottomLeftPanel.add(sidLabel);
        bottomCenterPanel.setLayout(new GridLayout(0, 1, 0, 1));
        bottomPanel.add("Center", bottomCenterPanel);
        bottomCenterPanel.add(hostField);
        // Filled from the backup set's getDbUser and saved back through setDbUser.
        bottomCenterPanel.add(dbUserField);
        bottomCenterPanel.add(sidField);
        topPanel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        bottomPanel.add("North", new JSeparator());

        UiHelper.applyDefaults(this);
        border.setTitleFont(LookAndFeelSetup.defaultFont);
    }

    /*
     * Creates the panel and fills it with the given Oracle settings
     */
    public OracleSettingsPanel(BackupSet settings) {
        this();
        // A null set leaves the fields empty, attaches no listeners and keeps settings null, so
        // saveToSettings then returns at once.
        if (settings == null) {
            return;
        }
        else {
            this.settings = settings;
        }
        this.lidField.setText(settings.getUserName());
        this.passwordField.setText(settings.getPassword());
        this.hostField.setText(settings.getHostAddress());
        this.dbUserField.setText(settings.getDbUser());
        this.sidField.setText(settings.getInstanceName());
        OracleSettingsListener listener = new OracleSettingsListener(this);
        // JPasswordField extends JTextField, which lets the password field share this array and
        // the single listener instance.
        JTextField[] fields = {lidField, passwordField, hostField, dbUserField, sidField};
        for (int i = 0; i < fields.length; i++) {
            fields[i].getDocument().addDocumentListener(listener);
        }
    }

    public final void saveToSettings() {
        if (settings == null) {
            return;
        }
        settings.setUserName(this.lidField.getText());
        // getPassword returns a char array, so it is turned into a String before it is stored.
        settings.setPassword(new String(this.passwordField.getPassword()));
        settings.setHostAddress(this.hostField.getText());
        settings.setDbUser(this.dbUserField.getText());
        settings.setInstanceName(this.sidField.getText());
    }
}
