package unnamed;

/**
 * A folder or message of a MAPI mailbox in the mail tree: the entry id, sender, recipients,
 * subject and dates in the mail fields, the node's type as its status and its display name as its
 * title.
 */
public class MAPINodeEntry extends FileItem2
{
	public MAPINodeEntry(String path, boolean isDir, String entryID, String from, String to, String subject,
		long recDate, long sendDate, long size, String type, String displayName, long lastModified)
	{
		// Files are the non-folders. The size is passed twice, and lastModified both as text and
		// as a number. The zeros and "" leave the other fields empty.
		super(path, (short) 0, !isDir, isDir, size, Long.toString(lastModified), lastModified, 0L, 0L, 0L, 0L, entryID,
			from, to, subject, Long.toString(recDate), Long.toString(sendDate), "", type, size, displayName);
	}
}
