/*
 * Settings panel whose contents follow the product type passed in. "Lotus Domino" gets database
 * and log radio buttons in one group, with database selected at first. "Lotus Notes" gets only a
 * label and always reports DATABASE. Any other product type adds nothing and reports an empty
 * string. The chosen type travels as the action command strings DATABASE and LOG.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class LotusBackupTypePanel
    extends BaseSettingPanel {
    protected String productType = "";
    JLabel notesLabel = new JLabel();
    JRadioButton databaseButton = new JRadioButton();
    JRadioButton logButton = new JRadioButton();
    ButtonGroup buttonGroup = new ButtonGroup();

    protected final void initComponents() {
        if ("Lotus Domino".equals(productType)) {
            databaseButton.setText(UIRes.U.getMessage("V_BACKUPTYPE_DB_LOTUS"));
            databaseButton.setActionCommand("DATABASE");
            addSettingComponent(databaseButton);

            logButton.setText(UIRes.U.getMessage("V_BACKUPTYPE_TL_LOTUS"));
            logButton.setActionCommand("LOG");
            addSettingComponent(logButton);

            buttonGroup.add(databaseButton);
            buttonGroup.add(logButton);
            // Selecting a button here means the group always has a selection later, so
            // getSelection in getBackupType does not return null for Domino.
            databaseButton.setSelected(true);
        }
        else if ("Lotus Notes".equals(productType)) {
            notesLabel.setText(UIRes.U.getMessage("V_BACKUPTYPE_DB_LOTUS"));
            addSettingComponent(notesLabel);
        }

        finishLayout();
    }

    public LotusBackupTypePanel(EditorContext context, String productType) {
        super(context);
        // productType must be set before initComponents runs, because it chooses which components
        // are added.
        this.productType = productType;
        initComponents();
    }

    public final String getBackupType()
    {
        String type = "";
        if ("Lotus Domino".equals(productType))
            type = buttonGroup.getSelection().getActionCommand();
        else if ("Lotus Notes".equals(productType))
            type = "DATABASE";
        return type;
    }

    public final void setBackupType(String type)
    {
        // Notes and unknown products ignore the call. An unknown type string leaves the current
        // selection unchanged.
        if (!"Lotus Domino".equals(productType))
            return;

        if ("DATABASE".equals(type)) {
            databaseButton.setSelected(true);
        }
        else if ("LOG".equals(type)) {
            logButton.setSelected(true);
        }
    }

    // The setting name of a schedule edited here is its backup type.
    public final String getTypeName()
    {
        return getBackupType();
    }

    public final void setTypeName(String typeName)
    {
        setBackupType(typeName);
    }
}
