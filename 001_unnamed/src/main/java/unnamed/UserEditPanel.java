/*
 * Panel that shows the session user's login name, display name, quota, time zone and contacts,
 * laid out by jbInit and then relabelled from UIRes. Edits change the session's Profile2 directly.
 * Picking a time zone sets the profile's zone, and adding or removing a contact changes both the
 * profile's contact list and the combo box. Button clicks and combo changes reach the handler
 * methods through UserEditActionForwarder and UserEditItemHandler. The dialogs opened here share
 * the ContactEditor hub, whose events return through ViewEventHandler. Read-only accounts get the
 * editing controls hidden or disabled, and NO_CONTACT_MESSAGE fills the contact box whenever it
 * would otherwise be empty.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class UserEditPanel extends JPanel
{
   /**
    * Passed to every contact, password and display-name dialog; ViewEventHandler is registered on
    * it at the end of the constructor.
    */
   protected ContactEditor hub = new ContactEditor();
   /**
    * Read once at construction and may be null; then the update and contact methods return early
    * and the profile is never changed.
    */
   protected Profile2 user = BrandResources.getSession().getUserProfile();

   public UserEditPanel()
   {
      // Must run first: it builds the layout and sets English default texts that the following
      // lines replace with localized ones.
      jbInit();

      loginNameLabel.setText(UIRes.INSTANCE.getMessage("F_LNAME"));
      passwordLabel.setText(UIRes.INSTANCE.getMessage("F_PASSWORD"));
      displayNameLabel.setText(UIRes.INSTANCE.formatMessage("P_COLON", UIRes.INSTANCE.getMessage("DISPLAY_NAME")));
      changePasswordButton.setText(UIRes.INSTANCE.getMessage("B_CHANGE"));
      changeDisplayNameButton.setText(UIRes.INSTANCE.getMessage("B_CHANGE"));
      quotaLabel.setText(UIRes.INSTANCE.getMessage("F_QUOTA"));
      timeZoneLabel.setText(UIRes.INSTANCE.getMessage("F_TZONE"));
      contactNameLabel.setText(UIRes.INSTANCE.getMessage("F_CNAME"));
      contactEmailLabel.setText(UIRes.INSTANCE.formatMessage("P_COLON", UIRes.INSTANCE.getMessage("EMAIL")));
      addContactButton.setText(UIRes.INSTANCE.getMessage("B_ADD"));
      removeContactButton.setText(UIRes.INSTANCE.getMessage("B_DEL"));
      propertiesButton.setText(UIRes.INSTANCE.getMessage("B_PROPERTIES"));

      formPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      {
         // A 300-by-1 empty label at the bottom of westPanel raises its preferred width to at
         // least 300 pixels without taking visible height.
         JComponent spacer = new JLabel();
         spacer.setPreferredSize(new Dimension(300, 1));
         westPanel.add(spacer, BorderLayout.SOUTH);
      }
      userInfoPanel.setBorder(BackupManager.createTitledBorder(UIRes.INSTANCE.getMessage("T_INFO_USER")));
      accountPanel.setBorder(BackupManager.createTitledBorder(UIRes.INSTANCE.getMessage("T_INFO_ACC")));
      contactPanel.setBorder(BackupManager.createTitledBorder(UIRes.INSTANCE.getMessage("T_CONTACT")));

      labelValuePanel.setBorder(new EmptyBorder(0, 8, 5, 5));
      quotaPanel.setBorder(new EmptyBorder(0, 8, 5, 5));
      contactSelectPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      contactDetailsPanel.setBorder(new EmptyBorder(5, 8, 5, 8));

      updateLoginName();
      updateDisplayName();
      updateQuota();

      // Copying into a Vector gives the combo model its own list to hold.
      Vector list = new Vector(TimeZoneUtil.getTimeZoneList());
      timeZoneComboBox.setModel(new DefaultComboBoxModel(list));

      if (user != null)
      {
         // Set before any item listener is attached, so this initial selection does not call
         // onTimeZoneChanged or write back to the profile.
         timeZoneComboBox.setSelectedItem(user.getTimeZone());

         ArrayList contacts = user.getContacts();

         // With no contacts the box holds only the placeholder; addContactItem removes it later
         // and removeContactItem puts it back.
         Object[] items = { NO_CONTACT_MESSAGE };
         if (contacts.size() > 0)
         {
            items = contacts.toArray();
         }

         contactComboBox.setModel(new DefaultComboBoxModel(items));
      }

      // Runs after the contact model is set, so the labels show the initially selected contact, or
      // blanks for the placeholder.
      updateContactDetails();

      // Read-only accounts can still browse contacts in the combo box; only the change buttons,
      // the time zone box and the add, remove and properties buttons are affected.
      if (BrandResources.getSession().getAccountSettings().isReadOnly())
      {
         changePasswordButton.setVisible(false);
         changeDisplayNameButton.setVisible(false);
         timeZoneComboBox.setEnabled(false);
         contactButtonsPanel.setVisible(false);
      }

      ActionListener allButtonsListener = new UserEditActionForwarder(this);

      addContactButton.addActionListener(allButtonsListener);
      removeContactButton.addActionListener(allButtonsListener);
      propertiesButton.addActionListener(allButtonsListener);
      changePasswordButton.addActionListener(allButtonsListener);
      changeDisplayNameButton.addActionListener(allButtonsListener);

      // Item listeners are attached only after the models and selections are in place, so setting
      // up the panel fires no handler calls.
      ItemListener allComboBoxListener = new UserEditItemHandler(this);

      timeZoneComboBox.addItemListener(allComboBoxListener);
      contactComboBox.addItemListener(allComboBoxListener);

      hub.addListener(new ViewEventHandler(this));
   }

   protected final void updateLoginName()
   {
      if (user == null) return;
      loginNameValue.setText(user.getLoginName());
   }

   protected final void updateDisplayName()
   {
      if (user == null) return;
      displayNameValue.setText(user.getDisplayName());
   }

   protected final void updateQuota()
   {
      if (user == null) return;
      quotaValue.setText(ByteUtils.formatSize(user.getQuota(), 1));
   }

   protected final void addContactItem(Object contact)
   {
      // If only the placeholder is present it is removed first, so the new contact becomes the
      // sole item instead of sitting beside the message.
      if ((contactComboBox.getItemCount() == 1) && contactComboBox.getItemAt(0).equals(NO_CONTACT_MESSAGE))
      {
         contactComboBox.removeAllItems();
      }

      contactComboBox.addItem(contact);
      // Selecting the new last item makes the detail labels follow it through the selection event
      // handled by onContactSelectionChanged.
      contactComboBox.setSelectedIndex(contactComboBox.getItemCount() - 1);
   }

   protected final void removeContactItem(Object contact)
   {
      contactComboBox.removeItem(contact);

      // An emptied box gets the placeholder back; otherwise the labels are refreshed explicitly
      // for whichever item is now selected.
      if (contactComboBox.getItemCount() == 0)
      {
         contactComboBox.addItem(NO_CONTACT_MESSAGE);
      }
      else
      {
         updateContactDetails();
      }
   }

   protected final void updateContactDetails()
   {
      Object item = contactComboBox.getSelectedItem();

      // A NamedEntry shows its name and its value, the value being displayed as the email; the
      // placeholder string or no selection blanks both labels.
      if (item instanceof NamedEntry)
      {
         contactNameValue.setText(((NamedEntry)item).getName());
         contactEmailValue.setText(((NamedEntry)item).getValue());
      }
      else
      {
         contactNameValue.setText("");
         contactEmailValue.setText("");
      }
   }

   protected final void addContact(NamedEntry entry)
   {
      // Does nothing without a user, so the combo box is not changed either and the view never
      // shows a contact the profile lacks.
      if (user == null) return;

      // The ArrayList accepts duplicates, so adding an equal entry twice lists it twice.
      user.getContacts().add(entry);
      addContactItem(entry);
   }

   protected final void removeContact(NamedEntry entry)
   {
      if (user == null) return;

      // Both the profile list and the combo box remove the first entry equal to the given one.
      user.getContacts().remove(entry);
      removeContactItem(entry);
   }

   // ========== handlers for button clicks

   final void showAddContactDialog(ActionEvent ae)
   {
      // The dialog needs a Frame or Dialog owner; if the panel sits in neither, for example before
      // it is added to a window, nothing opens.
      Container owner = this.getTopLevelAncestor();

      if (owner instanceof Frame)
      {
         new ContactDialog((Frame)owner, hub).setVisible(true);
      }
      else if (owner instanceof Dialog)
      {
         new ContactDialog((Dialog)owner, hub).setVisible(true);
      }
   }

   final void confirmRemoveContact(ActionEvent ae)
   {
      Object selectedItem = contactComboBox.getSelectedItem();

      // The placeholder string is not a NamedEntry, so Remove does nothing when there are no
      // contacts.
      if (!(selectedItem instanceof NamedEntry)) return;

      String message = UIRes.INSTANCE.formatMessage("M_INF_CONFIRM_DEL", ((NamedEntry)selectedItem).getValue());
      String title = UIRes.INSTANCE.formatMessage("T_CONFIRM_DEL", UIRes.INSTANCE.getMessage("T_CONTACT"));

      // Any answer other than YES_OPTION, including dismissing the prompt, leaves the contact in
      // place.
      if (BackupManager.confirmOnMain(message, title) != JOptionPane.YES_OPTION)
      {
         return;
      }

      removeContact((NamedEntry)selectedItem);
   }

   final void showContactPropertiesDialog(ActionEvent ae)
   {
      Object selectedItem = contactComboBox.getSelectedItem();

      // As with Remove, the Properties button does nothing while only the placeholder is shown.
      if (!(selectedItem instanceof NamedEntry)) return;

      Container owner = this.getTopLevelAncestor();

      if (owner instanceof Frame)
      {
         new ContactDialog((Frame)owner, hub, (NamedEntry)selectedItem).setVisible(true);
      }
      else if (owner instanceof Dialog)
      {
         new ContactDialog((Dialog)owner, hub, (NamedEntry)selectedItem).setVisible(true);
      }
   }

   final void showChangePasswordDialog(ActionEvent ae)
   {
      // Unlike the other dialogs, this one is owned by BrandResources.getInstance() rather than
      // this panel's top-level window.
      new ChangePasswordDialog(BrandResources.getInstance(), hub).setVisible(true);
   }

   final void showChangeDisplayNameDialog(ActionEvent ae)
   {
      Container owner = this.getTopLevelAncestor();

      if (owner instanceof Frame)
      {
         new DisplayNameDialog((Frame)owner, hub).setVisible(true);
      }
      else if (owner instanceof Dialog)
      {
         new DisplayNameDialog((Dialog)owner, hub).setVisible(true);
      }
   }

   // ========== handlers for item state changes (combo box events)

   final void onTimeZoneChanged(ItemEvent ie)
   {
      // Changing the selection fires DESELECTED for the old item and then SELECTED for the new
      // one; only SELECTED passes, so the profile is written once per change.
      if (ie.getStateChange() != ItemEvent.SELECTED) return;

      Object item = ie.getItem();

      if (item == null) return;

      if (user == null) return;

      // The zone is stored as the item's toString text, the same text the combo box displays.
      user.setTimeZone(item.toString());
   }

   final void onContactSelectionChanged(ItemEvent ie)
   {
      if (ie.getStateChange() == ItemEvent.SELECTED)
      {
         updateContactDetails();
      }
   }

   /**
    * Java runs these field initializers before the constructor body, so every component exists
    * when jbInit is called.
    */
   JPanel topPanel = new JPanel();
   JPanel westPanel = new JPanel();

   JPanel formPanel = new JPanel();
   JPanel userInfoPanel = new JPanel();
   JPanel labelValuePanel = new JPanel();
   JPanel labelsPanel = new JPanel();
   JLabel loginNameLabel = new JLabel();
   JLabel passwordLabel = new JLabel();
   JLabel displayNameLabel = new JLabel();
   JPanel valuesPanel = new JPanel();
   JLabel loginNameValue = new JLabel();
   JLabel passwordValue = new JLabel();
   JLabel displayNameValue = new JLabel();
   JPanel buttonsPanel = new JPanel();
   JLabel spacerLabel = new JLabel();
   JButton changePasswordButton = new JButton();
   JButton changeDisplayNameButton = new JButton();
   JPanel accountPanel = new JPanel();
   JPanel quotaPanel = new JPanel();
   JPanel quotaLabelsPanel = new JPanel();
   JLabel quotaLabel = new JLabel();
   JLabel timeZoneLabel = new JLabel();
   JPanel quotaValuesPanel = new JPanel();
   JLabel quotaValue = new JLabel();
   JComboBox timeZoneComboBox = new JComboBox();
   JPanel contactPanel = new JPanel();
   JPanel contactSelectPanel = new JPanel();
   JComboBox contactComboBox = new JComboBox();
   JPanel contactDetailsPanel = new JPanel();
   JPanel contactLabelsPanel = new JPanel();
   JLabel contactNameLabel = new JLabel();
   JLabel contactEmailLabel = new JLabel();
   JPanel contactValuesPanel = new JPanel();
   JLabel contactNameValue = new JLabel();
   JLabel contactEmailValue = new JLabel();
   JPanel contactButtonsPanel = new JPanel();
   JButton addContactButton = new JButton();
   JButton removeContactButton = new JButton();
   JButton propertiesButton = new JButton();

   /**
    * Computed once when the class loads; addContactItem recognises the placeholder by equals
    * against this string.
    */
   public static final String NO_CONTACT_MESSAGE = UIRes.INSTANCE.getMessage("M_ERR_CONTACT");

   /**
    * Nests the layout as topPanel, then westPanel, then formPanel. Inside formPanel the user info
    * sits north, the account details in the centre and the contacts south.
    */
   private void jbInit()
   {
      this.setLayout(new BorderLayout(0, 0));
      this.setSize(new Dimension(300, 300));
      topPanel.setLayout(new BorderLayout(0, 0));
      this.add(topPanel, BorderLayout.NORTH);
      westPanel.setLayout(new BorderLayout(0, 0));
      topPanel.add(westPanel, BorderLayout.WEST);
      formPanel.setLayout(new BorderLayout(0, 5));
      westPanel.add(formPanel, BorderLayout.CENTER);
      userInfoPanel.setLayout(new BorderLayout(0, 0));
      formPanel.add(userInfoPanel, BorderLayout.NORTH);
      labelValuePanel.setLayout(new BorderLayout(5, 0));
      userInfoPanel.add(labelValuePanel, BorderLayout.CENTER);
      // One column with any number of rows, so the label, value and button grids beside it line up
      // row by row.
      labelsPanel.setLayout(new GridLayout(0, 1, 0, 2));
      labelValuePanel.add(labelsPanel, BorderLayout.WEST);
      loginNameLabel.setText("Login Name:");
      labelsPanel.add(loginNameLabel);
      passwordLabel.setText("Password:");
      labelsPanel.add(passwordLabel);
      displayNameLabel.setText("Display Name:");
      labelsPanel.add(displayNameLabel);
      valuesPanel.setLayout(new GridLayout(0, 1, 0, 2));
      labelValuePanel.add(valuesPanel, BorderLayout.CENTER);
      valuesPanel.add(loginNameValue);
      passwordValue.setText("******");
      valuesPanel.add(passwordValue);
      valuesPanel.add(displayNameValue);
      buttonsPanel.setLayout(new GridLayout(0, 1, 0, 2));
      labelValuePanel.add(buttonsPanel, BorderLayout.EAST);
      // The empty first row pushes the two Change buttons down to sit beside the password and
      // display name rows.
      buttonsPanel.add(spacerLabel);
      changePasswordButton.setText("Change");
      changePasswordButton.setActionCommand("Change");
      buttonsPanel.add(changePasswordButton);
      changeDisplayNameButton.setText("Change");
      changeDisplayNameButton.setActionCommand("Change");
      buttonsPanel.add(changeDisplayNameButton);
      accountPanel.setLayout(new BorderLayout(0, 0));
      formPanel.add(accountPanel, BorderLayout.CENTER);
      quotaPanel.setLayout(new BorderLayout(5, 0));
      accountPanel.add(quotaPanel, BorderLayout.WEST);
      // Zero gaps in both quota grids keep the Quota and Time Zone labels level with their values.
      quotaLabelsPanel.setLayout(new GridLayout(0, 1, 0, 0));
      quotaPanel.add(quotaLabelsPanel, BorderLayout.WEST);
      quotaLabel.setText("Quota:");
      quotaLabelsPanel.add(quotaLabel);
      timeZoneLabel.setText("Time Zone:");
      quotaLabelsPanel.add(timeZoneLabel);
      quotaValuesPanel.setLayout(new GridLayout(0, 1, 0, 0));
      quotaPanel.add(quotaValuesPanel, BorderLayout.CENTER);
      quotaValuesPanel.add(quotaValue);
      quotaValuesPanel.add(timeZoneComboBox);
      contactPanel.setLayout(new BorderLayout(0, 0));
      formPanel.add(contactPanel, BorderLayout.SOUTH);
      contactSelectPanel.setLayout(new BorderLayout(0, 0));
      contactPanel.add(contactSelectPanel, BorderLayout.NORTH);
      contactSelectPanel.add(contactComboBox, BorderLayout.CENTER);
      contactDetailsPanel.setLayout(new BorderLayout(5, 0));
      contactPanel.add(contactDetailsPanel, BorderLayout.CENTER);
      contactLabelsPanel.setLayout(new GridLayout(0, 1, 0, 5));
      contactDetailsPanel.add(contactLabelsPanel, BorderLayout.WEST);
      contactNameLabel.setText("Name:");
      contactLabelsPanel.add(contactNameLabel);
      contactEmailLabel.setText("Email:");
      contactLabelsPanel.add(contactEmailLabel);
      contactValuesPanel.setLayout(new GridLayout(0, 1, 0, 5));
      contactDetailsPanel.add(contactValuesPanel, BorderLayout.CENTER);
      contactValuesPanel.add(contactNameValue);
      contactValuesPanel.add(contactEmailValue);
      contactButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      contactPanel.add(contactButtonsPanel, BorderLayout.SOUTH);
      addContactButton.setText("Add");
      addContactButton.setActionCommand("Add");
      contactButtonsPanel.add(addContactButton);
      removeContactButton.setText("Remove");
      removeContactButton.setActionCommand("Remove");
      contactButtonsPanel.add(removeContactButton);
      propertiesButton.setText("Properties");
      propertiesButton.setActionCommand("Properties");
      contactButtonsPanel.add(propertiesButton);
      UiHelper.applyStyle(this);
   }
}
