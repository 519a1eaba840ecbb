/*
 * Parses a UTF-8 XML stream with a non-validating SAX parser into a new FileListHandler rooted at
 * "ROOT", which receives this parser. The package-level static setters store the last directory
 * and file names. A SAXException is rethrown with those names appended to its message. The
 * cancelled flag is checked before setup and again before parsing begins, so a cancel set during
 * setup still skips the parse.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocumentParser
{
  protected boolean cancelled = false;
  private static ObcRes resources = AppContext.getResources();
  FileListHandler rootNode;
  private boolean validated = false;
  private String lastDirectory;
  private String lastFile;

  public final void parse(InputStream inputStream)
    throws IOException, ParserConfigurationException, SAXException
  {
    try
    {
      if (this.cancelled)
      {
        return;
      }

      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
      InputSource inputSource = new InputSource(bufferedReader);

      // A new root handler is made on each call, so rootNode reflects only the most recent parse.
      this.rootNode = new FileListHandler(this, "ROOT");
      SAXParserFactory parserFactoryInstance = SAXParserFactory.newInstance();

      parserFactoryInstance.setValidating(false);
      // Do not resolve external entities or DTDs
      parserFactoryInstance.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactoryInstance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // If the factory does not recognize one of these features, setFeature throws a
      // SAXNotRecognizedException. That exception is a SAXException, so it is caught below and
      // rethrown with the last-directory and last-file details.
      parserFactoryInstance.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      SAXParser saxParser = parserFactoryInstance.newSAXParser();

      if (this.cancelled)
      {
        return;
      }

      saxParser.parse(inputSource, this.rootNode);
    }
    catch (SAXException e)
    {
      // Both names are escaped with escapeXml, and when the setters were never called the text
      // holds whatever escapeXml makes of null. The new exception carries only the original
      // message text.
      String lastMessage = new StringBuffer().append(e.getMessage()).append(" LastXMLDir='").append(StringUtil.escapeXml(this.lastDirectory)).append("'").append(" LastXMLFile='").append(StringUtil.escapeXml(this.lastFile)).append("'").toString();

      throw new SAXException(lastMessage);
    }
  }

  static final String setLastFile(XmlDocumentParser parser, String s){
        parser.lastFile = s;
        return s;
    }

  static final boolean setValidated(XmlDocumentParser parser, boolean flag){
        parser.validated = flag;
        return flag;
    }

  static final String setLastDirectory(XmlDocumentParser parser, String s){
        parser.lastDirectory = s;
        return s;
    }

  static final boolean isValidated(XmlDocumentParser parser){
        return parser.validated;
    }
}
