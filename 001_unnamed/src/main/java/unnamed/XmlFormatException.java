package unnamed;

/**
 * Thrown when an XML reply cannot be read.
 */
public class XmlFormatException extends DataFormatException
{
    /**
     * Callers that catch DataFormatException also catch errors in reading XML replies.
     */
    public XmlFormatException(String message)
    {
        super(message);
    }
}
