/*
 * Holds one entry of a restore tree and serializes it to a data stream. The constructor turns each
 * null text argument into an empty string through text, so writeTo can hand every field to
 * DataOutput.writeUTF, which rejects null. addRecord collects file versions in messages and sums
 * their sizes into totalSize, while setRecord collects folder records in items. writeBody and
 * readBody forward to writeTo and readFrom, which share one field order, and createEmpty gives a
 * blank node for readBody to fill.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One file or folder of a restore tree, stored under the path of its folder: its path, last
 * modified time, mail fields, permissions, item class, original size and type (T or F), the
 * versions of a file (messages, each adding its size to the total) and the records of a folder
 * (items).
 */
public class DownloadNode extends FileTableEntry
{
	protected String path = "";
	/**
	 * Running sum of the sizes passed through addRecord; readFrom takes it back from the stream
	 * rather than adding up the records again.
	 */
	protected long totalSize = 0L;
	protected String name = "";
	protected String encryption = "";
	protected String encoding = "";
	protected String system = "";
	protected String key = "";
	protected String password = "";
	protected String machine = "";
	protected String address = "";
	protected String user = "";
	protected long id = 0L;
	protected String sourceInfo = "";
	/**
	 * Filled by addRecord and counted by getChildCount.
	 */
	protected ArrayList messages = new ArrayList();
	/**
	 * Filled by setRecord and returned by getChildren.
	 */
	protected ArrayList items = new ArrayList();

	public DownloadNode()
	{
	}

	public DownloadNode(String path, String modifiedTime, String messageId, String sender, String recipient,
			String subject, String receivedDate, String sentDate, String securityInfo, String itemClass,
			long forkSize, String type)
	{
		this.path = text(path);
		this.name = text(modifiedTime);
		this.encryption = text(messageId);
		this.encoding = text(sender);
		this.system = text(recipient);
		this.key = text(subject);
		this.password = text(receivedDate);
		this.machine = text(sentDate);
		this.address = text(securityInfo);
		this.user = text(itemClass);
		// Taken as given; a long needs no null mapping.
		this.id = forkSize;
		this.sourceInfo = text(type);
	}

	private static final String text(String s)
	{
		return s == null ? "" : s;
	}

	public final void setRecord(DeltaRecord record)
	{
		items.add(record);
	}

	public final void addRecord(DeltaRecord record)
	{
		messages.add(record);
		// Versions of 100 and 250 bytes leave totalSize at 350; the same record added twice is
		// counted twice.
		totalSize += record.getFileSize();
	}

	public final ArrayList getChildren() { return items; }

	/**
	 * The number of versions added (the count BackupRestoreUtil checks before it files a node).
	 */
	public final int getChildCount() { return messages.size(); }

	/**
	 * Returns the node's own list, the same one getDeltas returns, so changes made through it
	 * change the node.
	 */
	public final ArrayList getDeltaRecords() { return messages; }

	public final ArrayList getDeltas() { return messages; }

	public final String getPath() { return path; }

	public final String getType() { return sourceInfo; }

	public final long getSize() { return totalSize; }

	public final String getModifiedTime() { return name; }

	public final String getTimestamp() { return name; }

	public final String getMessageId() { return encryption; }

	public final String getSender() { return encoding; }

	public final String getFrom() { return encoding; }

	public final String getRecipient() { return system; }

	public final String getTo() { return system; }

	public final String getSubject() { return key; }

	public final String getReceivedDate() { return password; }

	public final String getSentDate() { return machine; }

	public final String getSecurityInfo() { return address; }

	public final String getPermissionInfo() { return address; }

	public final String getItemClass() { return user; }

	public final String getNodeType() { return user; }

	public final long getForkSize() { return id; }

	public final long getForkLength() { return id; }

	public void writeTo(DataOutput out) throws IOException
	{
		out.writeUTF(path);
		out.writeLong(totalSize);
		out.writeUTF(name);
		out.writeUTF(encryption);
		out.writeUTF(encoding);
		out.writeUTF(system);
		out.writeUTF(key);
		out.writeUTF(password);
		out.writeUTF(machine);
		out.writeUTF(address);
		out.writeUTF(user);
		out.writeLong(id);
		out.writeUTF(sourceInfo);
		// Each list is written after its count so that readFrom knows how many records to read;
		// the order here must match readFrom's exactly.
		out.writeInt(messages.size());
		for (int i = 0; i < messages.size(); i++)
			((DeltaRecord) messages.get(i)).writeTo(out);
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			((DeltaRecord) items.get(i)).writeTo(out);
	}

	/**
	 * Overwrites every field and replaces both lists, so a reused node keeps nothing from before.
	 */
	public void readFrom(DataInput in) throws IOException
	{
		path = in.readUTF();
		totalSize = in.readLong();
		name = in.readUTF();
		encryption = in.readUTF();
		encoding = in.readUTF();
		system = in.readUTF();
		key = in.readUTF();
		password = in.readUTF();
		machine = in.readUTF();
		address = in.readUTF();
		user = in.readUTF();
		id = in.readLong();
		sourceInfo = in.readUTF();
		int size = in.readInt();
		// A negative count read from the stream makes the ArrayList constructor throw
		// IllegalArgumentException.
		messages = new ArrayList(size);
		for (int i = 0; i < size; i++)
			messages.add(DeltaRecord.readFrom(in));
		size = in.readInt();
		items = new ArrayList(size);
		for (int i = 0; i < size; i++)
			items.add(DeltaRecord.readFrom(in));
	}

	public ItemFactory newInstance()
	{
		// Not final, so a subclass can supply its own blank type, which createEmpty then returns.
		return new DownloadNode();
	}

	public final void writeBody(DataOutput out) throws IOException
	{
		writeTo(out);
	}

	public final void readBody(DataInput in) throws IOException
	{
		readFrom(in);
	}

	public final ItemFactory createEmpty()
	{
		return newInstance();
	}

	public String toString()
	{
		return path;
	}
}
