/*
 * Extends the authentication settings panel with a notes.ini path panel and an install-type combo
 * for Lotus Domino or Lotus Notes. initDefaults fetches both default notes.ini paths, so it has to
 * run before updateIniPath can fill anything. updateIniPath copies the path matching the chosen
 * type into the path field. applySettings writes the inherited settings, the path and the selected
 * type back to the backup set.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt$ResetEnv;
import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class SettingsPanel extends AuthSettingPanel
{
   NotesPathPanel notesPathPanel = null;
   JComboBox installCombo = null;
   
   String dominoIniPath = "";
   String notesIniPath = "";
   
   public SettingsPanel(BackupSet settings)
   {
      super(settings);
      notesPathPanel = new NotesPathPanel(settings);
      contentPanel.add(BorderLayout.SOUTH, notesPathPanel);
   }
   
   public final void initDefaults()
   {
      try
      {
         // If the Domino lookup throws, the Notes lookup is skipped and both paths stay empty; the
         // ResetEnv case also shows an information dialog.
         dominoIniPath = LotusBackupManager.getDominoDefaultNotesIniPath();
         notesIniPath  = LotusBackupManager.getNotesDefaultNotesIniPath();
      }
      catch (LotusExpt$ResetEnv e)
      {
         BackupManager.showDialogOn(getTopLevelAncestor(), UIRes.INSTANCE.getString("LOTUS_SETTINGS_UPDATED_MSG"), JOptionPane.INFORMATION_MESSAGE);
      }
      catch (Exception e)
      {
         // ignore
      }

      // initialize the install type combo
      NameValuePair[] installTypes = new NameValuePair[] {
         new NameValuePair("Lotus Domino", LotusStrings.translateBackupType("Lotus Domino")),
         new NameValuePair("Lotus Notes", LotusStrings.translateBackupType("Lotus Notes")),
      };
      
      // notify the change for the default
      installCombo = new JComboBox(installTypes);
      // Called before the null check, so the panel is notified of the combo even without a
      // setting.
      onInputChanged(installCombo);
      
      // can't update non-existent settings
      if(setting == null)
         return;

      installCombo.setFont(LookAndFeelSetup.defaultFont);
      installCombo.setSelectedIndex(
         NameValuePair.indexOfName(installTypes, setting.getApplicationType()));
      // Added after the initial selection, so setting the stored type does not fire this listener.
      installCombo.addItemListener(new MailboxComboListener(this));
   }
   
   public final void updateIniPath(String installType)
   {
      String path = "";
      if("Lotus Domino".equals(installType))
         path = dominoIniPath;
      else if("Lotus Notes".equals(installType))
         path = notesIniPath;

      // An unknown type gives an empty path and clears the field.
      notesPathPanel.iniPathField.setText(path);
   }
   
   public final void applySettings()
   {
      // Without a setting nothing is applied, not even the inherited values.
      if(setting == null)
         return;
         
      super.applySettings();

      if(notesPathPanel != null)
         notesPathPanel.applyIniPath();
         
      if(installCombo != null)
      {
         Object item = installCombo.getSelectedItem();
         // Only a CodeLabel item changes the application type; any other item leaves it as it was.
         if(item instanceof CodeLabel)
            setting.setApplicationType(((CodeLabel)item).getCode());
      }
   }
}
