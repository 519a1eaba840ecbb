package unnamed;

import java.util.Comparator;

/**
 * Orders the mailbox names a mail backup's summary lists (MailBackupTask.sortedValues).
 */
class MailboxComparator implements Comparator
{
	private final MailBackupTask owner;

	MailboxComparator(MailBackupTask owner)
	{
		this.owner = owner;
	}

	/**
	 * Case-sensitive String order, so uppercase names sort before lowercase ones.
	 */
	public final int compare(Object left, Object right)
	{
		return ((String) left).compareTo((String) right);
	}
}
