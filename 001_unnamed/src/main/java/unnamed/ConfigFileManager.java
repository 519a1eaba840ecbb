/*
 * Reads OBM configuration either from a .sys properties file through PropertyConfigFile or from a
 * text file of tag=value lines, and writes a map back into a .sys file or into a sectioned text
 * report. main picks the path. With two arguments, applyConfigFile loads the source and writes it
 * to a destination chosen by that destination's extension. With one argument, the constructor
 * loads the file and runExtraction prints a status line before handing the settings to
 * ConfigExtractor. Each public entry point first strips double quotes from its path arguments with
 * the same loop. A missing file or directory gives null rather than an exception.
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
import java.util.Set;

public class ConfigFileManager
{
    /**
     * Settings loaded from configPath, or empty ones when nothing was loaded; runExtraction passes
     * them to ConfigExtractor.
     */
    private ConfigSettings config;
    /**
     * Stays empty when built without a path, which makes runExtraction skip its status messages.
     */
    private String configPath = "";

    public ConfigFileManager()
    {
        config = new ConfigSettings();
    }

    /**
     * If loading gives null, empty settings are used, and runExtraction then reports that no OBM
     * configuration can be extracted.
     */
    public ConfigFileManager(String path)
    {
        this.configPath = path;
        HashMap configMap = loadConfig(path);
        if (configMap != null)
        {
            this.config = new ConfigSettings(configMap);
        }
        else
        {
            this.config = new ConfigSettings();
        }
    }

    /**
     * Prints the source and whether any OBM settings were found only when a path was given, then
     * runs ConfigExtractor over the settings whether they are empty or not.
     */
    public final void runExtraction()
    {
        if (!configPath.equals(""))
        {
            System.out.println("Read in Configuration from: "+configPath);
            if (config.hasNoObmConfig())
            {
                System.out.println("No OBM related Configuration can be extracted from: "+configPath);
            }
            else
            {
                System.out.println("Configuration extracted from: "+configPath);
            }
        }
        ConfigExtractor extractor = new ConfigExtractor(config);
        extractor.run();
    }

    /**
     * Strips quotes, then picks a reader by the text after the last dot, compared
     * case-insensitively. A .sys path goes through PropertyConfigFile, and a .txt path or one with
     * no dot at all is read as tag=value lines. Any other extension gives null, as does a file
     * that is missing or is a directory. For example CONFIG.SYS is read as a .sys file, while
     * config.ini returns null.
     */
    public static final HashMap loadConfig(String arg)
    {
        // Length of the quote character that each pass removes.
        int seperator = 1;
        int seperatorIndex;
        // Each pass removes one double quote. A quote before the end is dropped along with
        // everything before it, and a final quote is cut off. A quoted C:\obm\config.sys loses its
        // leading quote on the first pass and its trailing quote on the second. A quote in the
        // middle drops the text before it, so a"b becomes b.
        while (((seperatorIndex = arg.indexOf("\"")) != -1))
        {
            if (seperatorIndex != arg.length() - 1)
            {
                arg = arg.substring(seperatorIndex + seperator, arg.length());
            }
            else
            {
                arg = arg.substring(0, arg.length() - seperator);
            }
        }
        HashMap configMap = null;
        int extIndex = arg.lastIndexOf(".");
        if (extIndex != -1)
        {
            String extension = arg.substring(extIndex).toLowerCase();
            if (extension.equals(".sys"))
            {
                PropertyConfigFile sysFile = openSysFile(arg);
                if (sysFile!= null)
                {
                    configMap = readSysFile(sysFile);
                }
            }
            else if (extension.equals(".txt"))
            {
                File reportFile = openFileIfExists(arg);
                if (reportFile!= null)
                {
                    configMap = readConfigFile(reportFile);
                }
            }
        }
        else
        {
            File file = openFileIfExists(arg);
            if (file != null)
            {
                configMap = readConfigFile(file);
            }
        }
        return configMap;
    }

    /**
     * Returns null only for a missing file. Otherwise every line holding = becomes a tag/value
     * entry, a repeated tag keeps its last value, and lines without = are skipped. An exception
     * while reading is printed, and the entries read so far are kept. The raw map is then wrapped
     * in ConfigSettings, and only its filtered entries are returned.
     */
    public static final HashMap readConfigFile(File filePointer)
    {
        String tag = "";
        String value = "";
        File file = filePointer;
        if (!file.exists())
        {
        	return null;
        }
        
        HashMap configMap = new HashMap(30);
        try
        {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String s = "";
            while ((s = br.readLine())!=null)
            {
                // parseLine runs twice per line, once per mode; the tag is null exactly when the
                // line has no =.
                tag = parseLine("PARSE_TAG",s);
                if (tag != null)
                {
                    value = parseLine("PARSE_VALUE",s);
                    configMap.put(tag,value);
                }
            }
            br.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ConfigSettings config = new ConfigSettings(configMap);
        HashMap newConfigMap = config.getFilteredEntries();
        return newConfigMap;
    }

    /**
     * An existing .sys file is loaded first, so the map's values are set on top of its entries.
     * For a missing file, a new PropertyConfigFile on that path is used instead. Returns the save
     * result from writeSysFileEntries.
     */
    public static final boolean writeSysFileAt(HashMap configMap, String pathStr)
    {
        int seperator = 1;
        int seperatorIndex;
        while (((seperatorIndex = pathStr.indexOf("\"")) != -1))
        {
            if (seperatorIndex != pathStr.length()-1)
            {
                pathStr = pathStr.substring(seperatorIndex+seperator,pathStr.length());
            }
            else
            {
                pathStr = pathStr.substring(0,pathStr.length()-seperator);
            }
        }
        File file = null;
        PropertyConfigFile config = null;
        file = new File(pathStr);
        config = openSysFile(pathStr);
        if (config == null)
        {
            config = new PropertyConfigFile(file);
        }
        boolean isSuccessful = writeSysFileEntries(configMap,config);
        return isSuccessful;
    }

    /**
     * Nothing is read from the destination here; writeReport opens it with a FileWriter, which
     * replaces any earlier content.
     */
    public static final boolean writeReportAt(HashMap configMap, String pathStr)
    {
        int seperator = 1;
        int seperatorIndex;
        while (((seperatorIndex = pathStr.indexOf("\"")) != -1))
        {
            if (seperatorIndex != pathStr.length()-1)
            {
                pathStr = pathStr.substring(seperatorIndex+seperator,pathStr.length());
            }
            else
            {
                pathStr = pathStr.substring(0,pathStr.length()-seperator);
            }
        }
        File file = null;
        file = new File(pathStr);
        boolean isSuccessful = exportReportFor(configMap,file);
        return isSuccessful;
    }

    /**
     * Returns false when the cleaned source does not exist, when the destination has neither a
     * .sys nor a .txt extension, or when the source yields no settings. Only the destination
     * extension chooses the writer, and loadConfig decides the source format again on its own. For
     * example, a.sys to b.txt reads a.sys as properties and writes a report to b.txt.
     */
    public static final boolean applyConfigFile(String arg1, String arg2)
    {
        int seperator = 1;
        int seperatorIndex;
        // clean "\"" at the start and end of path string in arg1 and arg2
        while (((seperatorIndex = arg1.indexOf("\"")) != -1))
        {
            if (seperatorIndex != arg1.length()-1)
            {
                arg1 = arg1.substring(seperatorIndex+seperator,arg1.length());
            }
            else
            {
                arg1 = arg1.substring(0,arg1.length()-seperator);
            }
        }

        // This check runs before the destination is cleaned, so a missing source ends the call at
        // once.
        File file = new File(arg1);
        if (!file.exists())
        {
            return false;
        }

        while (((seperatorIndex = arg2.indexOf("\"")) != -1))
        {
            if (seperatorIndex != arg2.length()-1)
            {
                arg2 = arg2.substring(seperatorIndex+seperator,arg2.length());
            }
            else
            {
                arg2 = arg2.substring(0,arg2.length()-seperator);
            }
        }

        boolean sourceIsSystemFile = false;
        boolean sourceIsReportFile = false;
        boolean sourceIsBoth = !sourceIsSystemFile;
        boolean acceptWrite = sourceIsBoth;
        boolean destinationIsSystemFile = false;
        boolean destinationIsReportFile = false;

        int extIndex = arg1.lastIndexOf(".");
        if (extIndex != -1)
        {
            String extension = arg1.substring(extIndex).toLowerCase();
            if (extension.equals(".sys"))
            {
                sourceIsSystemFile = true;
								sourceIsBoth = false;
								acceptWrite = sourceIsBoth;
            }
            else if (extension.equals(".txt"))
            {
                sourceIsReportFile = true;
								sourceIsBoth = false;
								acceptWrite = sourceIsBoth;
            }
        }
        // The destination extension is compared case-insensitively too, so OUT.TXT selects the
        // report writer.
        extIndex = arg2.lastIndexOf(".");
        if (extIndex != -1)
        {
            String extension = arg2.substring(extIndex).toLowerCase();
            if (extension.equals(".sys"))
            {
                destinationIsSystemFile = true;
            }
            else if (extension.equals(".txt"))
            {
                destinationIsReportFile = true;
            }
        }

        // arg1 is already free of quotes, so the stripping inside loadConfig leaves it unchanged.
        HashMap configMap = loadConfig(arg1);
        if (destinationIsSystemFile)
        {
            if (configMap != null)
            {
                return writeSysFileAt(configMap,arg2);
            }
            return false;
        }
        else if (destinationIsReportFile)
        {
            if (configMap != null)
            {
                return writeReportAt(configMap,arg2);
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    // End of static boolean applyConfigFile(String,String)

    /**
     * ConfigFileManager SOURCE [DESTINATION]: with a destination (.sys or .txt), writes the OBM
     * settings of the source (a .sys file, or a .txt report) into it; without, prints them.
     */
    public static final void main(String[] args)
    {
        // With no arguments, prints the usage line and exits with status -1.
        if (args.length < 1)
        {
            System.err.println("Usage: java ConfigFileManager [SOURCE] [DESTINATION]");
            System.exit(-1);
            return;
        }
        // With two or more arguments, converts and exits with status 0 on success or -1 on
        // failure; arguments after the second are ignored.
        if (args.length > 1)
        {
            boolean isSuccessful = applyConfigFile(args[0], args[1]);
            System.out.println((isSuccessful ? "Configuration written to: " : "No configuration written to: ") + args[1]);
            System.exit(isSuccessful ? 0 : -1);
            return;
        }
        // With exactly one argument, the file is loaded and reported through runExtraction.
        new ConfigFileManager(args[0]).runExtraction();
    }

    /**
     * Loads the file again and copies every property into a plain map, casting keys and values to
     * String. Any exception, including a failed cast, makes the result null rather than a partial
     * map.
     */
    private static final HashMap readSysFile(PropertyConfigFile config)
    {
        String key = "";
        String value = "";
        HashMap configMap = new HashMap(30);
        try
        {
            config.load();
            Set set = config.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext())
            {
                Map.Entry me = (Map.Entry)i.next();
                key = (String)me.getKey();
                value = (String)me.getValue();
                configMap.put(key,value);
            }
            return configMap;
        }
        catch (Exception e)
        {
            configMap = null;
        }
        return configMap;
    }

    /**
     * Returns null for a null path, a missing file or a directory, and otherwise the loaded
     * PropertyConfigFile. If loading throws, the exception is reported, and the object created
     * before the failure is still returned.
     */
    private static final PropertyConfigFile openSysFile(String pathStr)
    {
        PropertyConfigFile config = null;
        if (pathStr == null)
        {
        	return null;
        }
        try
        {
            config = new PropertyConfigFile(new File(pathStr));
            if (!config.getFile().exists() ||
                config.getFile().isDirectory())
            {
                return null;
            }
            config.load();
            return config;
        }
        catch (NullPointerException e)
        {
        	System.out.println(pathStr+" not exist!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns the File only when the path names an existing entry that is not a directory, and
     * null otherwise.
     */
    private static final File openFileIfExists(String concatParamStr)
    {
        File file = null;
        if (concatParamStr == null)
        {
        	return null;
        }
        try
        {
            file = new File(concatParamStr);
            if (!file.exists())
            {
                return null;
            }
            if (file.isDirectory())
            {
                return null;
            }
            return file;
        }
        catch (NullPointerException e)
        {
            System.out.println(concatParamStr+" not exist!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Splits at the first = only, so SERVER=a=b gives the tag SERVER and the value a=b. A line
     * without =, or an unknown mode, gives null. Nothing is trimmed, so KEY = v yields the tag KEY
     * followed by a space.
     */
    private static final String parseLine(String parseMode, String fullLine)
    {
        String tag = null;
        String value = null;
        int equalMarkIndex = fullLine.indexOf("=");
        if (equalMarkIndex == -1)
        {
            return null;
        }
        tag = fullLine.substring(0,equalMarkIndex);
        value = fullLine.substring(equalMarkIndex+1);
        if (parseMode.equals("PARSE_TAG"))
        {
            return tag;
        }
        else if (parseMode.equals("PARSE_VALUE"))
        {
            return value;
        }
        return null;
    }

    /**
     * Sets every map entry on the property file and then saves; an empty map still leads to a
     * save. Returns false if saving throws.
     */
    private static final boolean writeSysFileEntries(HashMap configMap, PropertyConfigFile config)
    {
        String key;
        Set entry;
        HashMap table = configMap;
        if (!table.isEmpty())
        {
            entry = table.keySet();
            Iterator i = entry.iterator();
            // The update clause runs after the body, so each setValue uses the key just taken from
            // the iterator.
            for (; i.hasNext() ; config.setValue(key, (String)table.get(key)))
            {
                key = (String)i.next();
            }
        }
        try
        {
            config.save();
        }
        catch (NullPointerException e)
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

    /**
     * Wrapping the map in ConfigSettings splits it into the user, server, backup-set and schedule
     * groups that writeReport reads.
     */
    private static final boolean exportReportFor(HashMap configMap, File reportFile)
    {
        ConfigSettings config = new ConfigSettings(configMap);
        boolean isSuccess = writeReport(config,reportFile);
        return isSuccess;
    }

    /**
     * Writes a fixed header, then one section for each non-empty group, then the closing line.
     * Entries come out in HashMap iteration order, which is not sorted. Backup-set values must be
     * BackupSetInfo objects. Any exception is printed and false is returned, and whatever was
     * already written stays in the file.
     */
    private static final boolean writeReport(ConfigSettings config, File file)
    {
        HashMap userConfig;
        HashMap serverConfig;
        HashMap bsetConfig;
        HashMap scheduleConfig;

        userConfig = config.getUserConfig();
        serverConfig = config.getServerConfig();
        bsetConfig = config.getBackupSetConfig();
        scheduleConfig = config.getScheduleConfig();

        try
        {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("Examplesoft Offsite Backup Manager (OBM) Configuration File Report\n");
            bw.write("(This report is generated by ConfigurationFileUtil.jar)\n");
            bw.write("------------------------------------------------------------\n");
            bw.write("\n");
						
            if (!userConfig.isEmpty())
            {
                bw.write("User Configuration\n");
                bw.write("------------------\n");
                Set set = userConfig.keySet();
                for (Iterator i = set.iterator(); i.hasNext(); )
                {
                    String key = (String)(i.next());
                    String value = (String)userConfig.get(key);
                    bw.write(key+"="+value+"\n");
                }
                bw.write("\n");
            }

            if (!serverConfig.isEmpty())
            {
                bw.write("Server Configuration\n");
                bw.write("--------------------\n");
                Set set = serverConfig.keySet();
                for (Iterator i = set.iterator(); i.hasNext(); )
                {
                    String key = (String)(i.next());
                    String value = (String)serverConfig.get(key);
                    bw.write(key+"="+value+"\n");
                }
                bw.write("\n");
            }

            if (!bsetConfig.isEmpty())
            {
                bw.write("Backup Set Configuration\n");
                bw.write("------------------------\n");
                Set set = bsetConfig.keySet();
                for (Iterator i = set.iterator(); i.hasNext(); )
                {
                    BackupSetInfo info = null;
                    String name = (String)(i.next());
                    info = (BackupSetInfo)bsetConfig.get(name);
                    // The key is BSET- plus the set name, for example BSET-Daily.
                    String key = "BSET-"+name;
                    // Fields are joined in the order config.sys stores them: padding,
                    // algorithm, mode, key.
                    String value = info.getBackupType()+","+info.getHostAddress()+","+
                        info.getSourceType()+","+info.getPassword();
                    bw.write(key+"="+value+"\n");
                    // Each backup set also gets a RUN-SCHEDULE line, taken from the schedule group
                    // under the same name and defaulting to N. A set named Daily with no schedule
                    // entry writes RUN-SCHEDULE-Daily=N.
                    key = "RUN-SCHEDULE-"+name;
                    value = (String)scheduleConfig.get(name);
                    if (value == null)
                    {
                        value = "N";
                    }
                    bw.write(key+"="+value+"\n");
                }
                bw.write("\n");
            }
            bw.write("End of Report\n");
            bw.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
