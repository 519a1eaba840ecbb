package unnamed;

/**
 * Thrown when a parsed XML document lacks an expected tag or attribute.
 */
public class XmlDecodeException extends XmlFormatException
{
    /**
     * As a subclass it is caught by any handler of XmlFormatException or DataFormatException.
     */
    public XmlDecodeException(String message)
    {
        super(message);
    }
}
