/*
 * Settings panel that adds a SouthComponent for the backup set under the "South" constraint of the
 * inherited content panel, and refreshes it after each base-class refresh.
 */
package unnamed;

public class SouthPanel extends AuthSettingPanel
{

    protected SouthComponent southComponent = null;
    public SouthPanel(BackupSet bset)
    {
        super(bset);
        southComponent = new SouthComponent(bset);
        contentPanel.add("South", southComponent);
    }

    public final void refreshPanel()
    {
        super.refreshPanel();
        if (southComponent != null)
        {
            southComponent.refresh();
        }
    }



}
