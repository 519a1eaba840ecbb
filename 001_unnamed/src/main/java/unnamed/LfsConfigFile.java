/*
 * Loads and saves the state of a logging file system as attributes of a single lfs XML element:
 * directories, sequence counters and Y/N flags. The constructor parses the file with a SAX handler
 * that is given this object, and it may then replace the log and archive directories. Callers
 * change values through the setters and persist them with saveConfig or save, which write a
 * temporary file and rename it over the old one. nextLogSeq, the log file counters and the syncing
 * and logging flags go through synchronized methods; the static setters and the remaining
 * accessors do not.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

class LfsConfigFile
    implements BackupSettings
{

  public LfsConfigFile(File configFile, FileManager owner, File logDir)
      throws BackupIOException
  {
    this.configFile = configFile;
    this.owner = owner;
    parseConfigFile();

    // will override the setting from config file
    if (logDir != null)
    {
      this.logDir = logDir;
      // The archive folder is always derived from the given log folder, e.g. /var/lfs/log gives
      // /var/lfs/log/archive, replacing whatever the file said.
      this.archiveDir = new File(logDir, "archive");
    }
  }

  private final void parseConfigFile()
      throws BackupIOException
  {
    try
    {
      FileReader is = new FileReader(
        this.configFile);
      InputSource in = new InputSource(is);
      LfsConfigHandler handler =
        new LfsConfigHandler(this, null);
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // the config file needs no external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(in, handler);
    }
    catch (ParserConfigurationException ex)
    {
      // Parser setup errors, XML errors and read errors all surface as BackupIOException, keeping
      // only the original message.
      throw new BackupIOException(ex.getMessage());
    }
    catch (SAXException ex)
    {
      throw new BackupIOException(ex.getMessage());
    }
    catch (IOException ex)
    {
      throw new BackupIOException(ex.getMessage());
    }
  }

  public final void saveConfig()
      throws IOException
  {
    if (!this.configFile.exists())
    {
      // A missing parent folder is created first; a config path with no parent skips this step and
      // is written relative to the current directory.
      File configDir = this.configFile.getParentFile();
      if (configDir != null)
      {
        configDir.mkdirs();
      }
    }
    // Writes to a sibling file first, e.g. lfs.xml becomes lfs.xml.tmp; append is off, so content
    // left by an earlier failed save is replaced.
    File tmpFile = new File(this.configFile.getPath() + ".tmp");
    FileOutputStream fileOutput =
      new FileOutputStream(tmpFile.getPath(), false);
    Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutput,
      "UTF8"));
    try
    {
      writeXml(writer);
    }
    finally
    {
      // Closed in finally so the handle is released even when writeXml fails; the exception then
      // propagates and the old config file is left untouched.
      writer.close();
    }
    // The old file has to be deleted before the rename, because on some platforms renameTo fails
    // when the target exists. A failed rename is reported, and the settings stay in the .tmp file.
    FileUtil.deleteFile(this.configFile, 10);
    if (!tmpFile.renameTo(this.configFile))
    {
      throw new IOException("Could not rename " + tmpFile.getPath() + " to "
        + this.configFile.getPath());
    }
  }

  public final File getLogDir()
  {
    return this.logDir;
  }

  public final void setLogDir(File logDir)
  {
    this.logDir = logDir;
  }

  public final File getSyncDir()
  {
    // Derived lazily from the log folder's parent and then kept, e.g. /data/lfs/log gives
    // /data/lfs/sync; logDir must be set before the first call unless setSyncDir was used.
    if (this.syncDir == null)
    {
      this.syncDir = new File(this.logDir.getParentFile(), "sync");
    }
    return this.syncDir;
  }

  public final void setSyncDir(File syncDir)
  {
    this.syncDir = syncDir;
  }

  public final void setArchiveDir(File archiveDir) {
    this.archiveDir = archiveDir;
	}

  public final synchronized long nextLogSeq()
  {
    // Returns the current value and advances it, masking off the sign bit: after Long.MAX_VALUE
    // the counter wraps to Long.MIN_VALUE, which is returned as 0, so callers never get a negative
    // number.
    return this.logSeq++ & 0x7fffffffffffffffL;
  }

  public final synchronized short getLogFileSeq()
  {
    return this.logFileSeq;
  }

  public final synchronized void setLogFileSeq(short logFileSeq)
  {
    this.logFileSeq = logFileSeq;
  }

  public final synchronized short getSyncLogFileSeq()
  {
    return this.syncLogFileSeq;
  }

  public final synchronized void setSyncLogFileSeq(short syncLogFileSeq)
  {
    this.syncLogFileSeq = syncLogFileSeq;
  }

  public final void setSyncLogSeq(long syncLogSeq)
  {
    this.syncLogSeq = syncLogSeq;
  }

  public final boolean isCleanShutdown()
  {
    return this.cleanShutdown;
  }

  public final void setCleanShutdown(boolean cleanShutdown)
  {
    this.cleanShutdown = cleanShutdown;
  }

  public final synchronized boolean isSyncing()
  {
    return this.syncing;
  }

  public final synchronized void setSyncing(boolean syncing)
  {
    this.syncing = syncing;
  }

  public final synchronized boolean isLogging()
  {
    return this.logging;
  }

  public final synchronized void setLogging(boolean logging)
  {
    this.logging = logging;
  }

  private final void writeXml(Writer writer)
      throws BackupIOException
  {
    try
    {
      StreamResult result = new StreamResult(writer);
      SAXTransformerFactory factory =
        (SAXTransformerFactory) TransformerFactory.newInstance();
      TransformerHandler handler = factory.newTransformerHandler();
      Transformer transformer = handler.getTransformer();
      // The encoding declared in the output matches the UTF8 writer that saveConfig wraps around
      // the file.
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF8");
      handler.setResult(result);

      // begin document
      handler.startDocument();

      // add attributes
      AttributesImpl attr = new AttributesImpl();
      // Every setting is written as an attribute of one empty lfs element; logDir and archiveDir
      // must both be non-null here, or getPath throws NullPointerException before the element is
      // written.
      attr.addAttribute("", "", "log-dir", "CDATA", this.logDir.getPath());
      attr.addAttribute("", "", "archive-dir", "CDATA", this.archiveDir.getPath());
      attr.addAttribute("", "", "log-seq", "CDATA", Long.toString(this.logSeq));
      attr.addAttribute("", "", "log-file-seq", "CDATA",
                        Short.toString(this.logFileSeq));
      attr.addAttribute("", "", "sync-log-file-seq", "CDATA",
                        Short.toString(this.syncLogFileSeq));
      attr.addAttribute("", "", "sync-log-seq", "CDATA",
                        Long.toString(this.syncLogSeq));
      // Booleans are stored as Y or N.
      attr.addAttribute("", "", "clean-shutdown", "CDATA",
                        this.cleanShutdown ? "Y" :
        "N");
      attr.addAttribute("", "", "syncing", "CDATA", this.syncing ? "Y" :
                        "N");
      attr.addAttribute("", "", "logging", "CDATA", this.logging ? "Y" :
                        "N");

      // open lfs element
      handler.startElement("", "", "lfs", attr);

      // close elements
      handler.endElement("", "", "lfs");

      // end document
      handler.endDocument();
    }
    catch (TransformerConfigurationException ex)
    {
      throw new BackupIOException(ex.getMessage());
    }
    catch (SAXException ex)
    {
      throw new BackupIOException(ex.getMessage());
    }
  }

  private File configFile;
  private File logDir;
  private File syncDir;
  private File archiveDir;
  /**
   * Next log sequence number to hand out; because nextLogSeq post-increments it, the saved value
   * is the next one to be issued.
   */
  private long logSeq;
  private short logFileSeq;
  private short syncLogFileSeq;
  private long syncLogSeq;
  private boolean cleanShutdown;
  private boolean syncing;
  private boolean logging;
  private FileManager owner;

	/**
	 * Package-level setters that assign one field and return the new value; unlike nextLogSeq and
	 * the synchronized setters, they take no lock.
	 */
	static final long setLogSeq(LfsConfigFile c, long l) {
		return c.logSeq = l;
	}

	static final short setLogFileSeqOf(LfsConfigFile c, short s) {
		return c.logFileSeq = s;
	}

	static final short setSyncLogFileSeqOf(LfsConfigFile c, short s) {
		return c.syncLogFileSeq = s;
	}

	static final long setSyncLogSeqOf(LfsConfigFile c, long l) {
		return c.syncLogSeq = l;
	}

	static final boolean setCleanShutdownOf(LfsConfigFile c, boolean b) {
		return c.cleanShutdown = b;
	}

	static final boolean setSyncingOf(LfsConfigFile c, boolean b) {
		return c.syncing = b;
	}

	static final boolean setLoggingOf(LfsConfigFile c, boolean b) {
    return c.logging = b;
	}

  /**
   * The names the journal (LogWriter) reads and saves the log file sequence under.
   */
  public final short getLogSequence()
  {
    return getLogFileSeq();
  }

  public final void setLogSequence(short logFileSeq)
  {
    setLogFileSeq(logFileSeq);
  }

  /**
   * Plain alias of saveConfig, so both names write the same file in the same way.
   */
  public final void save()
      throws IOException
  {
    saveConfig();
  }
}
