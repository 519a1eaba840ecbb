/*
 * Holds a mail folder's settings plus two lists of ChunkInfo records, messages and items, and
 * saves or restores them as one binary record through DataOutput and DataInput. writeTo emits the
 * folder fields, then a count and the fields of each message, then a count and the fields of each
 * item; readFrom consumes the same sequence of types and rebuilds both lists. Only messages add to
 * totalSize as they are added. newInstance gives an empty folder that readFrom can fill.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MailFolder extends DownloadNode
{

	public MailFolder()
	{
	}

	/** Constructor */
	public MailFolder(String path, String short_name, String encryption, String encoding,
					  String system, String key, String pswd, String machine, String address, String user,
				      long id, String source_info)
	{
		super(path,short_name,encryption,encoding,system,key,pswd,machine,address,user,id,source_info);
	}

	/** Adds a message and counts it into the total size */
	public final void addMessage(ChunkInfo hdr)
	{
		messages.add(hdr);
		// totalSize grows by each message's length; items added through addItem never change it.
		totalSize += hdr.getLength();
	}

	/** Adds an item to the item list */
	public final void addItem(ChunkInfo hdr)
	{
		items.add(hdr);
	}

	public final void writeTo(DataOutput out) throws IOException
	{
		// writeUTF throws NullPointerException for a null string and UTFDataFormatException for
		// one over 65535 encoded bytes, so every string field and getter written here must be
		// non-null and within that size.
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

		// The count written before each list tells readFrom how many records follow; an empty list
		// writes 0 and no records.
		out.writeInt(messages.size());
		for (int i = 0; i < messages.size(); i++)
		{
			ChunkInfo hdr = (ChunkInfo) messages.get(i);

			out.writeUTF(hdr.getUniqueName());
			out.writeUTF(hdr.getPath());
			out.writeUTF(hdr.getName());
			out.writeUTF(hdr.getDate());
			out.writeLong(hdr.getLastModified());
			out.writeLong(hdr.getSize());
			out.writeUTF(hdr.getType());
			out.writeBoolean(hdr.isComplete());
			out.writeUTF(hdr.getBaseVersion());
			out.writeLong(hdr.getLength());
			out.writeUTF(hdr.getVersion());
			out.writeInt(hdr.getDeltaNo());
			out.writeInt(hdr.getDeltaBufferSize());
			out.writeUTF(hdr.getFullSetId());
			// A missing file is written as an empty string, which readFrom takes to mean no file.
			out.writeUTF(hdr.getSFile()==null?"":hdr.getSFile().getAbsolutePath());
			out.writeUTF(hdr.getPermissions());
			out.writeUTF(hdr.getStatus());
			out.writeUTF(hdr.getMailId());
			out.writeUTF(hdr.getMailFrom());
			out.writeUTF(hdr.getMailTo());
			out.writeUTF(hdr.getMailSubject());
			out.writeUTF(hdr.getMailReceiveDate());
			out.writeUTF(hdr.getMailSendDate());
			out.writeLong(hdr.getOriginalLength());
		}

		// Items use exactly the same per-record layout as messages.
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
		{
			ChunkInfo hdr = (ChunkInfo) items.get(i);

			out.writeUTF(hdr.getUniqueName());
			out.writeUTF(hdr.getPath());
			out.writeUTF(hdr.getName());
			out.writeUTF(hdr.getDate());
			out.writeLong(hdr.getLastModified());
			out.writeLong(hdr.getSize());
			out.writeUTF(hdr.getType());
			out.writeBoolean(hdr.isComplete());
			out.writeUTF(hdr.getBaseVersion());
			out.writeLong(hdr.getLength());
			out.writeUTF(hdr.getVersion());
			out.writeInt(hdr.getDeltaNo());
			out.writeInt(hdr.getDeltaBufferSize());
			out.writeUTF(hdr.getFullSetId());
			out.writeUTF(hdr.getSFile()==null?"":hdr.getSFile().getAbsolutePath());
			out.writeUTF(hdr.getPermissions());
			out.writeUTF(hdr.getStatus());
			out.writeUTF(hdr.getMailId());
			out.writeUTF(hdr.getMailFrom());
			out.writeUTF(hdr.getMailTo());
			out.writeUTF(hdr.getMailSubject());
			out.writeUTF(hdr.getMailReceiveDate());
			out.writeUTF(hdr.getMailSendDate());
			out.writeLong(hdr.getOriginalLength());
		}
	}

	public final void readFrom(DataInput in) throws IOException
	{
		// Fields are read in the same order and types writeTo wrote them; one read out of step
		// misreads everything after it.
		path = in.readUTF();
		// totalSize is restored from the stored value, not recomputed from the messages read
		// below.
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

		{
			messages = new ArrayList(size);
			for (int i = 0; i < size; i++)
			{
				// The locals path, name and id shadow the fields of the same names, so the folder
				// values read above are left as they are.
				String uname = in.readUTF();
				String path = in.readUTF();
				String name = in.readUTF();
				String date = in.readUTF();
				long size1 = in.readLong();
				long size2 = in.readLong();
				String text = in.readUTF();
				boolean compr = in.readBoolean();
				String mimeType = in.readUTF();
				long nameCode = in.readLong();
				String attach = in.readUTF();
				int width = in.readInt();
				int height = in.readInt();
				String group = in.readUTF();
				String sfile = in.readUTF();
				String passwd = in.readUTF();
				String keyName = in.readUTF();
				String encPKCS = in.readUTF();
				String pkpath = in.readUTF();
				String e_mail = in.readUTF();
				String id = in.readUTF();
				String parent_id = in.readUTF();
				String unique_id = in.readUTF();
				long last_modified = in.readLong();

				// Values reach the ChunkInfo constructor in a different order than read: name
				// comes before path, and the second long read (size2) is the tenth argument, after
				// nameCode.
				ChunkInfo hdr = new ChunkInfo(uname, name,
																				path, date, size1,
																				text, compr, mimeType, nameCode, size2,
																				attach, width, height, group, passwd, keyName, encPKCS, pkpath,
																				e_mail, id, parent_id, unique_id, last_modified);

				// Only a non-empty path gets a File; an empty string leaves the record's file
				// unset.
				if (!"".equals(sfile))
					hdr.setSFile(new File(sfile));

				messages.add(hdr);
			}
		}

		size = in.readInt();
		items = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
			String uname = in.readUTF();
			String path = in.readUTF();
			String name = in.readUTF();
			String date = in.readUTF();
			long size1 = in.readLong();
			long size2 = in.readLong();
			String text = in.readUTF();
			boolean compr = in.readBoolean();
			String mimeType = in.readUTF();
			long nameCode = in.readLong();
			String attach = in.readUTF();
			int width = in.readInt();
			int height = in.readInt();
			String group = in.readUTF();
			String sfile = in.readUTF();
			String passwd = in.readUTF();
			String keyName = in.readUTF();
			String encPKCS = in.readUTF();
			String pkpath = in.readUTF();
			String e_mail = in.readUTF();
			String id = in.readUTF();
			String parent_id = in.readUTF();
			String unique_id = in.readUTF();
			long last_modified = in.readLong();

	 		ChunkInfo hdr = new ChunkInfo(uname, name,
																			path, date, size1,
																			text, compr, mimeType, nameCode, size2,
																			attach, width, height, group,
																			passwd, keyName, encPKCS, pkpath,
																			e_mail, id, parent_id, unique_id, last_modified);

			if (!"".equals(sfile))
				hdr.setSFile(new File(sfile));

			items.add(hdr);
		}
	}

	public final ItemFactory newInstance()
	{
		// Returns a new folder from the no-argument constructor, with no fields set by this class.
		MailFolder instance = new MailFolder();
		return instance;
	}

}
