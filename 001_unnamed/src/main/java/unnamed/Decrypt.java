/*
 * Collects decryption settings and runs a decryption. With no arguments, main reads source,
 * target, key, overwrite mode, restore date and home from console prompts; with -default it reads
 * them from default.df; with six or more arguments it reads -name=value pairs. decrypt registers a
 * DecryptAdapter on the RestoreOptions engine so progress is printed. It then collapses doubled
 * backslashes in both paths and hands everything to DecryptTask.runDecrypt. Exceptions from
 * decryption are printed, and main returns normally.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**<p>Is a bridge Between Engine[RestoreOptions] and Decryption Engine</p>
 */


public class Decrypt
{
    private String source;
    private String target;
    private String key;
    private RestoreOptions engine;
    /**
     * main sets this to 0 by default and for -none, to 2 for an interactive yes or -all, and to 4
     * for an interactive no.
     */
    private int overwriteMode = 0;
    private String date;
    private boolean setPermission;
    private String home;//OBM_HOME

    /**
     * One shared reader over System.in serves every prompt in main.
     */
    private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    /**
     * These messages are looked up once, when the class loads, from the ObmcoreRes resources.
     */
    private static final ObcRes resources = new ObcRes("ObmcoreRes");
    private static String wrongParameterMessage = resources.getMessage("CMD_WRONG_PARAMETER");
    private static String wrongSourceMessage = resources.getMessage("WRONG_SOURCE_LOCATION");

    public Decrypt(String sourceLoc, String destLoc, String key, int overwriteMode, RestoreOptions engine, String restoreDate, String home, boolean setPermission)
    {
        this.source = sourceLoc;
        this.target = destLoc;
        this.key        = key;
        this.engine     = engine;
        this.overwriteMode = overwriteMode;
        this.date          = restoreDate;
        this.home          = home;
        this.setPermission = setPermission;
    }

    public final void decrypt() throws IOException, InterruptedException, ParserConfigurationException, SAXException, BackupException2, ConfigException, DataFormatException
    {
        // The listener is attached before the task runs, so the adapter receives the task's events
        // from the start.
        engine.addListener(new DecryptAdapter());

        source = Path_Fix(source);
        target = Path_Fix(target);

        DecryptTask dtask = new DecryptTask(new File(source), new File(target), key, overwriteMode, engine, this.date, this.home, this.setPermission);
        dtask.runDecrypt();
    }

    /**
     * Replaces the two-backslash sequence with a single backslash, so a path given as C:\\data\\in
     * becomes C:\data\in.
     */
    public final String Path_Fix(String path)
    {
      return StringUtil.replaceString(path, "\\\\", "\\");
    }

