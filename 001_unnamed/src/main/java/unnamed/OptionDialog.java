package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Schedule dialog of an Exchange mail (MAPI) set: its type panel is ExchangeMailboxPanel.
 */
public class OptionDialog extends ScheduleDialog {
  public OptionDialog(Frame frame, ScheduleList panel, String title) {
    super(frame, panel, title);
  }

  public OptionDialog(Dialog dialog, ScheduleList panel, String title) {
    super(dialog, panel, title);
  }

  public OptionDialog(Frame frame, ScheduleList panel,
                      String title, BaseSetting setting) {
    super(frame, panel, title, setting);
  }

  public OptionDialog(Dialog dialog, ScheduleList panel,
                      String title, BaseSetting setting) {
    super(dialog, panel, title, setting);
  }

  /**
   * Each constructor forwards to the base class, which calls this method to build the
   * content panel.
   */
  protected final BaseSettingPanel createEditor(EditorContext owner) {
    return new ExchangeMailboxPanel(owner);
  }
}
