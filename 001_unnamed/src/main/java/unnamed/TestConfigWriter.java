/*
 * Writes an XML test file: a test root holding one init line with the host name, then one account
 * line for each pair of login index and backup-set index. generate takes its settings from an
 * argument array, then writeAll opens the file and writes header, init, accounts and footer in
 * that order before closing it. Each call rewrites the whole file.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
  * <p>
  * Generates an XML test configuration file listing accounts.
  *
  */
public class TestConfigWriter
{
    private File outputFile;
    private Writer writer;
    private String hostname;
    private String login;
    private String password;
    private int bsetCount;
    private String source;
    private int loginCount;


    /**
     * Read once when the class loads, so lines end with the platform's separator.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    private ArrayList records = new ArrayList(5);


    /**
     * Creates a new TestConfigWriter instance.
     *
     */
    protected TestConfigWriter()
    {
    }


    private final void open() throws IOException
    {
        File parent = this.outputFile.getParentFile();

        // Missing parent directories are created first. A bare file name has a null parent and
        // skips this step.
        if (parent != null && parent.exists() == false)
        {
            parent.mkdirs();
        }

        if (this.outputFile.exists() == false)
        {
            this.outputFile.createNewFile();
        }

        // The stream is opened without append, so any earlier contents are replaced.
        FileOutputStream fos = new FileOutputStream(this.outputFile.getPath());

        try
        {
            this.writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private final synchronized void writeHeader() throws IOException
    {
        this.writer.write("<test>");
        this.writer.write(lineSeparator);
        this.writer.flush();
    }


    private final synchronized void writeInit() throws IOException
    {
        this.writer.write("<init protocol=\"http\" hostname=\"" + this.hostname + "\"/>");
        this.writer.write(lineSeparator);
        this.writer.flush();
    }


    /**
     * Writes one account line per login and backup set.
     *
     */
    private final synchronized void writeAccounts() throws IOException
    {
        // If loginCount or bsetCount is zero or negative, no account lines are written, but the
        // header, init line and footer still are.
        for(int i = 0; i < this.loginCount; i++)
        {

            for(int j = 0; j < this.bsetCount; j++)
            {
                // The first login keeps the base name and later ones get their index appended. For
                // example, login tester with loginCount 3 and bsetCount 2 gives tester, tester,
                // tester1, tester1, tester2, tester2, each pair with bset ids 0000000000000 and
                // 0000000000001.
                this.writer.write("<account login=\"" + login + (i == 0 ? "" : Integer.toString(i)) 
                    + "\" " + "password" + "=\"" + password + "\" " 
                    + "bsetid" + "=\"" + padId(String.valueOf(j)) + "\" " 
                    + "src" + "=\"" + this.source + "\"/>");
                this.writer.write(lineSeparator);
                this.writer.flush();
            }
        }
    }


    private final synchronized void writeFooter() throws IOException
    {
        // No line separator follows the closing tag. close() flushes it to the file.
        this.writer.write("</test>");
    }


    private final void close() throws IOException
    {
        this.writer.flush();
        this.writer.close();
    }


    private final void writeAll() throws IOException
    {
        open();
        writeHeader();
        writeInit();
        writeAccounts();
        writeFooter();
        close();
    }


    /**
     * Left-pads the id with zeros to 13 characters.
     *
     * @return the padded id
     */
    private final String padId(String id)
    {
        String prefix = "";

        // j is fixed once from the original length. For example, id 12 gives j = 11 and so
        // 0000000000012. An id of 13 or more characters gets no prefix and is not shortened.
        for(int i = 0, j = 13 - id.length(); i < j; i++)
        {
            prefix = prefix + "0";
        }

        return prefix + id;
    }


    /**
     * Writes the configuration file.
     *
     * @param args hostname, login, password, source, backup set count, output path and an optional login count
     *
     * @throws IOException
     */
    public final void generate(String[] args) throws IOException
    {
        this.hostname = args[0];
        this.login = args[1];
        this.password = args[2];
        this.source = args[3];
        this.bsetCount = Integer.parseInt(args[4]);
        this.outputFile = new File(args[5]);
        // The seventh argument is optional and defaults to one login. Fewer than six arguments
        // throw ArrayIndexOutOfBoundsException, and a non-numeric count throws
        // NumberFormatException, before any file is touched.
        this.loginCount = args.length > 6 ? Integer.parseInt(args[6]) : 1;
        writeAll();
    }
}
