package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * One entry of the local index of a backup set's local copy (index.dat): a folder, or one stored
 * version of a file (a full copy, a delta or a checksum) held in a chunk file beside the index.
 * The constructor takes the fields in the order of the index columns:
 * <ol>
 * <li>key: the full path, by which the index is searched</li>
 * <li>fileName: the last part of the path</li>
 * <li>path: the full path</li>
 * <li>job: the backup job of this version, "Current" for the latest</li>
 * <li>lastModified: the file's last modified time in ms</li>
 * <li>type: T folder, F full copy, D/I delta, C/CD checksum</li>
 * <li>complete: the chunk was written whole</li>
 * <li>baseJob: the job of the version this one is kept against</li>
 * <li>length: the size of the chunk file</li>
 * <li>originalSize: the size of the file</li>
 * <li>backupDir: the backup folder the index belongs to</li>
 * <li>deltaNo and deltaBufferSize</li>
 * <li>fullJob: the job of the full copy a delta builds on</li>
 * <li>permission (FPMIT) and status (ETYPE)</li>
 * <li>the mail fields MID, MFROM, MTO, MSUB, MRDATE, MSDATE</li>
 * <li>originalLength: the original size (AOSIZE)</li>
 * </ol>
 */
public class ChunkInfo
{
	private String key;
	private String fileName;
	private String path;
	private String job;
	private long lastModified;
	private String type;
	private boolean complete;
	private String baseJob;
	private long length;
	private long originalSize;
	private String backupDir;
	private int deltaNo;
	private int deltaBufferSize;
	private String fullJob;
	private String permission;
	private String status;
	private String mailId;
	private String mailFrom;
	private String mailTo;
	private String mailSubject;
	private String mailReceiveDate;
	private String mailSendDate;
	private long originalLength;
	private File file;

	/**
	 * Every String argument that is null becomes "", so the String getters never return null.
	 */
	public ChunkInfo(String key, String fileName, String path, String job, long lastModified, String type,
			boolean complete, String baseJob, long length, long originalSize, String backupDir, int deltaNo,
			int deltaBufferSize, String fullJob, String permission, String status, String mailId,
			String mailFrom, String mailTo, String mailSubject, String mailReceiveDate, String mailSendDate,
			long originalLength)
	{
		this.key = text(key);
		this.fileName = text(fileName);
		this.path = text(path);
		this.job = text(job);
		this.lastModified = lastModified;
		this.type = text(type);
		this.complete = complete;
		this.baseJob = text(baseJob);
		this.length = length;
		this.originalSize = originalSize;
		this.backupDir = text(backupDir);
		this.deltaNo = deltaNo;
		this.deltaBufferSize = deltaBufferSize;
		this.fullJob = text(fullJob);
		this.permission = text(permission);
		this.status = text(status);
		this.mailId = text(mailId);
		this.mailFrom = text(mailFrom);
		this.mailTo = text(mailTo);
		this.mailSubject = text(mailSubject);
		this.mailReceiveDate = text(mailReceiveDate);
		this.mailSendDate = text(mailSendDate);
		this.originalLength = originalLength;
	}

	/**
	 * The entry of a chunk file, read from the chunk's own header.
	 */
	public ChunkInfo(File metaFile) throws IOException
	{
		// The delegated constructor leaves the file unset, so it is set here to the chunk file
		// itself.
		this(new BackupFile(metaFile), metaFile.getParentFile());
		setFile(metaFile);
	}

	private ChunkInfo(BackupFile chunk, File folder)
	{
		// getLast and getAosizeString must hold decimal numbers, or NumberFormatException leaves
		// the constructor; a missing folder gives backupDir "".
		this(chunk.getClientPath(), nameOf(chunk.getClientPath()), chunk.getClientPath(), chunk.getJobString(),
				Long.parseLong(chunk.getLast()), chunk.getType(), chunk.isComplete(), chunk.getParentJob(),
				chunk.getSize(), chunk.getOriginalSize(), folder == null ? "" : folder.getName(), chunk.getDno(),
				chunk.getDbz(), chunk.getFbj(), chunk.getFpmit(), chunk.getEtype(), chunk.getMailId(),
				chunk.getMailFrom(), chunk.getMailTo(), chunk.getMailSubject(), chunk.getMailReceiveDate(),
				chunk.getMailSendDate(), Long.parseLong(chunk.getAosizeString()));
	}

