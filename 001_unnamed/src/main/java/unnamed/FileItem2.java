package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The file entry every tree and change list stores: one file or folder of a local scan, of the
 * server's file list or of a local copy. The constructor takes the fields in the order they are
 * stored:
 * <ol>
 * <li>path: the full path of the entry, as the server knows it</li>
 * <li>flags</li>
 * <li>file: true for a file</li>
 * <li>directory: true for a folder</li>
 * <li>size: the size of the file (S)</li>
 * <li>label: the last modified time as text (T), also for a folder</li>
 * <li>lastModified: the last modified time in ms (T, LAST_MODIFIED)</li>
 * <li>timestamp (R)</li>
 * <li>created (C)</li>
 * <li>count: the deltas stored since the last full upload (D)</li>
 * <li>index: the buffer size of the checksum the server holds, 0 when it holds none (B)</li>
 * <li>the mail fields MID, MFROM, MTO, MSUB, MRDATE, MSDATE</li>
 * <li>permission: the permissions text (FPMIT)</li>
 * <li>status: the entry type (ETYPE), the drive type for a root folder</li>
 * <li>originalSize: the original size (AOSIZE)</li>
 * <li>title: the display name (MSDISPLAY), or the new path of a moved file</li>
 * <li>owner: the local file the entry is read from, where that is not its path (a database
 * set's dump); empty otherwise</li>
 * </ol>
 * A file entry of another kind is stored in this form, so reading a tree gives FileItem2 entries.
 */
public class FileItem2 extends BackupFileInfo
{
	/**
	 * Permissions and types repeat across a tree, so each distinct text is kept once per run.
	 */
	private static Map texts = new HashMap();

	/**
	 * Fields are declared in stored order, which writeBody and readBody both follow.
	 */
	private String path;
	private short flags;
	private boolean file;
	private boolean directory;
	private long size;
	private String label;
	private long lastModified;
	private long timestamp;
	private long created;
	private long count;
	private long index;
	private String mailId;
	private String mailFrom;
	private String mailTo;
	private String mailSubject;
	private String mailReceiveDate;
	private String mailSendDate;
	private String permission;
	private String status;
	private long originalSize;
	private String title;
	/**
	 * Empty means the entry is read from its own path; see getOwner.
	 */
	private String owner = "";

	public FileItem2()
	{
		// Every text is empty and every number 0, ready for readBody to fill.
		this("", (short) 0, false, false, 0L, "", 0L, 0L, 0L, 0L, 0L, "", "", "", "", "", "", "", "", 0L, "");
	}

	public FileItem2(String path, short flags, boolean file, boolean directory, long size, String label,
			long lastModified, long timestamp, long created, long count, long index, String mailId,
			String mailFrom, String mailTo, String mailSubject, String mailReceiveDate, String mailSendDate,
			String permission, String status, long originalSize, String title)
	{
		// Null texts become empty, since writeUTF throws on null.
		this.path = text(path);
		this.flags = flags;
		this.file = file;
		this.directory = directory;
		this.size = size;
		this.label = text(label);
		this.lastModified = lastModified;
		this.timestamp = timestamp;
		this.created = created;
		this.count = count;
		this.index = index;
		this.mailId = text(mailId);
		this.mailFrom = text(mailFrom);
		this.mailTo = text(mailTo);
		this.mailSubject = text(mailSubject);
		this.mailReceiveDate = text(mailReceiveDate);
		this.mailSendDate = text(mailSendDate);
		// Only permission and status are shared through the table; the other texts are kept as
		// given.
		this.permission = intern(permission);
		this.status = intern(status);
		this.originalSize = originalSize;
		this.title = text(title);
	}

	/**
	 * The entry of a local file, stored under the given path.
	 */
	/**
	 * The entry of a spooled Exchange file, with the Exchange version ("2007", or empty) as its
	 * status.
	 */
	public FileItem2(File local, String path, String version)
	{
		// A null or empty version stores an empty status.
		this(local, path);
		status = intern(version);
	}

	public FileItem2(File local, String path)
	{
		// Size fills both size and original size, and the modification time is stored as text and
		// as a number, e.g. 1500 and "1500". A missing file gives false, false and 0 per
		// java.io.File.
		this(path, (short) 0, local.isFile(), local.isDirectory(), local.length(),
				Long.toString(local.lastModified()), local.lastModified(), 0L, 0L, 0L, 0L,
				"", "", "", "", "", "", "", "", local.length(), "");
		// The absolute local path, so getOwner reads the file there rather than at path.
		owner = local.getAbsolutePath();
	}

	/**
	 * Forgets the texts kept from an earlier run.
	 */
	public static final synchronized void resetStatics()
	{
		// Entries made earlier keep the texts they hold; only sharing with later entries stops.
		texts = new HashMap();
	}

	/**
	 * Returns the kept copy of an equal text, so equal permissions and types share one String. It
	 * is synchronized because the table is static.
	 */
	private static final synchronized String intern(String s)
	{
		s = text(s);
		String kept = (String) texts.get(s);
		if (kept != null)
			return kept;
		texts.put(s, s);
		return s;
	}

	private static final String text(String s)
	{
		return s == null ? "" : s;
	}

	public final void writeBody(DataOutput out) throws IOException
	{
		// The order must match readBody exactly, with owner last. writeUTF takes at most 65535
		// encoded bytes per text.
		out.writeUTF(path);
		out.writeShort(flags);
		out.writeBoolean(file);
		out.writeBoolean(directory);
		out.writeLong(size);
		out.writeUTF(label);
		out.writeLong(lastModified);
		out.writeLong(timestamp);
		out.writeLong(created);
		out.writeLong(count);
		out.writeLong(index);
		out.writeUTF(mailId);
		out.writeUTF(mailFrom);
		out.writeUTF(mailTo);
		out.writeUTF(mailSubject);
		out.writeUTF(mailReceiveDate);
		out.writeUTF(mailSendDate);
		out.writeUTF(permission);
		out.writeUTF(status);
		out.writeLong(originalSize);
		out.writeUTF(title);
		out.writeUTF(owner);
	}

	public final void readBody(DataInput in) throws IOException
	{
		path = in.readUTF();
		flags = in.readShort();
		file = in.readBoolean();
		directory = in.readBoolean();
		size = in.readLong();
		label = in.readUTF();
		lastModified = in.readLong();
		timestamp = in.readLong();
		created = in.readLong();
		count = in.readLong();
		index = in.readLong();
		mailId = in.readUTF();
		mailFrom = in.readUTF();
		mailTo = in.readUTF();
		mailSubject = in.readUTF();
		mailReceiveDate = in.readUTF();
		mailSendDate = in.readUTF();
		// Read texts are shared again through the table, but only for permission and status.
		permission = intern(in.readUTF());
		status = intern(in.readUTF());
		originalSize = in.readLong();
		title = in.readUTF();
		owner = in.readUTF();
	}

	public ItemFactory createEmpty()
	{
		return new FileItem2();
	}

	/**
	 * A copy, so the copy can be changed and filed in another list while this entry stays as it is.
	 */
	public final BackupFileInfo getParent()
	{
		FileItem2 copy = new FileItem2(path, flags, file, directory, size, label, lastModified, timestamp,
				created, count, index, mailId, mailFrom, mailTo, mailSubject, mailReceiveDate, mailSendDate,
				permission, status, originalSize, title);
		// The name from getValueAt(0) and owner are not constructor fields, so they are set on the
		// copy afterwards.
		copy.setName((String) getValueAt(0));
		copy.owner = owner;
		return copy;
	}

	public final File getFile()
	{
		return new File(path);
	}

	public final boolean isSelected()
	{
		return file;
	}

	public final boolean isValid()
	{
		return directory;
	}

	public final boolean isDirectory()
	{
		return directory;
	}

	public final boolean isActive()
	{
		return file;
	}

	public final String getName()
	{
		return path;
	}

	public final String getPath()
	{
		return path;
	}

	public final String getComment()
	{
		return path;
	}

	public final void setComment(String comment)
	{
		path = text(comment);
	}

	public final String getName3()
	{
		return path;
	}

	public final String getOwner()
	{
		// Falls back to path when no local file is recorded.
		return owner.length() == 0 ? path : owner;
	}

	public final String getKey()
	{
		return path;
	}

	public final String getId()
	{
		return path;
	}

	public final String getExtension()
	{
		String name = getFile().getName();
		// Text after the last dot of the file name: "a.tar.gz" gives "gz", while "a" and "a." give
		// "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public final long getSize()
	{
		return size;
	}

	public final long getLength()
	{
		return lastModified;
	}

	public final long getLastModified()
	{
		return lastModified;
	}

	/**
	 * The last modified time as the text was stored; text that is not a number throws
	 * NumberFormatException.
	 */
	public final long getLabel()
	{
		// Empty text reads as 0.
		return "".equals(label) ? 0L : Long.parseLong(label);
	}

	public final void setLabel(long label)
	{
		// Stored as decimal text, e.g. 1500 becomes "1500".
		this.label = Long.toString(label);
	}

	public final String getVersion()
	{
		return label;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = text(title);
	}

	public final String getDisplayName()
	{
		return title;
	}

	public final boolean isModified()
	{
		// True once any delta is stored since the last full upload.
		return count > 0L;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final int getFlags()
	{
		return flags;
	}

	public final void setFlags(int flags)
	{
		// Only the low 16 bits are kept, e.g. 0x10001 becomes 1.
		this.flags = (short) flags;
	}

	public final int getIndex()
	{
		// index is held as a long but returned as int, so values above Integer.MAX_VALUE wrap.
		return (int) index;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	public final int getCount()
	{
		// count is held as a long but returned as int, so values above Integer.MAX_VALUE wrap.
		return (int) count;
	}

	public final void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * True when the server holds a checksum of the file, so a delta can be made against it.
	 */
	public final boolean isHidden()
	{
		return index > 0L;
	}

	public final String getType()
	{
		return permission;
	}

	public final void setType(String type)
	{
		// getType and setType work on the permission field, and the new text is shared through the
		// table.
		permission = intern(type);
	}

	public final String getPermission()
	{
		return permission;
	}

	public final String getStatus()
	{
		return status;
	}

	public final String getCode()
	{
		return status;
	}

	public final String getGroup()
	{
		return status;
	}

	public final long getDuration()
	{
		return originalSize;
	}

	public final String getDescription()
	{
		return mailId;
	}

	public final String getUrl()
	{
		return mailFrom;
	}

	public final String getUser()
	{
		return mailTo;
	}

	public final String getPassword()
	{
		return mailSubject;
	}

	public final String getMailSubject()
	{
		return mailSubject;
	}

	public final String getHost()
	{
		return mailReceiveDate;
	}

	public final String getPort()
	{
		return mailSendDate;
	}

	public String toString()
	{
		return path;
	}
}