    public static final void main(String[] args) throws IOException, ParserConfigurationException, SAXException, ConfigException
    {
        RestoreOptions restore = new RestoreOptions();
        AppContext    hostContext = new AppContext("..");

        // Defaults for anything not supplied: empty strings, home "..", overwrite mode 0 and
        // setPermission true.
        String source = "";
        String target = "";
        String key    = "";
        String date   = "";
        String home   = "..";
        boolean setPermission = true;
        int overwriteMode = 0;

        if (args.length == 0)//No Parameters
        {
            System.out.print("Enter Source File Location "); source = stdin.readLine();
            System.out.print("Enter path of file(s) restore to: "); target = stdin.readLine();
            System.out.print("Enter Decrypting Key: "); key = stdin.readLine();
            System.out.print("Enter Application Location: "); home = stdin.readLine();

            System.out.print("Do you want automatic overwrite files? Yes/No >> ");
            String overwritemode = stdin.readLine().toLowerCase();
            // Any answer other than yes or no leaves overwriteMode at 0. The same holds for the
            // date prompt below, which then leaves date empty.
            if (overwritemode.equals("yes"))
                overwriteMode = 2;
            else if (overwritemode.equals("no"))
                overwriteMode = 4;

            System.out.print("Do you want to restore from previous date? Yes/No >> ");
            String redate = stdin.readLine().toLowerCase();
            if (redate.equals("yes"))
            {
                System.out.println("Please enter the date you want to restore (yyyy-MM-dd-HH-mm)");
                System.out.println("eg: 10 Jan,2005 16:31 -> 2005-01-10-16-31");
                date = stdin.readLine();
            }
            else if(redate.equals("no"))
            {
                date = "Current";
            }

            System.out.print("Do you want to save setting as default? Yes/No >> ");
            String savesetting = stdin.readLine().toLowerCase();
            // Writes six lines in the order the -default branch reads them back: source, target,
            // key, overwrite mode, date, home. setPermission is not saved, so -default runs with
            // true.
            if (savesetting.equals("yes"))
            {
                FileOutputStream saveFile = new FileOutputStream("default.df");
                PrintStream p = new PrintStream(saveFile);
                p.println(source);
                p.println(target);
                p.println(key);
                p.println(overwriteMode);
                p.println(date);
                p.println(home);
                saveFile.close();

                System.out.println("Default file is created!");
            }
            else if (savesetting.equals("no"))
            {
                System.out.println("Default file is not created!");
            }

        }//args.length == 0
        else if (args.length == 1)//Has Parameters
        {
            // Prints usage and returns without decrypting.
            if (args[0].startsWith("-help") )
            {
                System.out.println("       Usage:");
                System.out.println(" ");
                System.out.println("       decrypt              -Use Command Line interface to input and set default file");
                System.out.println(" ");
                System.out.println("       decrypt [-help]      -View parameters and description");
                System.out.println(" ");
                System.out.println("       decrypt [-default]   - Read default setting from default file");
                System.out.println(" ");
                System.out.println("       [-SourceFromDir=<Decrypt file location>] [-to=<path restore file to>]");
                System.out.println("       [-key=<Decrypting Key] [-all/-none] <--by pass to restore all the same file");
                System.out.println("       [-date=<YYYYMMDDmmss>/Current] [-home=<Application Location>]");
                System.out.println("       [-setPermission] <--Restore File with setting File Permission");
                return;
            }
            else if (args[0].startsWith("-default"))//default
            {
               // Reads up to nine lines and uses the first six. readLine yields null past the end,
               // so a file shorter than four lines makes parseInt throw NumberFormatException. A
               // missing default.df throws FileNotFoundException out of main. Any other single
               // argument leaves all defaults in place.
               String[] df = new String[9];

               BufferedReader deFile = new BufferedReader(new FileReader("default.df"));
               for (int i = 0; i < df.length; i++)
                   df[i] = deFile.readLine();//Get Paramaters from default.df
               deFile.close();

               source = df[0];
               target = df[1];
               key    = df[2];
               overwriteMode = Integer.parseInt(df[3]);
               date   = df[4];
               home   = df[5];

            }//If Input Parameter -default
        }//args.length == 1
        else if (args.length >= 6)//Has Parameters
        {
            // Every argument is tested against every prefix, so a later repeat overrides an
            // earlier one. The value is the text after the last '='. Without '=', lastIndexOf
            // gives -1 and +1 gives 0, so the whole argument is taken: "-toX" yields "-toX". Only
            // -source matches in any letter case; the other prefixes are case-sensitive.
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].toLowerCase().startsWith("-source"))
                {
                    source = args[i].substring(args[i].lastIndexOf("=") +1).trim();
                    // An empty source, as in -source=, prints the wrong-source message and returns
                    // before decrypting.
                    if ("".equals(source))
                    {
                        System.out.println(wrongSourceMessage);
                        return;
                    }
                }
                if (args[i].startsWith("-key"))   key  = args[i].substring(args[i].lastIndexOf("=") +1).trim();
                if (args[i].startsWith("-home"))
                {
                    home  = args[i].substring(args[i].lastIndexOf("=") +1).trim();
                    if ("".equals(home))
                        home  = "..";
                }
                if (args[i].startsWith("-to"))   target  = args[i].substring(args[i].lastIndexOf("=") +1).trim();
                if (args[i].startsWith("-all"))  overwriteMode = 2;
                if (args[i].startsWith("-none")) overwriteMode = 0;
                if (args[i].startsWith("-date"))
                {
                    date = args[i].substring(args[i].lastIndexOf("=") + 1).trim();
                    // "current" in any letter case, or an empty value, is stored as Current, the
                    // same token an interactive no produces.
                    if (date.toLowerCase().equals( "Current".toLowerCase() )
                            || date.length() == 0)
                        date = "Current";
                }
                if (args[i].startsWith("-setPermission"))
                {
                    String permission = args[i].substring(args[i].lastIndexOf("=") +1).trim();
                    // Only N, false or NO, in any letter case, turn permissions off. A bare
                    // -setPermission keeps true, since its value is then the whole argument.
                    if ("N".equalsIgnoreCase(permission) || "false".equalsIgnoreCase(permission) ||  "NO".equalsIgnoreCase(permission))
                        setPermission = false;
                }
            }//for loop
        }//args.length >= 6
        else
        {
            // Reached only with two to five arguments, where this test holds, so those counts
            // print the wrong-parameter message and return.
            if (args.length != 0 && args.length != 1 && args.length != 6)
            {
                System.out.println(wrongParameterMessage);
                return;
            }
        }//args.length


        Decrypt decrypt = new Decrypt(source, target, key, overwriteMode, restore, date, home, setPermission);

        try
        {
            decrypt.decrypt();
        }
        catch(Exception e)
        {
            // The message is printed without a newline and is followed directly by the stack
            // trace.
            System.err.print(e.getMessage());
            e.printStackTrace();
        }

    }//end main



}//end class Decrypt
