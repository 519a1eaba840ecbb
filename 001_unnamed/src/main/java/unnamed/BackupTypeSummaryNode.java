/*
 * Builds the one-line summary for a backup-type setting: the setting's name, with DATABASE and LOG
 * swapped for localized labels, then the localized separator, then the summary the parent editor
 * gives.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

class BackupTypeSummaryNode extends ItemEditor {

    private final BaseEditorPanelImpl backupSet;

    public BackupTypeSummaryNode(BaseEditorPanelImpl backupSet, BaseSetting aSetting) {
        super(backupSet, aSetting);
        this.backupSet = backupSet;
    }

    protected final String getSummary() {
        String type = setting.getName();
        // Only these two names are translated; any other name, including null, is used as it
        // stands.
        if ("DATABASE".equals(type)) {
            type = UIRes.U.getString("V_DATABASE");
        } else if ("LOG".equals(type)) {
            type = UIRes.U.getString("V_BACKUPTYPE_TL_LOTUS");
        }

        // For LOG this gives the Lotus log label, then the separator, then the parent's text on
        // the next line.
        String desc = (new StringBuffer()).append(type).append(UIRes.U.getString("P_SEMICOLON")).toString();
        desc = (new StringBuffer()).append(desc).append(super.getSummary()).toString();

        return desc;
    }

}
