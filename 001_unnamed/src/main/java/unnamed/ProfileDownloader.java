/*
 * Fetches the user's profile from the server, stores it locally, and keeps the list of home names
 * in home.txt. download opens the profile URL with the config file's credentials and installs the
 * parsed Profile2 in the AppContext. It then syncs the saved password, writes the profile and an
 * id=name list of backup sets, and finally writes the logout and offline backup set files. run
 * calls download and only prints failures; readHomeList and writeHomeList are static helpers for
 * home.txt.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileDownloader
    extends BackupTask2
{

    private static final String profilePath = "config"+File.separator+"Profile.sys";

    private AppContext profile;

    public ProfileDownloader(AppContext profile)
    {
        this.profile = profile;
    }

    /**
    * download profile and backupSet information
    */
    public final synchronized void download() throws IOException, BackupException2, DataFormatException
    {
        PropertyConfigFile prop = profile.getConfigFile();
        String loginId = prop.getId();
        String pwd = prop.getPassword();
        ProfileUrl url  = new ProfileUrl(profile, loginId, pwd);
        InputStream in = url.openStream();
        try
        {
            Profile2 dbProfile = new Profile2(profile, in); // create a local profile from downloaded profile
            // The downloaded profile is installed before its status is checked, so even a removed
            // user's profile replaces the current one.
            profile.setProfile(dbProfile);
            
            // For a removed user nothing is written to disk; the finally below still closes the
            // stream.
            if(dbProfile.getStatus().equals("USER-REMOVED"))
            {
                return;
            }
            // The server's password wins: a different one is stored and saved. Otherwise the
            // config file is saved only if it does not exist yet.
            if(!pwd.equals(dbProfile.getPassword()))
            {
                prop.setPassword(dbProfile.getPassword());
                prop.save();
            }
            else if(!prop.getFile().exists())
            {
                prop.save();
            }
  
            File profileFile = profile.getProfileFile();
            File parent = profileFile.getParentFile();
            if(parent != null && !parent.exists())
            {
                parent.mkdirs();
            }
            dbProfile.saveTo(profileFile);

            ArrayList bset = dbProfile.getBackupSets();
            if(bset != null)
            {
                File bSetFile = profile.getBackupSetFile();
                // FileWriter without append replaces the file, writing one id=name line per set in
                // list order. When getBackupSets returns null, the file is left as it was.
                BufferedWriter oWriter = new BufferedWriter(new FileWriter(bSetFile));
                try
                {
                    BackupSet backupSet = null;
                    for(int i = 0; i < bset.size(); i++)
                    {
                        backupSet = (BackupSet)bset.get(i);
                        String s1 = backupSet.getBackupSetId();
                        String bSetName = backupSet.getName();
                        long nextRunTime = backupSet.getLastBackupTime();
                        boolean isLocked = backupSet.getLastRunTime() >= nextRunTime;
                        oWriter.write(s1);
                        oWriter.write("=");
                        oWriter.write(bSetName);
                        oWriter.newLine();
                    }
                    
                }
                finally
                {
                    oWriter.close();
                }

            }
        }
        finally
        {
            in.close();
        }
        // Runs after the stream is closed, and only when download did not return early.
        writeLogoutBsetFile(profile);
        writeOfflineBsetFile(profile);
    }





    public final void run()
    {
        try
        {
            download();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Creates an empty home.txt on first use, so a new folder yields an empty list. Each line,
     * blank ones included, becomes an AppContext rooted at parent's absolute path.
     */
    public final static ArrayList readHomeList(File parent)
    throws IOException, ParserConfigurationException, SAXException,
        ConfigException
    {
        File f = new File(parent, "home.txt");
        ArrayList list = new ArrayList();
        if (!f.exists())
        {
            f.createNewFile();
        }

        BufferedReader reader = new BufferedReader(new FileReader(f.getAbsolutePath()));

        try
        {

        String line = null;
        while ((line = reader.readLine()) != null)
        {
            AppContext p = new AppContext(parent.getAbsolutePath(), line);
            list.add(p);
        }

        return list;

        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Overwrites home.txt with each context's home name followed by Constants.LINE_SEPARATOR.
     * PrintStream encodes with the platform default charset, and an empty list leaves an empty
     * file.
     */
    public final static void writeHomeList(ArrayList list, File parent)
    throws FileNotFoundException
    {
        StringBuffer buf = new StringBuffer(200);

        File f = new File(parent, "home.txt");

        for (int i = 0; i < list.size(); i++)
        {
            AppContext p = (AppContext)list.get(i);
            buf.append(p.getHomeName() + Constants.LINE_SEPARATOR);
        }
        FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
        PrintStream pos = new PrintStream(fos);
        try
        {

            pos.print(buf);

        }
        finally
        {
            pos.close();
        }
    }


}
