package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a test configuration in the form CreateTestXML (TestConfigWriter) writes it:
 * &lt;test&gt;&lt;init protocol="http" hostname="host[:port]"/&gt; and one
 * &lt;account login= password= bsetid= src=/&gt; per backup set to upload.
 */
public class TestConfigReader extends DefaultHandler
{
    private File configFile;
    private String protocol;
    private String hostname;
    private ArrayList blockList = new ArrayList();

    public TestConfigReader(File configFile)
    {
        this.configFile = configFile;
    }

    public final void parse() throws IOException, ParserConfigurationException, SAXException
    {
        // The factory's default parser is not namespace-aware, so elements are matched by qName as
        // written.
        SAXParserFactory.newInstance().newSAXParser().parse(this.configFile, this);
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if ("init".equals(qName))
        {
            // A later init element overwrites these values; a missing attribute gives null.
            this.protocol = attributes.getValue("protocol");
            this.hostname = attributes.getValue("hostname");
        }
        else if ("account".equals(qName))
        {
            // One entry per account, in document order; missing attributes stay null.
            this.blockList.add(new TestBlockConfig(attributes.getValue("bsetid"), attributes.getValue("login"),
                attributes.getValue("password"), attributes.getValue("src")));
        }
    }

    // The names UploadTestData reads them by: the server's protocol and host, the accounts.

    public final String getBackupBoxGuid()
    {
        return this.protocol;
    }

    public final String getBackupBoxKey()
    {
        // May include a port, as host:port.
        return this.hostname;
    }

    public final ArrayList getBlockList()
    {
        // The live list itself, empty when the file has no account.
        return this.blockList;
    }
}
