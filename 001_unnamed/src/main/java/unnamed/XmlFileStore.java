package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class reads and writes settings entries from an XML file.
 */
public class XmlFileStore
{
    private File file;
    private ConfigStore settings;
    private ArrayList entries = new ArrayList(64);

    /**
     * The sole constructor.
     *
     * @param file     the XML file.
     * @param settings the entry maker.
     */
    public XmlFileStore(File file, ConfigStore settings)
    {
        this.file = file;
        this.settings = settings;
    }

    /**
     * This method reads the entries from the xmlFile.
     *
     * @throws XmlStoreException in case of errors.
     */
    public final void load()
            throws XmlStoreException
    {
        // Entries are cleared first, so a failed parse leaves only what was read before the error.
        entries.clear();
        try
        {
            FileReader fin = new FileReader(file);
            try
            {
                InputSource source = new InputSource(fin);
                ReceiverXmlHandler handler = new ReceiverXmlHandler(this);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(source, handler);
            }
            finally
            {
                fin.close();
            }
        }
        catch (ParserConfigurationException e)
        {
            throw new XmlStoreException(e.getMessage());
        }
        catch (SAXException e)
        {
            throw new XmlStoreException(e.getMessage());
        }
        catch (IOException ioe)
        {
            throw new XmlStoreException(ioe.getMessage());
        }
    }

    /**
     * This method writes the entries to the xmlFile.
     *
     * @throws XmlStoreException in case of I/O errors.
     */
    public final void save()
            throws XmlStoreException
    {
        try
        {
            if (!file.exists())
            {
                File dir = file.getParentFile();
                if (dir != null)
                {
                    dir.mkdirs();
                }
            }
            // Writes go to "<path>.tmp" first, so a failed write leaves the existing file in
            // place.
            File tempFile = new File("" + file.getPath() + ".tmp");
            FileOutputStream outputStream = new FileOutputStream(tempFile.getPath(), false);
            Writer outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF8"));
            try
            {
                ReceiverXmlHandler handler = new ReceiverXmlHandler(this);
                handler.writeXml(outputWriter);
            }
            finally
            {
                outputWriter.close();
            }
            // Permissions are set on the old file before the rename; if the rename cannot
            // replace it, the old file is removed and the rename is tried again.
            FileUtil.setPermissions(file, 10);
            if (!tempFile.renameTo(file))
            {
                file.delete();
                if (!tempFile.renameTo(file))
                {
                    throw new IOException("Could not rename " + tempFile.getPath() + " to " + file.getPath());
                }
            }
        }
        catch (IOException ioe)
        {
            throw new XmlStoreException(ioe.getMessage());
        }
    }

    /**
     * Returns the all entries linked to this Map.
     *
     * @return the entries.
     */
    public final Collection getEntries()
    {
        // Returns the live list, so callers' changes affect what save() writes.
        return entries;
    }

    /**
     * Adds an entry to this Map.
     *
     * @param entry to be added to this Map.
     */
    public final void addEntry(AbstractSettings entry)
    {
        entries.add(entry);
    }
}
