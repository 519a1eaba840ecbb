package unnamed;

/**
 * One line queued for a FileLogger.
 */
class Message
{
    private final String text;

    Message(String text)
    {
        this.text = text;
    }

    /**
     * Returns the text exactly as queued, or null if null was queued.
     */
    public final String toString()
    {
        return text;
    }
}
