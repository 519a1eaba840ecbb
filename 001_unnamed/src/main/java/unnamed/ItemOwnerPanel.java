/*
 * Edits one BackupSet through a panel that holds a transfer block size combo, a read-only
 * temporary directory field with a browse button, a remove-temp checkbox and a yes/no file
 * permissions choice. The constructor builds the widgets and listeners first, then the load
 * methods copy values from the backup set into the widgets. Listener callbacks call the apply
 * methods, which write each change back to the same backup set. Every load and apply method
 * returns at once when no backup set was given, so the no-argument panel only displays.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class ItemOwnerPanel extends LabelPanel
{
   /**
    * Stays null with the no-argument constructor, which makes every load and apply method a no-op.
    */
   protected BackupSet settings = null;
   
   /**
    * Each entry is a number followed by one suffix character; applyTransferSize relies on that
    * form when it strips the last character.
    */
   Object[] sizeOptions = {"1k", "2k", "4k", "8k", "16k", "32k", "64k", "128k", "256k"};

   protected JPanel mainPanel = new JPanel();
   BorderLayout mainLayout2 = new BorderLayout();

   JPanel transferPanel = new JPanel();
   FlowLayout transferLayout = new FlowLayout();
   JComboBox sizeCombo = new JComboBox(sizeOptions);
   JLabel sizeLabel = new JLabel();
   TitledBorder transferBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white,
      new Color(148, 145, 140)),
      UIRes.INSTANCE.getString("T_TRANSIZE"));
   TitledBorder tempDirBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white,
      new Color(148, 145, 140)), UIRes.INSTANCE.getString("F_TMPDIR"));
   TitledBorder permissionsBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white,
      new Color(148, 145, 140)), UIRes.INSTANCE.getString("FILE_PERMISSIONS"));

   JPanel tempDirPanel = new JPanel();
   BorderLayout tempDirLayout = new BorderLayout();
   JPanel pathPanel = new JPanel();
   GridBagLayout pathLayout = new GridBagLayout();
   /**
    * Made non-editable in initLayout, so its text changes through loadPath and the browse dialog,
    * not through typing.
    */
   JTextField pathField = new JTextField();
   JButton browseButton = new JButton();
   JCheckBox removeTempCheck = new JCheckBox();
   JPanel permissionsOuter = new JPanel();
   BorderLayout outerLayout= new BorderLayout();

   JPanel permissionsPanel = new JPanel();
   GridBagLayout permissionsLayout = new GridBagLayout();
   JLabel permissionsLabel = new JLabel(UIRes.INSTANCE.getString("BACKUP_FILE_PERMISSIONS_QUESTION"));
   ButtonGroup permissionGroup = new ButtonGroup();
   JRadioButton yesButton = new JRadioButton(UIRes.INSTANCE.getString("B_YES"));
   JRadioButton noButton = new JRadioButton(UIRes.INSTANCE.getString("B_NO"));
   /**
    * One listener is shared by both radio buttons; permissionChanged tells them apart by the event
    * item.
    */
   ItemChangeListener3 permissionListener = new ItemChangeListener3(this);

   public ItemOwnerPanel()
   {
      super();

      try
      {
         initLayout();
         initFonts();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * this() builds the whole UI before settings is assigned, so the listeners already exist when
    * the load calls below change the widgets.
    */
   public ItemOwnerPanel(BackupSet settings)
   {
      this();
      this.settings = settings;
      
      // hide the remove-temp-file option for these backup types
      if(settings != null)
      {
         String applicationType = settings.getApplicationType();
         // For these application types the checkbox is hidden, but it is still loaded and still
         // bound to the backup set.
         if("FILE".equals(applicationType) ||
            "Microsoft Exchange Mail (MAPI)".equals(
               applicationType) ||
            "Microsoft Exchange Mail".equals(applicationType))
         {
            removeTempCheck.setVisible(false);
         }
      }
      
      // setTransferSize has no null check of its own, so the guard is needed here.
      if(settings != null)
         setTransferSize(settings.getBlockSize());
      loadPath();
      loadRemoveTemp();
      loadPermissions();
   }

   private void initLayout()
   {
      mainPanel.setLayout(mainLayout2);
      transferPanel.setBorder(BorderFactory.createCompoundBorder(
         transferBorder, BorderFactory.createEmptyBorder(0,0,5,0)));
      transferPanel.setLayout(transferLayout);
      mainLayout2.setVgap(5);
      transferLayout.setAlignment(FlowLayout.LEFT);
      transferLayout.setVgap(0);
      sizeLabel.setText(UIRes.INSTANCE.getString("V_BYTES"));
      // Registered before any value is loaded, so the later setTransferSize call can fire this
      // listener.
      sizeCombo.addItemListener(new ItemStateForwarder3(this));

      tempDirPanel.setBorder(BorderFactory.createCompoundBorder(
         tempDirBorder, BorderFactory.createEmptyBorder(0,5,5,5)));
      tempDirPanel.setLayout(tempDirLayout);

      pathPanel.setLayout(pathLayout);
      pathField.setBackground(Color.white);
      pathField.setEditable(false);
      pathField.setText("");
      browseButton.setText(UIRes.INSTANCE.getString("B_BROWSE"));
      browseButton.addActionListener(new ActionForwarder2(this));
      removeTempCheck.setText(UIRes.INSTANCE.getString("MSG_REMOVE_TEMP_FILE"));
      removeTempCheck.addItemListener(new ItemStateForwarder4(this));

      permissionsOuter.setLayout(outerLayout);
      outerLayout.setVgap(5);

      permissionsPanel.setBorder(BorderFactory.createCompoundBorder(
         permissionsBorder, BorderFactory.createEmptyBorder(0,5,5,5)));
      permissionsPanel.setLayout(permissionsLayout);

      westPanel.add(mainPanel, BorderLayout.NORTH);
      mainPanel.add(transferPanel, BorderLayout.CENTER);

      transferPanel.add(sizeCombo);
      transferPanel.add(sizeLabel);

      // The path field takes all spare width (weightx 1.0), while the browse button keeps its
      // preferred width, 5 pixels to the field's right.
      pathPanel.add(pathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets(0, 0, 0, 0), 0, 0));
      pathPanel.add(browseButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets(0, 5, 0, 0), 0, 0));

      tempDirPanel.add(removeTempCheck, BorderLayout.SOUTH);
      tempDirPanel.add(pathPanel, BorderLayout.CENTER);

      // Resulting stack: permissionsOuter sits at the top of mainPanel with the temp directory box
      // above the permissions box, and the transfer size box fills the centre below them.
      mainPanel.add(permissionsOuter, BorderLayout.NORTH);
      permissionsOuter.add(permissionsPanel, BorderLayout.CENTER);
      permissionsOuter.add(tempDirPanel, BorderLayout.NORTH);

      yesButton.setText(UIRes.INSTANCE.getString("B_YES"));
      yesButton.addItemListener(permissionListener);
      noButton.setText(UIRes.INSTANCE.getString("B_NO"));
      noButton.addItemListener(permissionListener);

      permissionsPanel.add(permissionsLabel, new GridBagConstraints(0, 0, 2, 1,
         1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets(0, 0, 0, 0), 0, 0));
      permissionsPanel.add(yesButton, new GridBagConstraints(0, 1, 1, 1, 0.0,
         0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets(0, 0, 0, 0), 0, 0));
      permissionsPanel.add(noButton, new GridBagConstraints(1, 1, 1, 1, 0.0,
         0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(0, 10, 0, 0), 0, 0));
 
      // Grouping keeps at most one of yes and no selected; with no backup set, neither is
      // selected.
      permissionGroup.add(yesButton);
      permissionGroup.add(noButton);

      permissionsOuter.add(permissionsPanel, BorderLayout.CENTER);
   }

   private void initFonts()
   {
      UiHelper.applyFont(mainPanel);
      transferBorder.setTitleFont(LookAndFeelSetup.defaultFont);
      tempDirBorder.setTitleFont(LookAndFeelSetup.defaultFont);
      permissionsBorder.setTitleFont(LookAndFeelSetup.defaultFont);
      
      // add input change listener for the document
      pathField.getDocument().addDocumentListener(
         new DocumentUpdateListener(this));
   }
   
   /**
    * Copies the field's full text into the backup set on each call, whether the text came from
    * loadPath or from the browse dialog; with no backup set nothing is stored.
    */
   public final void onDocumentChange(DocumentEvent e)
   {
      applyPath(pathField.getText());
   }

   /**
    * The formatted size must equal one of the combo entries, e.g. 65536 has to format as 64k to
    * select that entry. A non-editable JComboBox ignores a value that is not in its list and keeps
    * the old selection.
    */
   protected final void setTransferSize(long blockSize)
   {
      sizeCombo.setSelectedItem(ByteUtils.formatSizeAuto(blockSize));
   }
   
   protected final void loadPath()
   {
      if(settings == null)
         return;

      pathField.setText(settings.getDestinationDir());
   }
   
   protected final void loadPermissions()
   {
      if(settings == null)
         return;

      // Yes stands for isAvailable true, no for false.
      if(settings.isAvailable()) 
         yesButton.setSelected(true);
      else 
         noButton.setSelected(true);
   }

   protected final void loadRemoveTemp()
   {
      if(settings == null)
         return;

      // The checkbox mirrors isAutoSchedule directly.
      if(settings.isAutoSchedule())
         removeTempCheck.setSelected(true);
      else
         removeTempCheck.setSelected(false);
   }
   
   /**
    * Worked case: 64k loses its last character, leaving 64, and 64 times 1024 gives a block size
    * of 65536. An empty string would fail in substring, and a non-numeric prefix would fail in
    * Long.parseLong.
    */
   protected final void applyTransferSize(String transferSize)
   {
      if(settings == null || transferSize == null)
         return;

      // remove the suffix and multiply by 1K
      transferSize = transferSize.substring(0, transferSize.length()-1);
      settings.setBlockSize(Long.parseLong(transferSize)*1024);
   }
   
   protected final void applyPermissions(boolean permissions)
   {
      if(settings == null)
         return;
      
      settings.setAvailable(permissions);
   }

   protected final void applyPath(String path)
   {
      if(settings == null)
         return;

      settings.setDestinationDir(path);
   }

   protected final void applyRemoveTemp(boolean removeAfterBackup)
   {
      if(settings == null)
         return;

      settings.setAutoSchedule(removeAfterBackup);
   }

   /**
    * Reads the combo's current selection rather than the event's item, so a deselect event and the
    * select event that follows both store the newly selected size.
    */
   public final void transferSizeChanged(ItemEvent e)
   {
      applyTransferSize(sizeCombo.getSelectedItem().toString());
   }

   /**
    * Starts the chooser at the current path. On OK only the field text is set; this method does
    * not call applyPath itself.
    */
   public final void browseDirectory(ActionEvent e)
   {
      JFileChooser dialog = BackupManager.chooserForPath(pathField.getText());
      int option = dialog.showDialog(this, UIRes.INSTANCE.getString("B_OK"));

      if (option == JFileChooser.APPROVE_OPTION)
      {
         File file = dialog.getSelectedFile();
         pathField.setText(file.getAbsolutePath());
      }
   }

   /**
    * Only selection events count. The deselect event of the other button in the group is ignored,
    * so each switch stores one value.
    */
   public final void permissionChanged(ItemEvent e)
   {
      if (e.getStateChange() != ItemEvent.SELECTED)
         return;

      Object item = e.getItem();
      
      if(item == yesButton)
         applyPermissions(true);
      else if(item == noButton)
         applyPermissions(false);
   }

   /**
    * Any state other than SELECTED, that is a deselect, stores false.
    */
   public final void removeTempChanged(ItemEvent e)
   {
      if(ItemEvent.SELECTED == e.getStateChange())
         applyRemoveTemp(true);
      else
         applyRemoveTemp(false);
   }
}
