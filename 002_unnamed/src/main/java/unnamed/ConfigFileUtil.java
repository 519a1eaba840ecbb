/*
 * Reads and writes key/value configuration maps, choosing the format from the path. loadConfig
 * strips quote characters from the path, then sends ".sys" paths through openSysFile and
 * readSysConfig, and ".txt" or extensionless paths through openFile and readTxtFile; any other
 * extension gives null. writeSysFile stores a map into a SysConfigFile, loading an existing file
 * first, while writeTxtFile renders the map through ConfigData as a sectioned text report rather
 * than plain key=value lines. The static methods share no state and report failure by returning
 * null or false, usually after printing the exception.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigFileUtil
{
    private ConfigData configData;
    private String text = "";

    public ConfigFileUtil()
    {
        configData = new ConfigData();
    }

    /**
     * Returns null when the path does not exist, names a directory, has an extension other than
     * .sys or .txt, or the .sys entries cannot be copied.
     */
    public final static HashMap loadConfig(String configFilePath)
    {
        HashMap configMap = null;
        File configFile;
        SysConfigFile sysCFile;

        int index = 0;

        // Remove quotation mark
        while((index = configFilePath.indexOf("\"")) != -1)
        {
            // Each pass handles the first quote still present: if it is the last character it is
            // dropped, otherwise it and everything before it are cut. A path given as "a.txt" with
            // both quotes becomes a.txt" after the first pass and a.txt after the second.
            if (index != configFilePath.length() - 1)
                configFilePath = configFilePath.substring(index + 1, configFilePath.length());
            else
                configFilePath = configFilePath.substring(0, configFilePath.length() - 1);
        }

        // Choose the reader by file extension
        index = configFilePath.lastIndexOf(".");
        // The extension is taken from the last dot, and a path with no dot at all is read as a
        // text file.
        if (index != -1)
        {
            // The substring keeps the dot and is lowercased, so "Conf.TXT" yields ".txt" and
            // matches the text branch.
            String ext = configFilePath.substring(index).toLowerCase();

            if (ext.equals(".sys"))
            {
                // openSysFile returns null for a missing file or a directory, which leaves
                // configMap null.
                sysCFile = openSysFile(configFilePath);
                if (sysCFile != null)
                {
                    configMap = readSysConfig(sysCFile);
                }
            }
            else if (ext.equals(".txt"))
            {
                configFile = openFile(configFilePath);
                if (configFile != null)
                {
                    configMap = readTxtFile(configFile);
                }
            }
        }
        else
        {
            configFile = openFile(configFilePath);
            if (configFile != null)
            {
                configMap = readTxtFile(configFile);
            }
        }

        return configMap;
    }

    /**
     * Returns null if the file does not exist; otherwise every line is split at its first '=' and
     * lines without '=' are skipped.
     */
    public final static HashMap readTxtFile(File configFile)
    {
        if (!configFile.exists())
            return null;

        HashMap tempMap = new HashMap(30); // the parameters section
        String str = "";
        String line = "";
        FileReader fstream;
        BufferedReader dstream;

        try
        {
            fstream = new FileReader(configFile);
            dstream = new BufferedReader(fstream);

            str = "";
            while((line = dstream.readLine()) != null)
            {
                // Ignore lines have no tag assigned
                if ((str = parseLine("PARSE_TAG", line)) != null)
                {
                    // Nothing is trimmed and a repeated key keeps the later line's value, so "a =
                    // 1" stores key "a " with value " 1", and "PORT=80=x" stores "PORT" with
                    // "80=x".
                    tempMap.put(str, parseLine("PARSE_VALUE", line));
                }
            }

            dstream.close();
        }
        catch (Exception _ex)
        {
            // A read error is only printed, so the entries parsed before it are still returned.
            _ex.printStackTrace();
        }

        // The caller gets the map that ConfigData exposes for the parsed entries.
        return new ConfigData(tempMap).getMap();
    }

    /**
     * Returns false if saving fails; quotes are stripped from the path the same way as in
     * loadConfig.
     */
    public final static boolean writeSysFile(HashMap configMap, String configFilePath)
    {
        // Remove quotation mark
        int index = 0;
        while((index = configFilePath.indexOf("\"")) != -1)
        {
            if (index != configFilePath.length() - 1)
                configFilePath = configFilePath.substring(index + 1, configFilePath.length());
            else
                configFilePath = configFilePath.substring(0, configFilePath.length() - 1);
        }

        // An existing file is opened and loaded before configMap's entries are put into it; a
        // missing path gets a new SysConfigFile for that file.
        SysConfigFile sysCFile = openSysFile(configFilePath);
        if (sysCFile == null)
            sysCFile = new SysConfigFile(new File(configFilePath));
        return writeSysConfig(configMap, sysCFile);
    }

    /**
     * Writes a readable report built from the map by ConfigData, so the output is grouped into
     * sections rather than echoing the raw map.
     */
    public final static boolean writeTxtFile(HashMap configMap, String configFilePath)
    {
        // Remove quotation mark
        int index = 0;
        while((index = configFilePath.indexOf("\"")) != -1)
        {
            if (index != configFilePath.length() - 1)
                configFilePath = configFilePath.substring(index + 1, configFilePath.length());
            else
                configFilePath = configFilePath.substring(0, configFilePath.length() - 1);
        }

        return writeTxtConfig(configMap, new File(configFilePath));
    }

    private final static HashMap readSysConfig(SysConfigFile sFile)
    {
        HashMap configMap = new HashMap(30);
        String key = "";
        String buffer = "";

        // Loads the file again even when openSysFile has already loaded it, then copies its
        // entries into a new map.
        try
        {
            // Load Sys File
            sFile.load();

            // Copy the entries
            for (Iterator iterator = sFile.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry dataEntry = (Map.Entry) iterator.next();
                // Keys and values are cast to String; a non-String entry throws
                // ClassCastException, which the catch below turns into a null result.
                configMap.put((String) dataEntry.getKey(), (String) dataEntry.getValue());
            }
        }
        catch (Exception ex)
        {
            configMap = null;
        }

        return configMap;
    }

    /**
     * Returns null for a missing file or a directory; an exception while loading is only printed
     * and the SysConfigFile is still returned.
     */
    private final static SysConfigFile openSysFile(String sysFileName)
    {
        SysConfigFile sFile = null;

        try
        {
            if (sysFileName != null)
            {
                sFile = new SysConfigFile(new File(sysFileName));

                if (!sFile.getFile().exists())
                    return null;

                if (sFile.getFile().isDirectory())
                    return null;

                sFile.load();
            }
        }
        catch (NullPointerException e)
        {
            System.out.println(sysFileName + " not exist!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sFile;
    }

    /**
     * Returns null for a null name, a missing file or a directory, otherwise a File for the name
     * without opening it.
     */
    private final static File openFile(String configFileName)
    {
        File cFile = null;

        try
        {
            if (configFileName != null)
            {
                cFile = new File(configFileName);

                if (!cFile.exists())
                    return null;

                if (cFile.isDirectory())
                    return null;

            }
        }
        catch (NullPointerException e)
        {
            System.out.println(configFileName + " not exist!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return cFile;
    }

    /**
     * Mode "PARSE_TAG" returns the text before the first '=', "PARSE_VALUE" the text after it; a
     * line with no '=' or any other mode gives null. For "HOST=a=b" the tag is "HOST" and the
     * value "a=b".
     */
    private final static String parseLine(String mode, String line)
    {
        String key = "";
        String value = "";
        int indexOfEq = 0;

        indexOfEq = line.indexOf("=");
        if (indexOfEq == -1)
        {
            return null;
        }

        key = line.substring(0, indexOfEq);
        value = line.substring(indexOfEq + 1);

        if (mode.equals("PARSE_TAG"))
            return key;
        else if (mode.equals("PARSE_VALUE"))
            return value;
        else
            return null;
    }

    private final static boolean writeSysConfig(HashMap configMap, SysConfigFile sysCFile)
    {
        // An empty map skips the copy but the file is still saved.
        if (!configMap.isEmpty())
        {
            for (Iterator configMapIterator = configMap.keySet().iterator(); configMapIterator.hasNext();)
            {
                String tag = (String)configMapIterator.next();
                sysCFile.put(tag, (String)configMap.get(tag));
            }
        }

        try
        {
            // Any exception from save makes the method return false; only a completed save returns
            // true.
            sysCFile.save();
        }
        catch (NullPointerException nullPointer)
        {
            System.out.println("WriteConfigSysFile: File NullPointerException Raised");
            return false;
        }
        catch (Exception e)
        {
            System.out.println("WriteConfigSysFile: Exception Raised");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private final static boolean writeTxtConfig(HashMap configMap, File configFile)
    {
        // The map is wrapped in ConfigData so the report can read its user, server, backup set and
        // schedule views.
        return writeConfigReport(new ConfigData(configMap), configFile);
    }

    //   Writes a readable report of the user, server and backup set
    //   configuration to the given file
    private final static boolean writeConfigReport(ConfigData configData, File configFile)
    {
        ConfigData cData = configData;
        HashMap userConfigMap = cData.getUserMap();
        HashMap serverConfigMap = cData.getServerMap();
        HashMap bSetMap = cData.getBackupSetMap();
        HashMap scheduleMap = cData.getRunScheduleMap();

        try
        {
            FileWriter fstream = new FileWriter(configFile);
            BufferedWriter dstream = new BufferedWriter(fstream);

            dstream.write("Example Vault Client Configuration File Report\n");
            dstream.write("(This report is generated by ConfigurationFileUtil.jar)\n");
            dstream.write("------------------------------------------------------------\n");
            dstream.write("\n");

            // Each section is written only when its map is non-empty, and lines follow HashMap
            // iteration order, so their order in the file is not fixed.
            if (!userConfigMap.isEmpty())
            {
                dstream.write("User Configuration\n");
                dstream.write("------------------\n");
                for (Iterator userMapIterator = userConfigMap.keySet().iterator(); userMapIterator.hasNext();)
                {
                    String userTag = (String) userMapIterator.next();
                    String userValue = (String) userConfigMap.get(userTag);
                    dstream.write(userTag + "=" + userValue + "\n");
                }

                dstream.write("\n");
            }

            if (!serverConfigMap.isEmpty())
            {
                dstream.write("Server Configuration\n");
                dstream.write("--------------------\n");
                for (Iterator serverMapIterator = serverConfigMap.keySet().iterator(); serverMapIterator.hasNext();)
                {
                    String serverTag = (String) serverMapIterator.next();
                    String serverValue = (String) serverConfigMap.get(serverTag);
                    dstream.write(serverTag + "=" + serverValue + "\n");
                }

                dstream.write("\n");
            }

            // Write the current Backup Set(s)
            if (!bSetMap.isEmpty())
            {
                dstream.write("Backup Set Configuration\n");
                dstream.write("------------------------\n");

              // One BSET and one RUN-SCHEDULE line per backup set
                for (Iterator iterator = bSetMap.keySet().iterator(); iterator.hasNext();)
                {
                    String bSetName = (String) iterator.next();

                    BackupSet bSet = (BackupSet) bSetMap.get(bSetName);
                    // A set named "daily" with source S, destination D, schedule X and retention R
                    // gives the line BSET-daily=S,D,X,R.
                    String bSetMapTag = "BSET-" + bSetName;
                    String bSetMapValue = bSet.getSource() + "," + bSet.getDestination()
                                          + "," + bSet.getSchedule() + ","
                                          + bSet.getRetention();
                    dstream.write(bSetMapTag + "=" + bSetMapValue + "\n");

                    String scheduleMapTag = "RUN-SCHEDULE-" + bSetName;
                    String scheduleMapValue = (String) scheduleMap.get(bSetName);

                    // A backup set with no entry in the schedule map is written as
                    // RUN-SCHEDULE-<name>=N.
                    if (scheduleMapValue == null)
                    {
                        scheduleMapValue = "N";
                    }

                    dstream.write(scheduleMapTag + "=" + scheduleMapValue + "\n");
                }

                dstream.write("\n");
            }

            dstream.write("End of Report\n");
            dstream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any write error, including failing to create the file, is printed and reported as
            // false.
            return false;
        }

        return true;
    }
}
