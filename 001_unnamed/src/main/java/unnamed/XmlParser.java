/*
 * Parses an XML stream with a SAX handler into a tree of TreeNode2 nodes that hangs under a
 * document node numbered 0. The handler keeps a stack of open elements, so each new element
 * becomes a child of the element on top of the stack, or of the document node when the stack is
 * empty. Each element's tag goes to setName, its attributes become its properties, and the text
 * inside it becomes its title only when it has no child elements. Any failure while parsing is
 * rethrown as an XmlFormatException.
 */
package unnamed;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML reply of the server into TreeNode2 nodes: the returned document node holds the
 * root element; each node's title is its tag, its subtitle its text and its values its attributes.
 */
public class XmlParser
{
    public static final TreeNode2 parse(InputStream in) throws XmlFormatException
    {
        // Elements are numbered from 1 in the order they start, so for <a><b/></a> the element a
        // is node 1 and b is node 2.
        final TreeNode2 document = new TreeNode2(0);
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
            {
                private Stack open = new Stack();
                private StringBuffer text = new StringBuffer();
                private int count = 0;

                // Every external entity, a DTD included, resolves to an empty input, so parsing
                // never reads anything beyond the stream it was given.
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }

                public void startElement(String uri, String localName, String qName, Attributes attrs)
                {
                    TreeNode2 node = new TreeNode2(++count);
                    node.setName(qName);
                    Hashtable values = new Hashtable();
                    for (int i = 0; i < attrs.getLength(); i++)
                        values.put(attrs.getQName(i), attrs.getValue(i));
                    node.setProperties(values);
                    (open.isEmpty() ? document : (TreeNode2) open.peek()).addChild(node);
                    open.push(node);
                    // The text buffer is cleared here and again at each end tag, so a leaf's title
                    // holds only the text that follows its own start tag.
                    text.setLength(0);
                }

                public void characters(char[] ch, int start, int length)
                {
                    text.append(ch, start, length);
                }

                public void endElement(String uri, String localName, String qName)
                {
                    TreeNode2 node = (TreeNode2) open.pop();
                    // An element with children gets no title, so text mixed in between its child
                    // elements is dropped.
                    if (node.hasNoChildren())
                        node.setTitle(text.toString());
                    text.setLength(0);
                }
            });
        }
        catch (Exception e)
        {
            // Parser setup, I/O and SAX errors all end up here and keep only their message.
            throw new XmlFormatException("XmlParser.parse: " + e.getMessage());
        }
        return document;
    }
}
