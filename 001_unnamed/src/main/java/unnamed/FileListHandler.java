/*
 * Turns a streamed SAX file-list document into full remote paths and RemoteFileEntry values while
 * tracking the current directory. Each D start element saves the current directory on dirStack_
 * and replaces it with the element's name. The matching end element restores it, so nested D
 * elements move down and back up the tree. F elements are joined to the current directory, and
 * their path and each D name are passed to the XmlDocumentParser as the last file or directory. A
 * DR element marks the parser validated, and an Err element or the parser's cancelled flag stops
 * the parse.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

class FileListHandler extends org.xml.sax.helpers.DefaultHandler {
	private String currentDir_;
	/**
	 * Holds the enclosing directories of open D elements; each D start pushes once and each D end
	 * pops once.
	 */
	private Stack dirStack_;
	private int eventCount_;
	private final XmlDocumentParser connection;
	boolean done;
	Object lock = new Object();

	public FileListHandler(XmlDocumentParser connection, String parentDir) {
		this.connection = connection;
		dirStack_ = new Stack();
		eventCount_ = 0;
		done = false;
		currentDir_ = parentDir;
	}

	public final void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException {
		// This check sits outside the try, so the catch-all below cannot swallow the interruption.
		if (connection.cancelled) {
			throw new RuntimeException("User Interrupted");
		}
		// The mask is zero when the count before incrementing is a multiple of 1024, so the first
		// element and every 1024th after it trigger a collection.
		if ((eventCount_++ & 0x3ff) == 0) {
			System.gc();
			System.runFinalization();
		}
		try {
			String eleName = localName;
			// Without namespace processing the parser may leave localName empty, so the qualified
			// name is used instead.
			if ("".equals(eleName)) {
				eleName = qName;
			}
			if ("ROOT".equals(eleName)) {
			} else if ("F".equals(eleName)) {
				boolean fileNameEncoded = "Y".equals(attributes.getValue("E"));
				String fileName = attributes.getValue("N");
				// With E="Y" the name arrives Base64-encoded and is decoded as UTF-8 bytes.
				if (fileNameEncoded) {
					fileName = new String(Base64Codec.decode(fileName), "UTF8");
				}
				String fileId = attributes.getValue("T");
				String geneNo = attributes.getValue("R");
				String fileRevision = attributes.getValue("V");
				String createTime = attributes.getValue("C");
				String slength = attributes.getValue("S");
				// A missing or empty size gives -1, while missing deleted and block counts give 0;
				// a value that is not a number throws and is caught by the catch-all, which skips
				// that element.
				long length = (slength != null && !"".equals(slength)) ? Long.parseLong(slength) : -1;
				String sdeleted = attributes.getValue("D");
				int deleted = (sdeleted != null && !"".equals(sdeleted)) ? Integer.parseInt(sdeleted) : 0;
				String sblocks = attributes.getValue("B");
				int blocks = (sblocks != null && !"".equals(sblocks)) ? Integer.parseInt(sblocks) : 0;

				String parentDir = currentDir_;
				String separator = (new Character(FileUtil.getSeparatorChar(parentDir))).toString();
				String fullFileName;
				// Adds a separator only when the parent lacks one: with '/' as separator, both
				// "/home/u" and "/home/u/" with name "a.txt" give "/home/u/a.txt".
				if (parentDir.endsWith(separator)) {
					fullFileName = parentDir + fileName;
				} else {
					fullFileName = parentDir + separator + fileName;
				}
				RemoteFileEntry fileEntry;
				XmlDocumentParser.setLastFile(connection, fullFileName);
				String mailId = attributes.getValue("MID");
				String mailFrom = attributes.getValue("MFROM");
				String mailTo = attributes.getValue("MTO");
				String mailSubject = attributes.getValue("MSUB");
				String mailReceiveDate = attributes.getValue("MRDATE");
				String mailSendDate = attributes.getValue("MSDATE");
				String fpmit = attributes.getValue("FPMIT");
				String etype = attributes.getValue("ETYPE");
				String aoSize = attributes.getValue("AOSIZE");
				String msDisplay = attributes.getValue("MSDISPLAY");

				// Missing mail fields become empty strings, so the entry gets empty text rather
				// than null.
				if (mailId == null) {
					mailId = "";
				}
				if (mailFrom == null) {
					mailFrom = "";
				}
				if ("Y".equals(attributes.getValue("EMFROM"))) {
					mailFrom = new String(Base64Codec.decode(mailFrom), "UTF8");
				}
				if (mailTo == null) {
					mailTo = "";
				}
				if ("Y".equals(attributes.getValue("EMTO"))) {
					mailTo = new String(Base64Codec.decode(mailTo), "UTF8");
				}
				boolean mailSubjectEncoded = "Y".equals(attributes.getValue("EMSUB"));
				if (mailSubject == null) {
					mailSubject = "";
				}
				if (mailSubjectEncoded) {
					mailSubject = new String(Base64Codec.decode(mailSubject), "UTF8");
				}
				if (mailReceiveDate == null || "".equals(mailReceiveDate)) {
					mailReceiveDate = "";
				} else {
					mailReceiveDate = attributes.getValue("MRDATE");
				}
				if (mailSendDate == null || "".equals(mailSendDate)) {
					mailSendDate = "";
				} else {
					mailSendDate = attributes.getValue("MSDATE");
				}
				if (fpmit == null) {
					fpmit = "";
				}
				if (etype == null) {
					etype = "";
				}
				if (aoSize == null || "".equals(aoSize)) {
					// Defaulting to "0" keeps the Long.parseLong call in the constructor arguments
					// from failing on a missing or empty size.
					aoSize = "0";
				}
				if (msDisplay == null) {
					msDisplay = "";
				}

				fileEntry = new RemoteFileEntry(fullFileName, fileId, geneNo, createTime, fileRevision, true, false, length, deleted, blocks, mailId, mailFrom, mailTo, mailSubject, mailReceiveDate, mailSendDate, fpmit, etype, Long.parseLong(aoSize), msDisplay);

			} else if ("DR".equals(eleName)) {
				XmlDocumentParser.setValidated(connection, true);
				boolean fileNameEncoded = "Y".equals(attributes.getValue("E"));
				String fileName = attributes.getValue("N");
				if (fileNameEncoded) {
					fileName = new String(Base64Codec.decode(fileName), "UTF8");
				}
				String fpmit = attributes.getValue("FPMIT");
				String etype = attributes.getValue("ETYPE");
				String fileId = attributes.getValue("T");
				String msDisplay = attributes.getValue("MSDISPLAY");

				if (msDisplay == null) {
					msDisplay = "";
				}

				if (fileName == null) {
					return;
				}
			} else if ("D".equals(eleName)) {
				boolean dirNameEncoded = "Y".equals(attributes.getValue("E"));
				String dirName = attributes.getValue("N");
				if (dirNameEncoded) {
					dirName = new String(Base64Codec.decode(dirName), "UTF8");
				}
				String fpmit = attributes.getValue("FPMIT");
				String etype = attributes.getValue("ETYPE");
				String fileId = attributes.getValue("T");
				String msDisplay = attributes.getValue("MSDISPLAY");

				if (msDisplay == null) {
					msDisplay = "";
				}

				if (dirName == null) {
					dirStack_.push(currentDir_);
					return;
				}
				XmlDocumentParser.setLastDirectory(connection, dirName);
				if (!XmlDocumentParser.isValidated(connection)) {
				}
				// Pushing here must pair with the pop in endElement; a D without N pushes the
				// current directory again and returns early.
				dirStack_.push(currentDir_);
				// The D name becomes the current directory as given, not joined to the parent, and
				// F paths below it are built on it.
				currentDir_ = dirName;
			} else if ("Err".equals(eleName)) {
				// Rethrown unchanged by the first catch below, which ends the parse.
				throw new org.xml.sax.SAXException("Fail to get Remote File List");
			}
		} catch (org.xml.sax.SAXException se) {
			throw se;
		} catch (IOException ioe) {
			throw new org.xml.sax.SAXException(ioe.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void endElement(String uri, String localName, String qName) {
		String eleName = localName;
		if ("".equals(eleName)) {
			eleName = qName;
		}
		if ("D".equals(eleName)) {
			// Restores the directory saved by the matching D start, including the copy pushed for
			// a D without a name.
			currentDir_ = (String) dirStack_.pop();
		}
	}
}
