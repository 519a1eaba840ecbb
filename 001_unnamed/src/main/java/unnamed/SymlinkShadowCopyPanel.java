/*
 * Adds two yes/no choices to the inherited main panel, one for symlinks and one for shadow copy,
 * and keeps them in step with a backup set. The BackupSet constructor builds the layout, selects
 * each pair from getEnabledFlag and isAutoRetry, then disables any pair that the platform flags
 * rule out. All four radios share one TestItemListener, and onItemChanged writes a newly selected
 * choice back into settings as "Y"/"N" or a boolean. The no-argument constructor builds the
 * controls but selects nothing.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class SymlinkShadowCopyPanel extends ItemOwnerPanel
{
  JPanel mainPanel2 = new JPanel();
  BorderLayout mainLayout3 = new BorderLayout();
  JPanel shadowPanel = new JPanel();
  JPanel symlinkPanel = new JPanel();
  BorderLayout symlinkLayout = new BorderLayout();
  BorderLayout shadowLayout = new BorderLayout();
  JLabel symlinkLabel = new JLabel();
  JPanel symlinkRadioPanel = new JPanel();
  FlowLayout symlinkFlowLayout = new FlowLayout();
  ButtonGroup symlinkGroup = new ButtonGroup();
  JRadioButton symlinkNoRadio = new JRadioButton();
  JRadioButton symlinkYesRadio = new JRadioButton();
  JLabel shadowLabel = new JLabel();
  JPanel shadowRadioPanel = new JPanel();
  FlowLayout shadowFlowLayout = new FlowLayout();
  ButtonGroup shadowGroup = new ButtonGroup();
  JRadioButton shadowNoRadio = new JRadioButton();
  JRadioButton shadowYesRadio = new JRadioButton();
  TitledBorder symlinkBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), UIRes.instance.getString("T_SYMLINK")+ " (Linux)");
  TitledBorder shadowBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), UIRes.instance.getString("SHADOW_COPY") + " (Windows 2003 & XP)");
  /**
   * Created during field initialisation, before either constructor body runs, so it already exists
   * when initLayout attaches it.
   */
  TestItemListener itemListener = new TestItemListener(this);

  public SymlinkShadowCopyPanel()
  {
    try
    {
      initLayout();
      initFonts();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public SymlinkShadowCopyPanel(BackupSet backupset)
  {
    super(backupset);
    try
    {
      initLayout();
      initFonts();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    // Listeners are already attached, so setSelected here fires item events for the radio that
    // becomes selected.
    selectSymlinkOption(backupset.getEnabledFlag());
    // symlink options are not available on these platforms
    if(AppConfig.isNoLinkSupport)
    {
      symlinkLabel.setEnabled(false);
      symlinkYesRadio.setEnabled(false);
      symlinkNoRadio.setEnabled(false);
      symlinkBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
    }
    selectShadowCopyOption(backupset.isAutoRetry());
    // shadow copy options are only available on the supported platforms
    if(!AppConfig.isWindows || AppConfig.isWindows9x || AppConfig.isWindowsNt || AppConfig.isWindows2000)
    {
      // Disabling keeps the selection made above, so the stored value is still displayed.
      shadowLabel.setEnabled(false);
      shadowYesRadio.setEnabled(false);
      shadowNoRadio.setEnabled(false);
      shadowBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
    }
  }

  private final void initLayout()
  {
    mainPanel2.setLayout(mainLayout3);
    mainLayout3.setVgap(5);
    symlinkPanel.setLayout(symlinkLayout);
    shadowPanel.setLayout(shadowLayout);
    symlinkPanel.setBorder(BorderFactory.createCompoundBorder(symlinkBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    shadowPanel.setBorder(BorderFactory.createCompoundBorder(shadowBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    symlinkLabel.setText(UIRes.instance.getString("F_SYMLINK"));
    symlinkRadioPanel.setLayout(symlinkFlowLayout);
    // The vertical gap is removed so the radio row sits close
    // under its label.
    symlinkFlowLayout.setAlignment(FlowLayout.LEFT);
    symlinkFlowLayout.setVgap(0);
    symlinkNoRadio.setText(UIRes.instance.getString("B_NO"));
    symlinkNoRadio.addItemListener(itemListener);
    symlinkYesRadio.setText(UIRes.instance.getString("B_YES"));
    symlinkYesRadio.addItemListener(itemListener);
    // The -5 left and right insets cancel FlowLayout's default 5-pixel horizontal gap, so the
    // first radio lines up with the label's left edge.
    symlinkRadioPanel.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, -5));
    shadowLabel.setText(UIRes.instance.getString("SHADOW_COPY_ENABLE"));
    shadowRadioPanel.setLayout(shadowFlowLayout);
    // 0 is the value of FlowLayout.LEFT, matching the symlink row.
    shadowFlowLayout.setAlignment(0);
    shadowFlowLayout.setVgap(0);
    shadowNoRadio.setText(UIRes.instance.getString("B_NO"));
    shadowNoRadio.addItemListener(itemListener);
    shadowYesRadio.setText(UIRes.instance.getString("B_YES"));
    shadowYesRadio.addItemListener(itemListener);
    shadowRadioPanel.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, -5));
    // mainPanel comes from ItemOwnerPanel; this block goes in its south area.
    mainPanel.add(mainPanel2, "South");
    mainPanel2.add(shadowPanel, "Center");
    // Symlink goes north and shadow in the centre, so symlink shows on top whatever the add order.
    mainPanel2.add(symlinkPanel, "North");
    symlinkPanel.add(symlinkLabel, "North");
    symlinkPanel.add(symlinkRadioPanel, "Center");
    symlinkRadioPanel.add(symlinkYesRadio);

    symlinkRadioPanel.add(symlinkNoRadio);
    // Grouping makes Yes and No exclusive: selecting one deselects the other, which fires a
    // DESELECTED event that onItemChanged ignores.
    symlinkGroup.add(symlinkYesRadio);
    symlinkGroup.add(symlinkNoRadio);
    shadowPanel.add(shadowLabel, "North");
    shadowPanel.add(shadowRadioPanel, "Center");
    shadowRadioPanel.add(shadowYesRadio);
    shadowRadioPanel.add(shadowNoRadio);
    shadowGroup.add(shadowYesRadio);
    shadowGroup.add(shadowNoRadio);
  }

  private final void initFonts()
  {
    // Fonts are applied to mainPanel2 only, leaving components from ItemOwnerPanel untouched; the
    // titled borders get their title font separately.
    UiHelper.applyFonts(mainPanel2);
    symlinkBorder.setTitleFont(LookAndFeelSetup.defaultFont);
    shadowBorder.setTitleFont(LookAndFeelSetup.defaultFont);
  }

  protected final void selectSymlinkOption(String s)
  {
    // Only the exact string "Y" selects Yes; null, "y" and anything else select No.
    if("Y".equals(s))
    {
      symlinkYesRadio.setSelected(true);
    }
    else
    {
      symlinkNoRadio.setSelected(true);
    }
  }

  protected final void selectShadowCopyOption(boolean flag)
  {
    if(flag)
    {
      shadowYesRadio.setSelected(true);
    }
    else
    {
      shadowNoRadio.setSelected(true);
    }
  }

  protected final void saveSymlinkOption(boolean flag)
  {
    if(flag)
    {
      // The stored flag is "Y" or "N", which selectSymlinkOption reads back as Yes or No.
      settings.setEnabledFlag("Y");
    }
    else
    {
      settings.setEnabledFlag("N");
    }
  }

  protected final void saveShadowCopyOption(boolean flag)
  {
    settings.setAutoRetry(flag);
  }

  public final void onItemChanged(ItemEvent itemevent)
  {
    // 1 is ItemEvent.SELECTED; switching from No to Yes fires DESELECTED for No and SELECTED for
    // Yes, and only the latter saves, so each switch writes once.
    if(itemevent.getStateChange() != 1)
    {
      return;
    }
    // Items are matched by identity; an item that is none of the four radios changes nothing.
    Object obj = itemevent.getItem();
    if(obj == symlinkYesRadio)
    {
      saveSymlinkOption(true);
    }
    else
    if(obj == symlinkNoRadio)
    {
      saveSymlinkOption(false);
    }
    else
    if(obj == shadowYesRadio)
    {
      saveShadowCopyOption(true);
    }
    else
    if(obj == shadowNoRadio)
    {
      saveShadowCopyOption(false);
    }
  }

}
