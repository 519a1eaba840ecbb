package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One version of one file or folder of the server's restore listing. The constructor takes the
 * attributes of a listed F element in this order: E (cipher flags), J (job of the version,
 * "Current" for the latest), N (path), S (size), T (last modified, ms), C (checksum), O (the type
 * of the version a delta rests on), Y (type: T folder, F full file, D/I delta), D (deleted), B
 * (backup set id), R (stored name), Z (number of versions), FT (file time), DJOB (the job of the
 * version a delta rests on), MID, MFROM, MTO, MSUB, MRDATE, MSDATE, FPMIT (permissions), ETYPE
 * (item class) and AOSIZE (original size).
 * <p>
 * startRestore lists the versions of a file newest first, each followed by the one it rests on
 * (its DJOB and O), down to the full version: a record's node is the version it rests on, its
 * base the version it is.
 */
public class DeltaRecord
{
	private String cipher;
	private String job;
	private String name;
	private String size;
	private String time;
	private String checksum;
	private String status;
	private String type;
	private boolean deleted;
	private String backupSetId;
	private String storedName;
	private long versions;
	private String fileTime;
	private String deltaJob;
	private String mailId;
	private String mailFrom;
	private String mailTo;
	private String mailSubject;
	private String mailReceiveDate;
	private String mailSendDate;
	private String security;
	private String itemClass;
	private long originalSize;

	/**
	 * The version of a file that a delta is made against.
	 */
	public DeltaRecord(String job)
	{
		// Only the job is set: size and time are "0" so getFileSize and getModifiedDate read 0,
		// type "F" makes it a file, and every other text is empty.
		this("", job, "", "0", "0", "", "", "F", false, "", "", 0L, "", "", "", "", "", "", "", "", "", "", 0L);
	}

	public DeltaRecord(String cipher, String job, String name, String size, String time, String checksum,
			String status, String type, boolean deleted, String backupSetId, String storedName, long versions,
			String fileTime, String deltaJob, String mailId, String mailFrom, String mailTo, String mailSubject,
			String mailReceiveDate, String mailSendDate, String security, String itemClass, long originalSize)
	{
		this.cipher = text(cipher);
		this.job = text(job);
		this.name = text(name);
		this.size = text(size);
		this.time = text(time);
		this.checksum = text(checksum);
		this.status = text(status);
		this.type = text(type);
		this.deleted = deleted;
		this.backupSetId = text(backupSetId);
		this.storedName = text(storedName);
		this.versions = versions;
		this.fileTime = text(fileTime);
		this.deltaJob = text(deltaJob);
		this.mailId = text(mailId);
		this.mailFrom = text(mailFrom);
		this.mailTo = text(mailTo);
		this.mailSubject = text(mailSubject);
		this.mailReceiveDate = text(mailReceiveDate);
		this.mailSendDate = text(mailSendDate);
		this.security = text(security);
		this.itemClass = text(itemClass);
		this.originalSize = originalSize;
	}

	/**
	 * Null becomes "" because writeUTF throws NullPointerException on null, so every string field
	 * can always be written.
	 */
	private static final String text(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * The field order here must match readFrom exactly. Each string goes through writeUTF, which
	 * throws UTFDataFormatException past 65535 encoded bytes.
	 */
	public final void writeTo(DataOutput out) throws IOException
	{
		out.writeUTF(cipher);
		out.writeUTF(job);
		out.writeUTF(name);
		out.writeUTF(size);
		out.writeUTF(time);
		out.writeUTF(checksum);
		out.writeUTF(status);
		out.writeUTF(type);
		out.writeBoolean(deleted);
		out.writeUTF(backupSetId);
		out.writeUTF(storedName);
		out.writeLong(versions);
		out.writeUTF(fileTime);
		out.writeUTF(deltaJob);
		out.writeUTF(mailId);
		out.writeUTF(mailFrom);
		out.writeUTF(mailTo);
		out.writeUTF(mailSubject);
		out.writeUTF(mailReceiveDate);
		out.writeUTF(mailSendDate);
		out.writeUTF(security);
		out.writeUTF(itemClass);
		out.writeLong(originalSize);
	}

	public static final DeltaRecord readFrom(DataInput in) throws IOException
	{
		// Java evaluates arguments left to right, so the reads follow the order of writeTo.
		// Reordering the constructor parameters breaks old streams.
		return new DeltaRecord(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
				in.readUTF(), in.readUTF(), in.readBoolean(), in.readUTF(), in.readUTF(), in.readLong(), in.readUTF(),
				in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
				in.readUTF(), in.readUTF(), in.readLong());
	}

	public final String getName() { return name; }

	public final String getPath() { return name; }

	public final String getFilePath() { return name; }

	public final String getBase() { return name; }

	public final String getFileType() { return cipher; }

	public final String getDeltaLabel() { return job; }

	public final String getVersion() { return job; }

	public final String getVersionLabel() { return job; }

	public final String getVersionId() { return job; }

	/**
	 * The job of the version as a point in time ("Current" or yyyy-MM-dd-HH-mm-ss).
	 */
	public final String getSnapshotName() { return job; }

	public final String getNodeId() { return deltaJob; }

	public final String getDir() { return job; }

	public final String getBaseId() { return job; }

	public final String getFileHash() { return type; }

	public final String getOperation() { return type; }

	public final String getNodeOperation() { return status; }

	public final boolean isFile() { return !"T".equals(type); }

	/**
	 * Folders go before the files.
	 */
	public final boolean hasPriority() { return "T".equals(type); }

	public final boolean isDeleted() { return deleted; }

	public final String getTimestamp() { return backupSetId; }

	public final String getRevision() { return storedName; }

	public final String getSubPath() { return fileTime; }

	public final String getSecurityInfo() { return security; }

	/**
	 * The restore tree's selection of a record is its path, the job it was backed up in (a local
	 * copy's entries only), the job it is listed under and its type, as PathSet and
	 * BackupRestoreUtil read a selection.
	 */
	public final String getKeyPrefix() { return name; }

	/**
	 * Always empty here; unlike the other key getters it is not final, so a subclass may supply
	 * one.
	 */
	public String getKeyPath() { return ""; }

	public final String getKeyName() { return job; }

	public final String getKeySuffix() { return type; }

	public final long getFileSize()
	{
		// An empty size reads as 0; any other text that is not a whole number throws
		// NumberFormatException.
		return "".equals(size) ? 0L : Long.parseLong(size);
	}

	public final Date getModifiedDate()
	{
		// An empty time gives the epoch. Other text must be milliseconds as a long.
		return new Date("".equals(time) ? 0L : Long.parseLong(time));
	}

	/**
	 * The time of the job; "Current" is later than every job.
	 */
	public final Date getDate()
	{
		// Compared ignoring case. Long.MAX_VALUE puts "Current" after every dated job when sorting
		// by date.
		if ("Current".equalsIgnoreCase(job))
			return new Date(Long.MAX_VALUE);
		try
		{
			// Parsed in the default time zone, e.g. "2010-03-05-14-30-00". A job that does not
			// parse becomes the epoch and sorts before every dated job.
			return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(job);
		}
		catch (ParseException e)
		{
			return new Date(0L);
		}
	}

	public String toString()
	{
		return name;
	}
}
