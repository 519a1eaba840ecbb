package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BackupTypePanel extends BaseTypePanel {
    JRadioButton fullRadio = new JRadioButton();
    JRadioButton differentialRadio = new JRadioButton();
    JRadioButton logRadio = new JRadioButton();
    ButtonGroup group = new ButtonGroup();

    protected final void buildButtons() {
        fullRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_DBFULL"));
        fullRadio.setActionCommand("DATABASE");
        addOption(fullRadio);
        differentialRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_DBDIFF"));
        differentialRadio.setActionCommand("DIFFERENTIAL");
        addOption(differentialRadio);
        logRadio.setText(UIRes.INSTANCE.getText("V_BACKUP_TL"));
        logRadio.setActionCommand("LOG");
        addOption(logRadio);
        group.add(fullRadio);
        group.add(differentialRadio);
        group.add(logRadio);
        fullRadio.setSelected(true);
        completeLayout();
    }

    public BackupTypePanel(final Owner owner) {
        super(owner);
        buildButtons();
    }

    public final String getSelectedType() {
        return group.getSelection().getActionCommand();
    }

    public final void setSelectedType(final String type) {
        if ("DATABASE".equals(type)) {
            fullRadio.setSelected(true);
        } else if ("DIFFERENTIAL".equals(type)) {
            differentialRadio.setSelected(true);
        } else if ("LOG".equals(type)) {
            logRadio.setSelected(true);
        }
    }
}
