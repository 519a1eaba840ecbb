package unnamed;

public class XmlStoreException extends ConnectionException
{
    private static final XmlStoreMessages messages = new XmlStoreMessages();

	/**
	 * Creates the exception with the default message.
	 */
	public XmlStoreException()
	{
		// Uses the shared message text for the default key.
		super(messages.getText(XmlStoreMessages.DEFAULT_KEY));
	}

    /**
	 * Constructor with message.
     * @param message additional information of the exception.
     */
    public XmlStoreException(final String message)
    {
        super(message);
    }

    /**
     * Returns the shared message container.
     *
     * @return XmlStoreMessages the message container.
     */
    static final XmlStoreMessages getMessages()
    {
        return messages;
    }
}
