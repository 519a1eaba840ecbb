package unnamed;

/**
 * A folder or message of an Exchange mailbox (Exchange 2000/2003 store) in the mail tree: the
 * message's id, sender, recipients, subject and dates in the mail fields, the size of its stream,
 * and the node's type (e.g. USER_TYPE for a user's mailbox) as its status.
 */
public class ExchangeMailEntry extends FileItem2
{
	public ExchangeMailEntry(String path, boolean isDir, String id, String from, String to, String subject,
		String receivedDate, String sentDate, long streamSize, String type)
	{
		// Flags, times and counts start at 0. The file flag is the opposite of isDir, and
		// streamSize fills both size and original size.
		super(path, (short) 0, !isDir, isDir, streamSize, "", 0L, 0L, 0L, 0L, 0L, id, from, to, subject, receivedDate,
			sentDate, "", type, streamSize, "");
	}
}
