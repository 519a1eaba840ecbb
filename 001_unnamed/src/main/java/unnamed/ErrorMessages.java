package unnamed;

/**
 * The exception messages under the name BackupIOException gives them.
 */
public class ErrorMessages extends ExceptionMessages
{
    /**
     * Errors without a more specific message use the inherited unknownExptKey.
     */
    public static final String DEFAULT_ERROR_KEY = unknownExptKey;
}
