package unnamed;

/**
 * The exception messages under the name XmlStoreException gives them.
 */
public class XmlStoreMessages extends ExceptionResources
{
    /**
     * Equal to UNKNOWN_EXPT_KEY of ExceptionResources. There is no separate default key.
     */
    public static final String DEFAULT_KEY = UNKNOWN_EXPT_KEY;
}
