/*
 * Message bundle for exception texts: each key comes from nextKey in declaration order, and
 * contents pairs each key with its message text, handed out as the same static array by
 * getContents.
 */
package unnamed;

public class ExceptionMessages extends LanguageBundle
{
	public static final String unknownExptKey = nextKey();
	public static final String authFailedKey = nextKey();
	public static final String outOfSeqKey = nextKey();
	public static final String invalidOptionKey = nextKey();
	public static final String invalidTransferModeKey = nextKey();
	public static final String corruptedBlockKey = nextKey();
	public static final String unknownBlockKey = nextKey();
	public static final String cannotConnectKey = nextKey();
	public static final String loggedFsStoppedKey = nextKey();
	/**
	 * An alias for the same key, so both names look up the LoggedFileSystem message.
	 */
	public static final String FS_CLOSED = loggedFsStoppedKey;

	protected static final Object[][] contents = { { unknownExptKey, "UNKNOWN_EXPT" }, { authFailedKey, "EXPT_AUTH_FAILED" }, { outOfSeqKey, "OUT_OF_SEQ_EXPT" }, { invalidOptionKey, "INVALID_OPTION_EXPT" }, { invalidTransferModeKey, "INVALID_TRANSFER_MODE_EXPT" }, { corruptedBlockKey, "EXPT_CORRUPTED_BLOCK" }, { unknownBlockKey, "EXPT_UNKNOWN_BLOCK" }, { cannotConnectKey, "EXPT_CANNOT_CONNECT" }, { loggedFsStoppedKey, "LoggedFileSystem has stopped" } };

	public final Object[][] getContents()
	{
		return contents;
	}
}
