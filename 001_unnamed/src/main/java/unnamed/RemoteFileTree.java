/*
 * Presents the entries stored under one tree name in a RecordStore as a file entry that can be
 * refilled from a remote XML file list. parseXml empties the store, parses the stream with a
 * RemoteFileListParser given this tree, and commits the store. saveEntry and writeTo add single
 * records, and listChildren and iterator read them back by tree name. Helper objects reach the
 * private cancel, ready and last-XML state through the static accessors at the end. release closes
 * the store and sets it to null, after which the methods that use the store cannot be called.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RemoteFileTree implements FileEntry, BackupSource
{
	/**
	 * Created with this tree and registered with the backup set event in the constructor.
	 */
	private EventListener listener = new RemoteFileTreeEventListener(this);
	private boolean cancelled = false;
	private static ObcRes resources = AppContext.getResources();
	private boolean ready = false;

	private RecordStore store;
	private String treeName;
	/**
	 * Last directory and file recorded through setLastXmlDir and setLastXmlFile; parseXml adds
	 * them to a SAX error message so a failure can be located in the list.
	 */
	private String lastXmlFile, lastXmlDir;
	private String remoteRoot;
	private String remoteDir;
	private long totalBytes;
	private long sentBytes;
	private BackupSetEvent backupSetEvent;

	RemoteFileListParser xmlHandler;

	public RemoteFileTree(RecordStore store, String name, BackupSetEvent bsEvent)
	{
		this.store = store;
		treeName = name;
		backupSetEvent = bsEvent;
		backupSetEvent.addListener(listener);
	}

	public static final RestoreTree createTree(File dataDir)
		throws BackupException3
	{
		return new RestoreTree(dataDir, "RemoteTree", new FileItem2(), 14);
	}

	public final RecordStore getParent()
	{
		return this.store;
	}

	public final String getName()
	{
		return treeName;
	}

	public final void writeTo(BackupFileInfo remoteFile) throws IOException
	{
		store.updateEntry(treeName, remoteFile);

		Logger.log("FileTreeRemote", remoteFile.getComment());
	}

	public final void copyFrom(FileEntry remoteFile) throws IOException
	{
		saveEntry(remoteFile, "", "", "", "");
	}

	public final void saveEntry(FileEntry remoteFile, String pathLogo, String pathName, String permission, String comment) throws IOException
	{
		// Only the name comes from the given entry; every other field is a zero or empty default
		// except the passed permission, comment and the two paths, with pathLogo as the virtual
		// path and pathName as the real path.
		String name = remoteFile.getName();
		short type = 0;
		boolean isAcl = false;
		boolean isAdaTmp = true;
		long srcSize = 0L, modTime = 0L, accTime = 0L, backupTime = 0L, groupId = 0L, userId = 0L;
		String group = "";
		String user = "";
		String adaOwner = "";
		String adaNode = "";
		String groupName = "";
		String userName = "";
		String realPath = pathName;
		String virtualPath = pathLogo;
		long adaTmstp = 0L;

		FileItem2 fileItem = new FileItem2(name, type, isAcl, isAdaTmp, srcSize,
				permission,
				modTime,
				accTime,
				backupTime,
				groupId,
				userId,
				group,
				user,
				adaOwner,
				adaNode,
				groupName,
				userName,
				virtualPath,
				realPath,
				adaTmstp,
				comment);
		store.updateEntry(this.treeName, fileItem);

		Logger.log("FileTreeRemote", fileItem.getComment());
	}

	public final Collection listChildren() throws IOException
	{
		return store.find(treeName);
	}

	public final void close()
	{
		release();
	}

	public final synchronized void flush()
		throws EOFException
	{
		store.flush();
	}

	public final synchronized void release()
	{
		// A second call finds store already null and returns, so release and close can be called
		// more than once.
		if (store == null) {
			return;
		}
		store.close();
		store = null;
	}

	public final void parseXml(InputStream bin)
		throws IOException, ParserConfigurationException, SAXException
	{
		// The store is emptied before the cancel checks, so a cancelled parse leaves it empty and
		// uncommitted.
		if (!store.isEmpty()) {
			store.clear();
		}
		try
		{
			BufferedReader reader = null;
			InputSource xmlInput = null;
			SAXParserFactory factory = null;
			SAXParser saxParser = null;

			if(cancelled)
			{
				return;
			}

			reader = new BufferedReader(new InputStreamReader(bin, "UTF8"));
			xmlInput = new InputSource(reader);
			xmlHandler = new RemoteFileListParser(this, this);
			factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// external entities in the received list are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();


			// Checked again after building the parser, so a cancel during setup skips both parsing
			// and the commit.
			if(cancelled)
			{
				return;
			}
			saxParser.parse(xmlInput, xmlHandler);
			// Reached only after the whole document parsed; a SAX error skips the commit.
			store.commit();

		}
		catch(SAXException sax)
		{
			// The rethrown SAXException carries the original message plus the escaped last
			// directory and file, but not the original exception as its cause.
			StringBuffer sb = new StringBuffer();
			sb.append(sax.getMessage());
			sb.append(" LastXMLDir='");
			sb.append(StringUtil.escapeXml(lastXmlDir));
			sb.append("'");
			sb.append(" LastXMLFile='");
			sb.append(StringUtil.escapeXml(lastXmlFile));
			sb.append("'");
			throw new SAXException(sb.toString());
		}
	}

	public final Iterator iterator()
	{
		return store.keyIterator(treeName);
	}

	public final int getCount()
	{
		return store.size();
	}

	public final String getPath()
	{
		return remoteRoot;
	}

	public final String getType()
	{
		return remoteDir;
	}

	/**
	 * setPath stores into remoteDir, which getType returns; getPath returns remoteRoot instead.
	 */
	public final void setPath(String sRemoteRoot)
	{
		remoteDir = sRemoteRoot;
	}

	public final long getSize()
	{
		return totalBytes;
	}

	public final long getTime()
	{
		return sentBytes;
	}

	public static final RestoreTree createStore(File dataDir)
		throws BackupException3
	{
		return createTree(dataDir);
	}

	public final synchronized void init()
		throws EOFException
	{
		flush();
	}

	/**
	 * load, loadFrom and readFrom all do the same as parseXml.
	 */
	public final void load(InputStream bin)
		throws IOException, ParserConfigurationException, SAXException
	{
		parseXml(bin);
	}

	public final void loadFrom(InputStream bin)
		throws IOException, ParserConfigurationException, SAXException
	{
		parseXml(bin);
	}

	public final void readFrom(InputStream bin)
		throws IOException, ParserConfigurationException, SAXException
	{
		parseXml(bin);
	}

	static final RecordStore getStoreOf(RemoteFileTree tree)
	{
		return tree.store;
	}

	static final BackupSetEvent getBackupSetEventOf(RemoteFileTree tree)
	{
		return tree.backupSetEvent;
	}

	static final boolean isCancelled(RemoteFileTree tree)
	{
		return tree.cancelled;
	}

	/**
	 * Returns the value just assigned, like a Java assignment expression.
	 */
	static final boolean setCancelled(RemoteFileTree tree, boolean value)
	{
		return tree.cancelled = value;
	}

	static final boolean isReady(RemoteFileTree tree)
	{
		return tree.ready;
	}

	static final boolean setReady(RemoteFileTree tree, boolean value)
	{
		return tree.ready = value;
	}

	static final String setLastXmlDir(RemoteFileTree tree, String value)
	{
		return tree.lastXmlDir = value;
	}

	static final String setLastXmlFile(RemoteFileTree tree, String value)
	{
		return tree.lastXmlFile = value;
	}
}
