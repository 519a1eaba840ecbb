/*
 * Supplies a language bundle's key-to-text table for exception messages. Each key constant takes
 * the next value from LanguageBundle.nextKey during class initialization, in declaration order.
 * contents is built after the keys in the same static initialization, so its pairs see the
 * assigned keys. getContents returns the shared array itself, not a copy.
 */
package unnamed;

public class ExceptionResources extends LanguageBundle
{
    public static final String UNKNOWN_EXPT_KEY = LanguageBundle.nextKey();
    public static final String EXPT_AUTH_FAILED_KEY = LanguageBundle.nextKey();
    public static final String OUT_OF_SEQ_EXPT_KEY = LanguageBundle.nextKey();
    public static final String INVALID_OPTION_EXPT_KEY = LanguageBundle.nextKey();
    public static final String INVALID_TRANSFER_MODE_EXPT_KEY = LanguageBundle.nextKey();
    public static final String EXPT_CORRUPTED_BLOCK_KEY = LanguageBundle.nextKey();
    public static final String EXPT_UNKNOWN_BLOCK_KEY = LanguageBundle.nextKey();
    public static final String EXPT_CANNOT_CONNECT_KEY = LanguageBundle.nextKey();
    
    static final Object[][] contents = {
        {UNKNOWN_EXPT_KEY, "UNKNOWN_EXPT"},
        {EXPT_AUTH_FAILED_KEY, "EXPT_AUTH_FAILED"},
        {OUT_OF_SEQ_EXPT_KEY, "OUT_OF_SEQ_EXPT"},
        {INVALID_OPTION_EXPT_KEY, "INVALID_OPTION_EXPT"},
        {INVALID_TRANSFER_MODE_EXPT_KEY, "INVALID_TRANSFER_MODE_EXPT"},
        {EXPT_CORRUPTED_BLOCK_KEY, "EXPT_CORRUPTED_BLOCK"},
        {EXPT_UNKNOWN_BLOCK_KEY, "EXPT_UNKNOWN_BLOCK"},
        {EXPT_CANNOT_CONNECT_KEY, "EXPT_CANNOT_CONNECT"}
    };
    
    public final Object[][] getContents()
    {
        return contents;
    }
}
