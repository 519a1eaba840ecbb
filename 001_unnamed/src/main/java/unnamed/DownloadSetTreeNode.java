/*
 * Parses an XML download list from a stream into a RecordStore, keeping each node under this
 * object's set name. It also keeps a running byte total of what was added. parseStream checks for
 * cancellation, runs a SAX parse with a DownloadListHandler that receives this object, then
 * flushes the store. Entries are added through addToTree and read back through listChildren and
 * iterator. openTree and closeTree are synchronized so that opening and closing the store do not
 * overlap. The FileEntry members that have no meaning for a whole set return empty or zero values.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DownloadSetTreeNode implements FileEntry
{
	private static final ObcRes res = AppContext.getObcRes();
	
	private RecordStore tree;
	private String setName;
	private String lastXmlDir;
	private String lastXmlFile;
    private ProgressCallback callback;
	private String appName = "";
	/**
	 * This total is static, so every instance shares it. addToTree adds to it, getSize and
	 * getTotalBytes report it, and only resetTotalBytes sets it back to zero.
	 */
	private static long totalBytes = 0;
	
    DownloadListHandler xmlHandler = null;
    
    private String interruptMessage = AppContext.getObcRes().getMessage("USER_INTERRUPTED");
    
	public DownloadSetTreeNode(RecordStore tree, String setName, ProgressCallback callback, String appName)
	{
		this.tree = tree;
		this.setName = setName;
		this.callback = callback;
		this.appName = appName;
	}
	
	public DownloadSetTreeNode(RecordStore tree, String setName, String appName)
	{
		this.tree = tree;
		this.setName = setName;
		this.appName = appName;
	}
	
	public static final RecordStore createTree(File propFile, DownloadNode root)
	throws BackupException3
	{
		// Both overloads build the same store named DownloadSetTree and differ only in the type of
		// the root.
		return new RecordStore(propFile, "DownloadSetTree", root, 14);
	}

	public static final RecordStore createTree(File propFile, MailFolder root)
	throws BackupException3
	{
		return new RecordStore(propFile, "DownloadSetTree", root, 14);
	}	
	
	public final RecordStore getParent() { return tree; }

	public final String getName() { return setName; }

	public final void addToTree(DownloadNode node)
	throws IOException
	{
		// Each node is stored under setName, the same key that listChildren and iterator later
		// look up.
		tree.updateEntry(setName, node);
		totalBytes += node.getSize();
	}

	public final void addToTree(MailFolder mail)
	throws IOException
	{
		tree.updateEntry(setName, mail);
		totalBytes += mail.getSize();
	}
	
	public final Collection listChildren()
	throws IOException
	{
		return tree.find(setName);
	}
	
	public final void writeTo(BackupFileInfo info)
	{
	}
	
	public final void copyFrom(FileEntry entry)
	{
	}
	
    public final long getTotalBytes() { return totalBytes; }

    public final static void resetTotalBytes() { totalBytes = 0; }

	public final synchronized void openTree()
	throws EOFException
	{
		tree.open();
	}
	
	public final synchronized void closeTree()
	{
		tree.close();
	}
	
	public final void parseStream(InputStream stream)
	throws IOException, InterruptedException, ParserConfigurationException, SAXException
	{
		// A store that already holds records has create called on it before parsing; an empty
		// store is used as it is.
		if(!tree.isEmpty()) tree.create();

		try
		{
			// check Interrupt flag
			if(OnlineRestoreCommand.isCancelled())
			{		
				throw new InterruptedException(interruptMessage);
			}
						
			// The stream is decoded as UTF-8 whatever the platform's default charset is.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));		
			InputSource src = new InputSource(reader);
			
			// This object is passed as both handler arguments, so parsed entries come back into
			// this node and its store.
			xmlHandler = new DownloadListHandler(this, this);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// External general and parameter entities are switched off, so the parser does not
			// load entity content from outside the stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			
			// check Interrupt flag
			if(OnlineRestoreCommand.isCancelled())
			{		
				throw new InterruptedException(interruptMessage);
			}
			// parse input
			saxParser.parse(src, xmlHandler);
			
			// The store is flushed only after a complete parse; a failed or interrupted parse
			// skips this step.
			tree.flush();
		}
		catch(SAXException ex)
		{
			String errMsg = ex.getMessage();

			// on user interrupt the message is passed on unchanged
			if (!OnlineRestoreCommand.isCancelled())
			{
				errMsg += " LastXMLDir='" + StringUtil.escapeXml(lastXmlDir) + "'" +
							" LastXMLFile='" + StringUtil.escapeXml(lastXmlFile) + "'";
			}

			// The new exception carries only the text; the original exception is not attached as
			// its cause.
			throw new SAXException(errMsg);
		}
	}
	
	public final Iterator iterator()
	{
		return tree.keyIterator(setName);
	}

	public final int getCount()
	{
		return tree.size();
	}
	
	public final boolean isEmpty()
	{
		return tree.isEmpty();
	}

	public final String getAppName()
	{
		return appName;
	}
	
	public final boolean isExchangeMail()
	{
		// Only these two exact application names count as Exchange mail.
		return "Microsoft Exchange Mail".equals(appName) || "Microsoft Exchange Mail (MAPI)".equals(appName);
	}	
	
	public final String getPath()
	{
		return "";
	}
	
	public final String getType()
	{
		return "";
	}

	public final void setPath(String path)
	{
	}

	public final long getOffset()
	{
		return 0;
	}

	public final long getTime()
	{
		return 0L;
	}

	public final long getSize()
	{
		// Unlike the other FileEntry values, size reports the shared running total.
		return totalBytes;
	}

	
	/**
	 * These static accessors let other classes in the package read private state.
	 */
	static final String peekInterruptMessage(DownloadSetTreeNode treeNode) { return treeNode.interruptMessage; }
	static final RecordStore peekTree(DownloadSetTreeNode treeNode) { return treeNode.tree; }
	static final ProgressCallback peekCallback(DownloadSetTreeNode treeNode) { return treeNode.callback; }
	static final String peekAppName(DownloadSetTreeNode treeNode) { return treeNode.appName; }
	static final ObcRes peekRes() { return res; }
	
}
