package unnamed;

/**
 * One row of the listing of a local copy (BackupRestoreUtil.listPitEntries), as a record of the
 * restore listing: the entry's backup folder as its job, its path, size, last modified time,
 * type, job (as its time stamp), chunk size (as its stored name), mail fields, permissions, item
 * class and original size.
 */
public class PitRow extends DeltaRecord
{
	public PitRow(String jobName, String version, String path, String size, String lastModified,
			String permissions, String length, String type, boolean currentVersion, String timestamp,
			String mailId, String mailFrom, String mailTo, String mailSubject, String mailReceiveDate,
			String mailSendDate, String security, String itemClass, long originalSize)
	{
		// jobName, permissions and currentVersion are not passed on to the record. The record
		// always gets false in the currentVersion position, and the stored name is given length.
		super("", version, path, size, lastModified, "", "", type, false, timestamp, length, 0L, "", "", mailId,
				mailFrom, mailTo, mailSubject, mailReceiveDate, mailSendDate, security, itemClass, originalSize);
	}

	/**
	 * A selection of a local copy's entry names the job it was backed up in; a folder, which has
	 * none, its last modified time in the same form, as decrypt reads every selection.
	 */
	public final String getKeyPath() { return isFile() ? getTimestamp() : DateUtil.format(getModifiedDate(), "yyyy-MM-dd-HH-mm-ss"); }
}
