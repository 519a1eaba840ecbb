/*
 * Turns an XML listing of remote files into a RemoteFileTree, one SAX event at a time. F elements
 * become file entries written into the current folder under a full path built from that folder's
 * name. D elements save a subfolder entry, unless the owner is already marked ready, and then
 * descend into it, pushing the parent on a stack that the matching end tag pops. DR elements mark
 * the owner ready and save a subfolder without descending. The owner tree supplies the cancel
 * flag, store and event source, and records the last file and directory seen.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class RemoteFileListParser extends DefaultHandler
{
	/**
	 * Holds the enclosing folders; both the named and nameless D branches push once, so each D end
	 * tag can pop back to the parent.
	 */
	private Stack stack; // to store parent directories
	private RemoteFileTree currentFolder;
	private int elementCount;
	Object lock;
	boolean initialized;
	private final RemoteFileTree owner;
	
	public RemoteFileListParser(RemoteFileTree owner, RemoteFileTree newCurrFolder){
		super();
		this.owner = owner;
		this.stack = new Stack();
		this.elementCount = 0;
		this.lock = new Object();
		this.initialized = false;
		this.currentFolder = newCurrFolder;
	}

	public final void startElement(String namespaceUri, String localName, String rawName,	Attributes attrs) throws SAXException	{
		// Checked before the try block, so this RuntimeException escapes the handler and ends the
		// parse instead of being caught and printed below.
		if(RemoteFileTree.isCancelled(owner))
			throw new RuntimeException("User Interrupted");
		// Tests the count before the increment, so the first element and then every 1024th (0,
		// 1024, 2048, ...) trigger a collection.
		if ((elementCount++ & 0x3ff) == 0) {
			System.gc(); // collect garbage every 1024 elements
			System.runFinalization();
		}
		try{
			// localName is empty when the parser is not namespace aware, so the raw name is used
			// instead.
			String qName = localName;
			if ("".equals(qName)) {
				qName = rawName;
			}
			if ("ROOT".equals(qName))
			{
			}
			else if ("F".equals(qName))
			{
				// E="Y" means N holds Base64 of UTF-8 bytes and must be decoded first.
				boolean binary = "Y".equals(attrs.getValue("E"));
				String name = attrs.getValue("N");
				if (binary){
					name = new String(Base64Codec.decode(name), "UTF8");
				}

				String ctime = attrs.getValue("T");
				String mtime = attrs.getValue("R");
				String atime = attrs.getValue("C");
				String etime = attrs.getValue("V");
				String sizeStr = attrs.getValue("S");
				// A missing or empty S yields a size of -1.
				long size = (sizeStr == null || "".equals(sizeStr)) ? (-1) : Long.parseLong(sizeStr);

				String ints = attrs.getValue("D");
				int intStyle = (ints == null || "".equals(ints)) ? 0 : Integer.parseInt(ints);

				ints = attrs.getValue("B");
				ints = (ints == null || "".equals(ints)) ? "0" : ints;
				// A missing or empty B is treated as "0" before parsing.
				int lastSlash = Integer.parseInt(ints);

				String baseName = currentFolder.getName();
				// The separator is taken from the folder's own name, so built paths follow the
				// remote system's style.
				String fileSeperator = new Character(FileUtil.getPathSeparator(baseName)).toString();

				// Adds a separator only when the folder name does not already end with one; "C:\"
				// plus "a.txt" gives "C:\a.txt". A file right under ROOT is its name alone, as the
				// local trees name it (addTempFile.sql, SystemState.bkf).
				if (stack.isEmpty())
					baseName = name;
				else
					baseName = baseName.endsWith(fileSeperator) ? new StringBuffer().append(baseName).append(name).toString() : new StringBuffer().append(baseName).append(fileSeperator).append(name).toString();
				RemoteFileTree.setLastXmlFile(owner, baseName);

				String mailMessageId = (attrs.getValue("MID") == null) ? "" : attrs.getValue("MID");
				String mailSender = (attrs.getValue("MFROM") == null) ? "" : attrs.getValue("MFROM");
				// Each mail field has its own Base64 flag: EMFROM for MFROM, EMTO for MTO and
				// EMSUB for MSUB.
				binary = "Y".equals(attrs.getValue("EMFROM"));
				if (binary){
					mailSender = new String(Base64Codec.decode(mailSender), "UTF8");
				}
				String mailReceiver = (attrs.getValue("MTO") == null) ? "" : attrs.getValue("MTO");
				binary = "Y".equals(attrs.getValue("EMTO"));
				if (binary){
					mailReceiver = new String(Base64Codec.decode(mailReceiver), "UTF8");
				}

				binary = "Y".equals(attrs.getValue("EMSUB"));
				String mailSubject = (attrs.getValue("MSUB") == null) ? "" : attrs.getValue("MSUB");
				if (binary){
					mailSubject = new String(Base64Codec.decode(mailSubject), "UTF8");
				}
				String receivedDate = (attrs.getValue("MRDATE") == null || "".equals(attrs.getValue("MRDATE"))) ? "" : attrs.getValue("MRDATE");
				String sentDate = (attrs.getValue("MSDATE") == null || "".equals(attrs.getValue("MSDATE"))) ? "" : attrs.getValue("MSDATE");

				String fpmit = (attrs.getValue("FPMIT") ==null) ? "" : attrs.getValue("FPMIT");
				String eType  = (attrs.getValue("ETYPE") ==null) ? "" :attrs.getValue("ETYPE");

				// Unlike S, a missing or empty AOSIZE defaults to 0, not -1.
				long aoSize  = (attrs.getValue("AOSIZE") ==null || "".equals(attrs.getValue("AOSIZE"))) ? 0 : Long.parseLong(attrs.getValue("AOSIZE"));
				String msDisplay = (attrs.getValue("MSDISPLAY") ==null)?"":attrs.getValue("MSDISPLAY");
				
				currentFolder.writeTo(new RemoteFileEntry(baseName, ctime, mtime, atime, etime, true, false, size, intStyle, lastSlash, mailMessageId, mailSender, mailReceiver, mailSubject, receivedDate, sentDate,fpmit, eType, aoSize , msDisplay));
			}
			else if ("DR".equals(qName)) // directory that is not descended into
			{
				// Once any DR has been seen, later named D elements are still entered but are no
				// longer saved into their parent (see the check below).
				RemoteFileTree.setReady(owner, true);
				boolean binary = "Y".equals(attrs.getValue("E"));
				String name = attrs.getValue("N");
				if (binary){
					name = new String(Base64Codec.decode(name), "UTF8");
				}
				
				String fpmit  = attrs.getValue("FPMIT");
				String eType  = attrs.getValue("ETYPE");
				String created = attrs.getValue("T");

				String msDisplay = (attrs.getValue("MSDISPLAY") == null) ? "" : attrs.getValue("MSDISPLAY");
				
				// A nameless DR still leaves the owner marked ready, but adds no entry.
				if (name == null) // for handling an element without a name
					return;

				RemoteFileTree subTree = new RemoteFileTree(RemoteFileTree.getStoreOf(this.owner), name, RemoteFileTree.getBackupSetEventOf(this.owner));
				currentFolder.saveEntry(subTree, fpmit, eType, created, msDisplay);
			}
			else if ("D".equals(qName)) // directory
			{
				boolean binary = "Y".equals(attrs.getValue("E"));
				String name = attrs.getValue("N");
				if (binary){
					name = new String(Base64Codec.decode(name), "UTF8");
				}
				
				String fpmit  = attrs.getValue("FPMIT");
				String eType  = attrs.getValue("ETYPE");
				String created = attrs.getValue("T");

				String msDisplay = (attrs.getValue("MSDISPLAY") == null) ? "" : attrs.getValue("MSDISPLAY");
				
				// A nameless D pushes the current folder again without entering a subfolder, so
				// the pop in its endElement stays balanced.
				if (name == null) { // for handling empty directory defined as <D/>
					stack.push(currentFolder);
					return;
				}

				RemoteFileTree.setLastXmlDir(owner, name);
				RemoteFileTree subTree = new RemoteFileTree(RemoteFileTree.getStoreOf(this.owner), name, RemoteFileTree.getBackupSetEventOf(this.owner));
				if(RemoteFileTree.isReady(owner)){
				}
				else{
					currentFolder.saveEntry(subTree, fpmit, eType, created, msDisplay);
				}
				stack.push(currentFolder);
				// Later F and D elements attach to subTree until the matching D end tag restores
				// the parent.
				currentFolder = subTree;
			}
			else if ("Err".equals(qName))
			{
				throw new SAXException("Fail to get Remote File List");
			}
		}
		catch (java.io.IOException e)
		{
			// An unsupported UTF8 charset surfaces here as an IOException and is rethrown so the
			// parse stops; other exceptions, such as a bad number, are only printed, and that
			// element's remaining work is skipped.
			throw new SAXException(e.getMessage());
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public final void endElement(String namespaceUri, String localName, String rawName)	{
		String qName = localName;
		if ("".equals(qName)){
			qName = rawName;
		}

		if ("D".equals(qName))
		{
			// Only D end tags pop; F and DR never push, so their end tags leave the stack alone.
			currentFolder = (RemoteFileTree) stack.pop();
		}
	}
}
