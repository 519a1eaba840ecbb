/*
 * Form panel for entering one contact's name and email address for a ContactEditor. setContact
 * switches it to editing an existing NamedEntry. save runs validateInput, then either
 * createContact, which hands a new entry to the editor, or updateContact, which changes the held
 * entry in place and asks the editor to refresh.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ContactPanel extends JPanel
{

    public ContactPanel(ContactEditor contacteditor)
    {
        wizard = null;
        contact = null;
        labelPanel = new JPanel();
        nameLabel = new JLabel();
        emailLabel = new JLabel();
        fieldPanel = new JPanel();
        nameField = new JTextField();
        emailField = new JTextField();
        wizard = contacteditor;
        setLayout(new BorderLayout(5, 0));
        setSize(0, 0);
        labelPanel.setLayout(new GridLayout(0, 1, 0, 2));
        add("West", labelPanel);
        nameLabel.setText("Contact Name:");
        labelPanel.add(nameLabel);
        emailLabel.setText("Email Address:");
        labelPanel.add(emailLabel);
        fieldPanel.setLayout(new GridLayout(0, 1, 0, 2));
        add("Center", fieldPanel);
        fieldPanel.add(nameField);
        fieldPanel.add(emailField);
        // Defaults are applied before the label texts are replaced with resource strings just
        // below.
        UiHelper.applyDefaults(this);
        nameLabel.setText(UIRes.U.getString("F_CNAME"));
        emailLabel.setText(UIRes.U.format("P_COLON", UIRes.U.getString("EMAIL")));
        emailField.addKeyListener(new EmailKeyListener(this));
    }

    protected final void createContact()
    {
        NamedEntry namedentry = new NamedEntry(nameField.getText(), emailField.getText());
        wizard.addContact(namedentry);
    }

    /**
     * Requires contact to be non-null; save only calls this when a contact has been set.
     */
    protected final void updateContact()
    {
        contact.setName(nameField.getText());
        contact.setValue(emailField.getText());
        wizard.refresh(null);
    }

    public final void setContact(NamedEntry namedentry)
    {
        // A null entry is ignored, leaving any earlier contact and field text in place.
        if(namedentry == null)
        {
            return;
        } else
        {
            contact = namedentry;
            nameField.setText(namedentry.getName());
            emailField.setText(namedentry.getValue());
            return;
        }
    }

    protected final boolean validateInput()
    {
        String s = emailField.getText();
        // The address format is checked first, so an invalid address is reported even when it is
        // unchanged.
        if(!StringValidator.isEmailAddress(s))
        {
            BackupManager.showErrorMessage(UIRes.U.format("MSG_ERR_INVALID", UIRes.U.getString("EMAIL")));
            return false;
        }
        // Keeping the same address while editing skips the duplicate check, so a contact does not
        // clash with itself.
        if(contact != null && s.equals(contact.getValue()))
            return true;
        Profile profile = BrandResources.getSession().getProfile();
        ArrayList arraylist = null;
        // Without a profile the list is empty, and only the format check applies.
        if(profile == null)
        {
            arraylist = new ArrayList();
        } else
        {
            arraylist = profile.getExcludes();
        }
        // an address already used by another contact is rejected
        for(int i = 0; i < arraylist.size(); i++)
            if(s.equals(((NamedEntry)arraylist.get(i)).getValue()))
            {
                BackupManager.showErrorMessage(UIRes.U.format("M_ERR_EXISTS", UIRes.U.getString("EMAIL")));
                return false;
            }

        return true;
    }

    /**
     * Returns false, without changing anything, when validation fails and a message has been
     * shown.
     */
    public final boolean save()
    {
        if(!validateInput())
            return false;
        if(contact == null)
            createContact();
        else
            updateContact();
        return true;
    }

    protected ContactEditor wizard;
    protected NamedEntry contact;
    JPanel labelPanel;
    JLabel nameLabel;
    JLabel emailLabel;
    JPanel fieldPanel;
    JTextField nameField;
    JTextField emailField;
}
