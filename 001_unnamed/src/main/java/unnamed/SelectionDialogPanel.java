/*
 * Editor panel that edits its tasks in ItemEditor panels and opens AlternateDialog windows titled
 * with the backup set's name and owned by the panel's top-level window.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

public class SelectionDialogPanel
    extends BaseEditorPanel
{
  public SelectionDialogPanel(BackupSet backupSet)
  {
    super(backupSet);
  }

  protected final ItemEditor createTaskPanel(BaseSetting setting)
  {
    return new ItemEditor(this, setting);
  }

  protected final void showDefaultDialog()
  {
    // If the panel sits in neither a Dialog nor a Frame, e.g. it is not yet in any window, no
    // dialog is shown.
    Container owner = this.getTopLevelAncestor();

    if (owner instanceof Dialog)
    {
        new AlternateDialog( (Dialog) owner, this, backupSet.getName())
           .setVisible(true);
    }
    else if (owner instanceof Frame)
    {
      new AlternateDialog( (Frame) owner, this, backupSet.getName())
                                     .setVisible(true);
    }
  }

  /**
   * Uses the same owner rules as showDefaultDialog, but passes in the setting being edited.
   */
  protected final void showDialog(BaseSetting setting)
  {
    Container owner = this.getTopLevelAncestor();
    if (owner instanceof Dialog)
    {
      new AlternateDialog( (Dialog) owner, this, backupSet.getName(),
                              setting).setVisible(true);
    }
    else if (owner instanceof Frame)
    {
      new AlternateDialog( (Frame) owner, this, backupSet.getName(),
                              setting).setVisible(true);
    }
  }
}
