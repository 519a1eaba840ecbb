/*
 * Stores and reads a small XML file describing one backup set, kept at
 * <dir>/files/<setId>/info.xml. saveSetInfo and writeSetInfo write it through writeXml and
 * attribute. loadSetInfo reads it back through parseSetInfo and parseBackupSet into a BackupSetRef
 * whose path is the absolute files directory. The format holds a DecryptSet root with one
 * BackupSet element carrying name, id and type attributes.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

public class DecryptSetFiles
{

    public static final File getFilesDir(String s)
    {
        return new File(s, "files");
    }

    public static final File getSetDir(String s, String s1)
    {
        File file = getFilesDir(s);
        return new File(file, s1);
    }

    public static final File getInfoFile(String s, String s1)
    {
        File file = getSetDir(s, s1);
        return new File(file, "info.xml");
    }

    /**
     * A missing info file is not an error: the result then has an empty name, the given id and
     * type "FILE". A file whose root has no child element makes this return null.
     */
    public static final BackupSetRef loadSetInfo(String s, String s1)
        throws IOException, DecryptSetException, DataFormatException
    {
        File file = getInfoFile(s, s1);
        if(file.exists())
        {
            InputStream inputstream = null;
            BackupSetRef backupsetref;
            try
            {
                inputstream = new BufferedInputStream(new FileInputStream(file));
                if(inputstream == null)
                {
                    backupsetref = new BackupSetRef("", getFilesDir(s).getAbsolutePath(), s1, "FILE");
                } else
                {
                    backupsetref = parseSetInfo(getFilesDir(s).getAbsolutePath(), inputstream);
                }
            }
            finally
            {
                if(inputstream != null)
                    inputstream.close();
            }
            return backupsetref;
        } else
        {
            return new BackupSetRef("", getFilesDir(s).getAbsolutePath(), s1, "FILE");
        }
    }

    protected static final BackupSetRef parseSetInfo(String s, InputStream inputstream)
        throws DecryptSetException, DataFormatException
    {
        XmlDecoder xmldecoder = new XmlDecoder();
        // The root element is the first key of the parsed document. Its first child must be the
        // BackupSet element, and any later children are ignored.
        ItemNameSource itemnamesource = (ItemNameSource)XmlParser.parse(inputstream).getKeys().nextElement();
        XmlDecoder.checkTagName(itemnamesource, "DecryptSet");
        Enumeration enumeration = itemnamesource.getKeys();
        if(!enumeration.hasMoreElements())
            return null;
        else
            return parseBackupSet(s, (ItemNameSource)enumeration.nextElement());
    }

    private static final BackupSetRef parseBackupSet(String s, ItemNameSource itemnamesource)
        throws DecryptSetException
    {
        String s1 = itemnamesource.getTitle();
        if(!"BackupSet".equals(s1))
            throw new DecryptSetException((new StringBuffer()).append("[DecryptSetInfo.add] Tag='").append(s1).append("' encountered.").toString());
        String s2 = itemnamesource.getValueFor("name");
        String s3 = itemnamesource.getValueFor("id");
        String s4 = itemnamesource.getValueFor("type");
        return new BackupSetRef(s2, s, s3, s4);
    }

    public static final void saveSetInfo(BackupSet backupset, String s)
        throws IOException
    {
        File file = getInfoFile(s, backupset.getBackupSetId());
        // Missing parent folders are created so the first save of a set succeeds.
        file.getParentFile().mkdirs();
        OutputStream outputstream = new BufferedOutputStream(new FileOutputStream(file));
        try
        {
            writeSetInfo(backupset, outputstream);
        }
        finally
        {
            outputstream.close();
        }
    }

    public static final void writeSetInfo(BackupSet backupset, OutputStream outputstream)
        throws IOException
    {
        // Closing this writer in the finally block also closes the caller's stream, so callers
        // cannot write to it afterwards.
        Object obj = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF8"));
        try
        {
            writeXml(backupset, ((Writer) (obj)));
        }
        finally
        {
            ((Writer) (obj)).close();
        }
    }

    /**
     * For a set named Docs with id 12 and type FILE, the output is <DecryptSet>, then <BackupSet
     * name="Docs" id="12" type="FILE"/>, then </DecryptSet>, each followed by newLine.
     */
    protected static final void writeXml(BackupSet backupset, Writer writer)
        throws IOException
    {
        writer.write("<DecryptSet>");
        writer.write(newLine);
        writer.write("<");
        writer.write("BackupSet");
        writer.write(attribute("name", backupset.getName()));
        writer.write(attribute("id", backupset.getBackupSetId()));
        writer.write(attribute("type", backupset.getApplicationType()));
        writer.write("/>");
        writer.write(newLine);
        writer.write("</DecryptSet>");
        writer.write(newLine);
    }

    private static final String attribute(Object obj, Object obj1)
    {
        // A null attribute name writes nothing, and a null value writes an empty quoted value. Any
        // other value is XML-escaped, so attribute("id", "12") gives id="12" with a leading space.
        if(obj == null)
        {
            return "";
        } else
        {
            StringBuffer stringbuffer = new StringBuffer(100);
            stringbuffer.append(" ");
            stringbuffer.append(obj.toString());
            stringbuffer.append("=\"");
            if(obj1 != null)
                stringbuffer.append(StringUtil.escapeXml(obj1.toString()));
            stringbuffer.append("\"");
            return stringbuffer.toString();
        }
    }

    /**
     * This is the platform line separator, so the written file differs between operating systems.
     */
    public static final String newLine = System.getProperty("line.separator");

}
