package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Option dialog that supplies an OptionTypePanel as its type panel.
 */
public class OptionDialog extends BaseOptionDialog {
  public OptionDialog(Frame frame, SettingsOwner panel, String title) {
    super(frame, panel, title);
  }

  public OptionDialog(Dialog dialog, SettingsOwner panel, String title) {
    super(dialog, panel, title);
  }

  public OptionDialog(Frame frame, SettingsOwner panel,
                      String title, BaseSetting setting) {
    super(frame, panel, title, setting);
  }

  public OptionDialog(Dialog dialog, SettingsOwner panel,
                      String title, BaseSetting setting) {
    super(dialog, panel, title, setting);
  }

  /**
   * Each constructor forwards to the base class, which presumably calls this method to build the
   * content panel.
   */
  protected final BaseTypePanel createPanel(Owner owner) {
    return new OptionTypePanel(owner);
  }
}
