/*
 * Fetches the user's profile from the server, writes it to disk, and keeps the list of user homes
 * in home.txt. syncProfile opens a ProfileRequest stream and parses it into ProfileData stored on
 * the HomeProfile. It then updates config.sys, writes Profile.sys and BsList.ini, closes the
 * stream, and only then applies and announces the profile. run wraps this for background use, and
 * readHomeList and writeHomeList handle home.txt, one user directory per line.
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

public class ProfileSyncTask extends BackgroundTask
{
    public ProfileSyncTask(HomeProfile profile)
    {
        this.profile = profile;
    }

    /**
     * Synchronized, so overlapping syncs on the same task run one at a time.
     */
    public synchronized final void syncProfile() throws IOException, SyncException, LoginFailedException
    {
        ConfigSettings configSettings = profile.getConfigSettings();
        String scheme      = configSettings.getScheme();
        String contextPath = configSettings.getContextPath();
        // The stream is opened before the try, so if opening fails there is nothing to close and
        // the exception reaches the caller.
        ProfileRequest activator = new ProfileRequest(profile, scheme, contextPath);
        InputStream is     = activator.openStream();

        try
        {
            ProfileData profileData = new ProfileData(profile, is);
            profile.setProfileData(profileData);

            String profileKey  = profileData.getProfileKey();

            // For a removed user the method returns right after storing the profile data. Nothing
            // is written to disk, the finally still closes the stream, and applyProfile and
            // notifyProfile are skipped.
            if (profileKey.equals("USER-REMOVED"))
                return;

            // When the server reports another context path, it is stored and config.sys is saved.
            // Otherwise config.sys is saved only if its file does not exist yet, as after it was
            // built from custom.xml.
            if (!contextPath.equals(profileData.getContextPath()))
            {
                configSettings.setContextPath(profileData.getContextPath());
                configSettings.save();
            }
            else if (!configSettings.getFile().exists())
                configSettings.save();

            File profileFile = profile.getProfileFile();
            File parent      = profileFile.getParentFile();
            // Creates the config folder on the first sync so saveTo has a directory to write into.
            if (parent != null && !parent.exists())
                parent.mkdirs();
            profileData.saveTo(profileFile);
            
            // A null list leaves any existing BsList.ini untouched; an empty list truncates it to
            // an empty file.
            ArrayList bsList = profileData.getBsList();
            if (bsList != null )
            {
                File file = profile.getBsListFile();
                // FileWriter overwrites the file, and the finally closes it even if a write fails.
                BufferedWriter bfw = new BufferedWriter(new FileWriter(file));
                
                try
                {
                    for (int i = 0; i < bsList.size(); i++)
                    {
                        BsEntry nb = (BsEntry)bsList.get(i);
                        String getTitle = nb.getTitle();
                        String getContent = nb.getContent();
                        long publishDate  = nb.getPublishDate(); 
                        long displayDate = nb.getDisplayDate();
                        
                        boolean includePublishDate = displayDate >= publishDate;
                        
                        // Each entry becomes one "title=content" line.
                        bfw.write(getTitle);
                        bfw.write("=");
                        bfw.write(getContent);
                        bfw.newLine();
                    }
                }
                finally
                {
                    bfw.close();
                }
            }
        }
        finally
        {
            is.close();
        }

        // Runs only after the stream is closed and every file is written; an exception above skips
        // both calls.
        applyProfile(profile);
        notifyProfile(profile);
    }

    /**
     * Any exception, LoginFailedException included, is printed to standard error and swallowed, so
     * the thread ends quietly.
     */
    public final void run()
    {
        try
        {
            syncProfile();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Reads the homes from a home list.
     * 
     * @param homeDir A File object of the path of home.txt.
     * @return A list of HomeProfile objects.
     * @throws IOException If an IO error occurred.
     */
    public static final ArrayList readHomeList(File homeDir)
    throws IOException,
    ParserConfigurationException,
    SAXException,
    ConfigException
    {

        // A missing home.txt is created empty, so the first call returns an empty list instead of
        // failing.
        File homeList = new File(homeDir, "home.txt");
        ArrayList list = new ArrayList();
        if (!homeList.exists())
            homeList.createNewFile();
        BufferedReader reader = new BufferedReader(new FileReader(homeList.getAbsolutePath()));
        try
        {
            String homeDirName;
            // Every line, even an empty one, becomes a HomeProfile with homeDir as base directory
            // and the line as user directory. A constructor failure stops the read, and the
            // finally still closes the reader.
            while ((homeDirName = reader.readLine()) != null)
                list.add(new HomeProfile(homeDir.getAbsolutePath(), homeDirName));
        }
        finally
        {
            reader.close();
        }
        return list;
    }

    /**
     * Writes the homes to a home list.
     * 
     * @param homes    A list of HomeProfile objects.
     * @param homeDir A File object of the path of home.txt.
     * @throws FileNotFoundException If the home list cannot be opened for writing.
     */
    public static final void writeHomeList(ArrayList homes, File homeDir) throws FileNotFoundException
    {
        // Writes each profile's user directory followed by the line separator, the format
        // readHomeList reads back; the stream then replaces home.txt entirely.
        StringBuffer buffer = new StringBuffer(200);
        File homeList = new File(homeDir, "home.txt");

        for (int i = 0; i < homes.size(); i++)
        {
            HomeProfile profile = (HomeProfile)homes.get(i);
            buffer.append(profile.getUserDir() + Constants.LINE_SEPARATOR);
        }
        FileOutputStream out = new FileOutputStream(homeList.getAbsolutePath());
        PrintStream printer = new PrintStream(out);
        try
        {
            printer.print(buffer);
        }
        finally
        {
            printer.close();
        }
    }

    private static final String PROFILE_FILE = "config" + File.separator + "Profile.sys";
    private HomeProfile profile;
}
