/*
 * Fills the LfsConfigFile it is built with while a SAX parse walks the document: elements other
 * than lfs are skipped, and unknown attributes are ignored, leaving earlier values in place.
 * Numeric attributes go through Long.parseLong or Short.parseShort, so a malformed or out-of-range
 * value, such as a log-file-seq of 40000, throws NumberFormatException out of startElement.
 */
package unnamed;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the attributes of the lfs element that LfsConfigFile writes back into it; Y/N flags read
 * as true only for "Y".
 */
class LfsConfigHandler extends DefaultHandler
{
    private final LfsConfigFile config;

    LfsConfigHandler(LfsConfigFile config, Object access)
    {
        this.config = config;
    }

    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    {
        // A parser that is not namespace aware may pass an empty localName, so the qualified name
        // is used then.
        String element = "".equals(localName) ? qName : localName;
        if (!"lfs".equals(element))
        {
            return;
        }
        for (int i = 0; i < atts.getLength(); i++)
        {
            String name = atts.getQName(i);
            String value = atts.getValue(i);
            // Names are matched on the qualified name, so a prefixed attribute such as p:log-dir
            // is ignored.
            if ("log-dir".equals(name))
                config.setLogDir(new File(value));
            else if ("archive-dir".equals(name))
                config.setArchiveDir(new File(value));
            else if ("log-seq".equals(name))
                LfsConfigFile.setLogSeq(config, Long.parseLong(value));
            else if ("log-file-seq".equals(name))
                LfsConfigFile.setLogFileSeqOf(config, Short.parseShort(value));
            else if ("sync-log-file-seq".equals(name))
                LfsConfigFile.setSyncLogFileSeqOf(config, Short.parseShort(value));
            else if ("sync-log-seq".equals(name))
                LfsConfigFile.setSyncLogSeqOf(config, Long.parseLong(value));
            else if ("clean-shutdown".equals(name))
                LfsConfigFile.setCleanShutdownOf(config, "Y".equals(value));
            else if ("syncing".equals(name))
                LfsConfigFile.setSyncingOf(config, "Y".equals(value));
            else if ("logging".equals(name))
                LfsConfigFile.setLoggingOf(config, "Y".equals(value));
        }
    }
}
