/*
 * Resource table mapping generated keys to message identifiers for exception texts; getContents
 * hands out the shared static array.
 */
package unnamed;

/**
 * Message Catalog for resources
 */
public class MessageCatalog extends ResourceKeys
{
	/**
	 * Keys come from nextKey() in declaration order, and they are declared before messageTable so
	 * the table sees assigned values rather than nulls during static initialization.
	 */
	public static final String unknownKey = nextKey();
	public static final String authFailedKey = nextKey();
	public static final String outOfSeqKey = nextKey();
	public static final String invalidOptionKey = nextKey();
	public static final String invalidTransferModeKey = nextKey();
	public static final String corruptedBlockKey = nextKey();
	public static final String unknownBlockKey = nextKey();
	public static final String cannotConnectKey = nextKey();

	static final Object[][] messageTable ={
			{unknownKey, "UNKNOWN_EXPT"},
			{authFailedKey, "EXPT_AUTH_FAILED"},
			{outOfSeqKey, "OUT_OF_SEQ_EXPT"},
			{invalidOptionKey, "INVALID_OPTION_EXPT"},
			{invalidTransferModeKey, "INVALID_TRANSFER_MODE_EXPT"},
			{corruptedBlockKey, "EXPT_CORRUPTED_BLOCK"},
			{unknownBlockKey, "EXPT_UNKNOWN_BLOCK"},
			{cannotConnectKey, "EXPT_CANNOT_CONNECT"}
		};

	public final Object[][] getContents()
	{
		return messageTable;
	}
}
