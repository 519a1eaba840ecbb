package unnamed;

/**
 * A receiver's contact (ReceiverXmlHandler): a name and an email address, held as a named entry.
 */
class Contact extends NamedEntry
{
    Contact(String name, String email)
    {
        super(name, email);
    }

    /**
     * The email is the entry's value and the contact's name is the entry's name.
     */
    public final String getEmail()
    {
        return getValue();
    }
}
