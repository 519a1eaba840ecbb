/*
 * Static helpers read an already parsed XML element, treating its title as the tag name, getKeys
 * as its child elements and getValues as its attribute names. Tag and attribute names must match
 * exactly, because they are compared with compareTo. Most helpers throw XmlDecodeException for a
 * null element or an unexpected tag, while a missing attribute yields null.
 */
package unnamed;

import java.util.Enumeration;

public class XmlDecoder extends XmlParser
{
    public static final String getStringTag(ItemNameSource parsedXml, String tagName)
        throws XmlDecodeException
    {
        Enumeration e;
        // A null element or one without a title is reported as null; a title other than tagName is
        // reported as a missing tag.
        if ((parsedXml == null)||(parsedXml.getTitle()==null)) throw new XmlDecodeException(new StringBuffer().append("XmlDecoder.GetStringTag: ParsedXML is null for tag=").append(tagName).toString());
        if ( parsedXml.getTitle().compareTo(tagName) != 0) throw new XmlDecodeException(new StringBuffer().append("XmlDecoder.GetStringTag: ").append(tagName).append(" tag is missing").toString());

        e = parsedXml.getKeys();

        // The text is the subtitle of the first child only, and an element with no children yields
        // the empty string.
        if  (e.hasMoreElements()){
            return ((ItemNameSource)e.nextElement()).getSubtitle();

        }
        else return "";
    }

    public static final String getAttribute(ItemNameSource parsedXml, String attributeName)
        throws XmlDecodeException
    {
        if (parsedXml == null) {
            throw new XmlDecodeException(new StringBuffer().append("XmlDecoder.GetAttribute: ParsedXML is null where getting attrib=").append(attributeName).toString());
        }

        // Scans the attribute names in order and returns the value of the first exact match, or
        // null when none matches.
        Enumeration names = parsedXml.getValues();

        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            if (name.compareTo(attributeName) == 0) {
                return parsedXml.getValueFor(name);
            }
        }

        return null;
    }

    public static final void checkTagName(ItemNameSource parsedXml, String tagName)
        throws XmlDecodeException
    {
        if (parsedXml == null) {
            throw new XmlDecodeException(new StringBuffer().append("XmlDecoder.CheckTagName: ParsedXML is null where check Tag=").append(tagName).toString());
        }

        if (parsedXml.getTitle().compareTo(tagName) != 0) {
            // A mismatched tag named Err gets its own message, so callers can tell an error reply
            // from a missing tag.
            if (parsedXml.getTitle().compareTo("Err") == 0) {
                throw new XmlDecodeException("XmlDecode.CheckTagName: Error tag is encountered in XML document.");
            }

            throw new XmlDecodeException(new StringBuffer().append("XmlDecode.CheckTagName: ").append(tagName).append(" tag is missing.").toString());
        }
    }

    public static final String getTagName(ItemNameSource parsedXml) throws XmlDecodeException
    {
        if (parsedXml == null) {
            throw new XmlDecodeException("XmlDecoder.getTagName: ParsedXML is null");
        }

        return parsedXml.getTitle();
    }

    public static final ItemNameSource getFirstChild(ItemNameSource parsedXml) {
        // Requires a non-null element with at least one child; with no children, nextElement
        // throws NoSuchElementException.
        return (ItemNameSource)parsedXml.getKeys().nextElement();
    }

    public static final Enumeration getChildren(ItemNameSource parsedXml) {
        return parsedXml.getKeys();
    }
}
