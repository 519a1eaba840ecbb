/*
 * File-event listener for a UserEditPanel: a selected NamedEntry is added as a contact, and other
 * items are ignored. A layout change refreshes the contact combo box and details, and a clear
 * updates the display name.
 */
package unnamed;

class ViewEventHandler
    implements FileEventListener
{
    private final UserEditPanel owner;

    ViewEventHandler(UserEditPanel panel)
    {
        owner = panel;
    }

    public final void onItemSelected(FileEvent event)
    {
        Object object = event.getItem();
        if(object instanceof NamedEntry)
        {
            owner.addContact((NamedEntry)object);
        }
    }

    public final void onLayoutChanged(FileEvent event)
    {
        owner.contactComboBox.updateUI();
        owner.updateContactDetails();
    }

    public final void onClear(FileEvent fileevent)
    {
        owner.updateDisplayName();
    }
}
