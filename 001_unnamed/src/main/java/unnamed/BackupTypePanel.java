/*
 * Shows three mutually exclusive radio buttons for the backup type and maps them to the type names
 * DATABASE, DIFFERENTIAL and LOG through their action commands.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BackupTypePanel extends BaseSettingPanel {
    JRadioButton fullRadio = new JRadioButton();
    JRadioButton differentialRadio = new JRadioButton();
    JRadioButton logRadio = new JRadioButton();
    ButtonGroup group = new ButtonGroup();

    protected final void buildButtons() {
        fullRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_DBFULL"));
        fullRadio.setActionCommand("DATABASE");
        addSettingComponent(fullRadio);
        differentialRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_DBDIFF"));
        differentialRadio.setActionCommand("DIFFERENTIAL");
        addSettingComponent(differentialRadio);
        logRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_TL"));
        logRadio.setActionCommand("LOG");
        addSettingComponent(logRadio);
        group.add(fullRadio);
        group.add(differentialRadio);
        group.add(logRadio);
        // Full is selected from the start, so getTypeName has a selection to read as soon as the
        // panel is built.
        fullRadio.setSelected(true);
        finishLayout();
    }

    public BackupTypePanel(final EditorContext owner) {
        super(owner);
        buildButtons();
    }

    public final String getTypeName() {
        // Returns the selected button's action command, for example LOG when the log radio is
        // chosen.
        return group.getSelection().getActionCommand();
    }

    public final void setTypeName(final String type) {
        // An unknown or null type leaves the current selection unchanged.
        if ("DATABASE".equals(type)) {
            fullRadio.setSelected(true);
        } else if ("DIFFERENTIAL".equals(type)) {
            differentialRadio.setSelected(true);
        } else if ("LOG".equals(type)) {
            logRadio.setSelected(true);
        }
    }
}
