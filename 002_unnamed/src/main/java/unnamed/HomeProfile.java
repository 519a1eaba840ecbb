/*
 * Loads the configuration of one user home: custom.xml from the base directory, config.sys and
 * config.ini from the user directory's config folder, and config.ini from the base directory. The
 * constructor works in a fixed order, because a missing config.sys is built from the already
 * loaded custom.xml. It ends by applying the global settings from config.sys. The other methods
 * resolve file paths under the user directory and carry the ProfileData set by a profile sync.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HomeProfile
{
    public static final boolean isWindows = SystemInfo.IS_WINDOWS;

    /**
     * One resource bundle shared by every profile and returned by getResources.
     */
    public static Resources resources = new Resources("ObmcoreRes");

    /**
     * Makes the base directory absolute and uses the default home under user.home as the user
     * directory.
     */
    public HomeProfile(String baseDir) throws IOException, ParserConfigurationException, SAXException, ConfigException
    {
        this(new File(baseDir).getAbsolutePath(), getDefaultHome());
    }

    public HomeProfile(String baseDir, String userDir) throws IOException, ParserConfigurationException, SAXException, ConfigException
    {
        this.baseDir = baseDir;
        this.userDir = userDir;

        // A missing custom.xml is not an error: the object stays unloaded, and its getters are
        // still read below when config.sys is absent.
        File customFile = new File(new File(baseDir), "custom.xml");
        customConfig = new CustomConfig(customFile);
        if (customFile.exists())
            customConfig.load();

        // An existing config.sys is loaded as is; custom.xml is consulted only to fill a new one.
        File configSys = getConfigSysFile();
        configSettings = new ConfigSettings(configSys);
        if (configSys.exists())
            configSettings.load();
        else
        {
            // No config.sys yet: build the settings from custom.xml
            String strScheme = customConfig.getScheme().toLowerCase();
            String strIP     = customConfig.getServerIp();
            String strPort   = customConfig.getPort();
            configSettings.setScheme(strScheme);

            // The port is left out only when it is the default for the scheme: http with "80"
            // gives "host", https with "443" gives "host", and http with "8080" gives "host:8080".
            if ("http".equals(strScheme) && "80".equals(strPort))
                configSettings.setServerAddress(strIP);
            else if ("https".equals(strScheme) && "443".equals(strPort))
                configSettings.setServerAddress(strIP);
            else
            {
                // With an empty or null IP no port is appended, so the address stays as the IP was
                // rather than becoming ":8080".
                if (strIP != null && !strIP.equals(""))
                    configSettings.setServerAddress(strIP + ":" + strPort);
                else
                    configSettings.setServerAddress(strIP);
            }

            String prefix = customConfig.getPrefix();
            configSettings.setPrefix(prefix);
            // Settings built here from custom.xml always carry this property set to "Y".
            configSettings.setProperty("SET_VERSION_52_SCHEDULE_TAG", "Y");
        }

        // If no config.ini is found in the user's config folder, the lower and upper limits
        // default to "32" and "384".
        File configIni = getConfigIniFile();
        iniConfig = new IniConfig(configIni);
        if (configIni.exists())
        {
            iniConfig.load();
        }
        else if ((configIni = getConfigIniFile()).exists())
        {
        	IniConfig oldIniConfig = new IniConfig(configIni);
        	oldIniConfig.load();
        	iniConfig.setLowerLimit(oldIniConfig.getLowerLimit());
        	iniConfig.setUpperLimit(oldIniConfig.getUpperLimit());
        }
        else
        {
        	iniConfig.setLowerLimit("32");
        	iniConfig.setUpperLimit("384");
        }
       
        File iniFile = getIniFile();
		// The field is then replaced by the config.ini in the canonical base directory. This
		// instance, loaded from that file or given the same default limits, is the one kept.
		iniConfig = new IniConfig(iniFile);
        if(iniFile.exists())
        {
        	iniConfig.load();
        }
        else
        {
        	iniConfig.setLowerLimit("32");
        	iniConfig.setUpperLimit("384");
        }

        // Runs last, so the global settings come from config.sys as loaded or as just built from
        // custom.xml.
        GlobalSettings.apply(configSettings.getGlobalSetting());
    }
    
    /**
     * A user.home of /home/user gives /home/user/.obm.
     */
    public static final String getDefaultHome()
    {
        return System.getProperty("user.home") + File.separator + ".obm";
    }

    public static final Resources getResources()
    {
        return resources;
    }

    /**
     * Returns the base directory.
     * 
     * @return A File object.
     */
    public final File getBaseDir()
    {
        return new File(baseDir);
    }

    /**
     * Returns the user's home directory.
     * 
     * @return A File object.
     */
    public final File getUserDir()
    {
        return new File(userDir);
    }

    /**
     * Returns the config.sys file.
     * 
     * @return A File object.
     */
    private final File getConfigSysFile()
    {
        File userDir = new File(this.userDir);
        File configDir = new File(userDir, "config");
        return new File(configDir, "config.sys");
    }

    /**
     * Returns the profile file.
     * 
     * @return A File object.
     */
    public final File getProfileFile()
    {
        File userDir = new File(this.userDir);
        File configDir = new File(userDir, "config");
        return new File(configDir, "Profile.sys");
    }
    
    /**
     * Returns the BsList.ini file.
     * 
     * @return A File object.
     */
    public final File getBsListFile()
    {
        File userDir = new File(this.userDir);
        File configDir = new File(userDir, "config");
        return new File(configDir, "BsList.ini");
    }

    public final File getLogDir()
    {
        return new File(getUserDir(), "log");
    }

    public final ConfigSettings getConfigSettings()
    {
        return this.configSettings;
    }

    public final ProfileData getProfileData()
    {
        return this.profileData;
    }

    /**
     * Sets the profile data.
     * 
     * @param profileData A ProfileData object.
     */
    public final void setProfileData(ProfileData profileData)
    {
        this.profileData = profileData;
    }

    /**
     * Unlike the other config files, this one sits directly in the base directory; resolving the
     * canonical path may throw IOException.
     */
    private final File getIniFile() throws IOException
    {
        String baseDir = getBaseDir().getCanonicalPath();
        return new File(baseDir, "config.ini");
    }
    /**
     * Returns the config.ini file.
     * 
     * @return A File object.
     */
    private final File getConfigIniFile()
    {
        File userDir = new File(this.userDir);
        File configDir = new File(userDir, "config");
        return new File(configDir, "config.ini");
    }
    
    private String baseDir;

    private String userDir;

    private ConfigSettings configSettings;

	private IniConfig iniConfig;
	
    private CustomConfig customConfig;

    private ProfileData profileData;
}