	/**
	 * Both '/' and '\\' separate parts, and trailing separators are dropped. "C:\\data\\a.txt\\"
	 * gives "a.txt", "a/b/" gives "b", and "a.txt" stays whole.
	 */
	static final String nameOf(String path)
	{
		String name = text(path);
		int end = name.length();
		// end stays above 1, so a path of separators alone keeps its first character.
		while (end > 1 && (name.charAt(end - 1) == '/' || name.charAt(end - 1) == '\\'))
			end--;
		int start = Math.max(name.lastIndexOf('/', end - 1), name.lastIndexOf('\\', end - 1)) + 1;
		return name.substring(start, end);
	}

	private static final String text(String s)
	{
		return s == null ? "" : s;
	}

	public final File getFile()
	{
		return file;
	}

	public final void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * The chunk file, under the name the mail folders store it by.
	 */
	public final File getSFile()
	{
		return file;
	}

	public final void setSFile(File sFile)
	{
		this.file = sFile;
	}

	// The fields, under the names the mail folders store them by

	public final String getUniqueName() { return key; }

	public final String getName() { return fileName; }

	public final String getPath() { return path; }

	public final String getDate() { return job; }

	public final long getLastModified() { return lastModified; }

	public final boolean isComplete() { return complete; }

	public final int getDeltaNo() { return deltaNo; }

	public final int getDeltaBufferSize() { return deltaBufferSize; }

	public final String getStatus() { return status; }

	public final String getMailId() { return mailId; }

	public final String getMailFrom() { return mailFrom; }

	public final String getMailTo() { return mailTo; }

	public final String getMailSubject() { return mailSubject; }

	public final String getMailReceiveDate() { return mailReceiveDate; }

	public final String getMailSendDate() { return mailSendDate; }

	// The same fields, under the names the restore side reads them by

	public final String getHash() { return key; }

	public final String getFilePath() { return path; }

	public final String getFileName() { return fileName; }

	/**
	 * Entries sort by path, then by job.
	 */
	public final String getSortKey() { return path; }

	public final String getSecondarySortKey() { return job; }

	public final String getType() { return type; }

	public final boolean isFolder() { return "T".equals(type); }

	public final boolean isBase() { return "F".equals(type); }

	public final boolean isDelta() { return "D".equals(type) || "I".equals(type); }

	/**
	 * Deltas are listed on their own, each against its base file.
	 */
	public final boolean isStandalone() { return isDelta(); }

	/**
	 * True for the chunks a merge takes in the delta slot.
	 */
	public final boolean isFull() { return isDelta(); }

	/**
	 * A folder or a version written whole; the checksums kept for in-file delta are not restored.
	 */
	public final boolean isIncluded() { return complete && !type.startsWith("C"); }

	/**
	 * A version whose chunk was not written whole; a folder has no chunk (the backup writes a
	 * source folder's entry as not complete).
	 */
	public final boolean isDeleted() { return !complete && !isFolder(); }

	/**
	 * A folder has no chunk file in the local copy.
	 */
	public final boolean isRemote() { return isFolder(); }

	/**
	 * The job of the version. A folder has none: its entry holds the job that last wrote into it
	 * (or "Current"), and it is there at every point in time.
	 */
	public final String getTimestamp() { return isFolder() ? "" : job; }

	/**
	 * The backup folder the entry is kept in: "Current", or the job that replaced the version.
	 */
	public final String getVersion() { return backupDir; }

	public final String getLabel() { return job; }

	/**
	 * Compares the backup folder, not the job.
	 */
	public final boolean isCurrentVersion() { return "Current".equals(backupDir); }

	public final String getKey() { return baseJob; }

	public final String getBaseVersion() { return baseJob; }

	public final String getFullSetId() { return fullJob; }

	/**
	 * Only a delta names a base file, its own path; every other entry gives "".
	 */
	public final String getBaseFile() { return isDelta() ? path : ""; }

	/**
	 * The last modified time as a decimal string.
	 */
	public final String getSequence() { return Long.toString(lastModified); }

	/**
	 * The size of the file, not of the chunk; getLength gives the chunk's size.
	 */
	public final long getSize() { return originalSize; }

	public final String getFileSize() { return Long.toString(originalSize); }

	public final long getLength() { return length; }

	public final long getOriginalLength() { return originalLength; }

	public final String getPermissions() { return permission; }

	public String toString()
	{
		return path;
	}
}
