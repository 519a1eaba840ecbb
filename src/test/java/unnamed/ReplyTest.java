/*
 * Feeds fixed server replies through the XML parser and decoder as the restore code reads them,
 * and through ServerResponse for one-line replies. The parsed result's first key is the document's
 * root element. checkTagName throws XmlDecodeException on the wrong root, a document missing its
 * closing tag throws XmlFormatException, and an Err document's first-child text becomes the
 * error's message.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/** The server's replies as the client's code reads them: XML documents and one-line replies. */
class ReplyTest {

    /**
     * Encodes as UTF-8 to match the declaration in the first document.
     */
    static InputStream in(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("UTF-8"));
    }

    @Test
    void xmlRepliesReadAsTheRestoreCodeReadsThem() throws Exception {
        // listBackupJob.do: the jobs sit in the first child of ROOT.
        ItemNameSource root = (ItemNameSource) XmlParser.parse(in("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ROOT><BACKUP_SET ID=\"42\"><J N=\"2024-01-02-03-04-05\"/></BACKUP_SET></ROOT>")).getKeys().nextElement();
        XmlDecoder.checkTagName(root, "ROOT");
        ItemNameSource set = XmlDecoder.getFirstChild(root);
        assertEquals("42", XmlDecoder.getAttribute(set, "ID"));
        ItemNameSource job = XmlDecoder.getFirstChild(set);
        assertEquals("J", job.getTitle());
        assertEquals("2024-01-02-03-04-05", XmlDecoder.getAttribute(job, "N"));

        // An error: the text of Err's first child is the server's message.
        ItemNameSource err = (ItemNameSource) XmlParser.parse(in("<Err><X>No restore job 7</X></Err>")).getKeys().nextElement();
        assertEquals("No restore job 7", XmlDecoder.getStringTag(err, "Err"));
        try {
            XmlDecoder.checkTagName(err, "ROOT");
            fail("an error document was taken for a list");
        } catch (XmlDecodeException expected) {
        }
        try {
            // The Reply element is never closed, so parsing must fail instead of returning a
            // partial tree.
            XmlParser.parse(in("<Reply><OK/>"));
            fail("a broken document was read");
        } catch (XmlFormatException expected) {
        }
    }

    @Test
    void aOneLineReplyIsOkOrTheServersMessage() throws Exception {
        // A trailing newline after the reply is accepted.
        assertFalse(ServerResponse.parse(in("<Reply><OK/></Reply>\n")) instanceof ErrorResponse);
        ServerResponse error = ServerResponse.parse(in("<Err><X>Invalid login name or password</X></Err>"));
        assertTrue(error instanceof ErrorResponse);
        // An ErrorResponse's toString gives the server's message alone, without tags.
        assertEquals("Invalid login name or password", error.toString());
    }
}
