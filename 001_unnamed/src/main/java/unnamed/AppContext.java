/*
 * Builds the runtime context from an install directory and a data directory. custom.xml in the
 * install directory is read first, because the config.sys fallback copies protocol, host, port and
 * language out of it. config.sys under the data directory's config folder is loaded when it exists
 * and otherwise filled in from those custom values; memory options then come from config.ini, and
 * the saved language goes to LanguageBundle last. File locations are rebuilt from the stored path
 * strings on each call, and the session profile stays null until setSession. The many one-line
 * accessors below are aliases that return these same few objects.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Encapsulates application context data.
 */
public class AppContext
{
   /**
    * Copied from AppConfig.DEBUG once, when this class is initialized.
    */
   public static final boolean DEBUG = AppConfig.DEBUG;

   /**
    * One bundle shared by every caller. getResources and all the alias getters further down return
    * this same instance, and the field is not final, so assigning it changes what all of them
    * return.
    */
   public static ObcRes resources = new ObcRes("ObmcoreRes");
   
   public static final ObcRes getResources()
   {
      return resources;
   }
   
   /**
    * Derived from the user.home system property, e.g. a home of /home/u gives /home/u/.obm.
    */
   public static final String getDefaultDataDir()
   {
      return System.getProperty("user.home") + File.separator + ".obm";
   }
   
   /**
    * Kept as the string passed in; getInstallDir wraps it in a new File on every call.
    */
   private String installDir;
   private String dataDir;
   private PropertyConfigFile serverConfig;
   private VmOptionsFile iniConfig;
   private BsetRestrictions customConfig;
   /**
    * Null until setSession is called; the constructor never sets it.
    */
   private Profile2 session;
   
   /**
    * Makes the install path absolute but uses the default per-user data directory.
    */
   public AppContext(String installDir)
      throws IOException, ParserConfigurationException,
      SAXException, ConfigException
   {
      this(new File(installDir).getAbsolutePath(), getDefaultDataDir());
   }
   
   /**
    * Paths are stored as given here, without being made absolute. The order of steps matters:
    * customConfig has to exist before config.sys is handled, and the language is applied only
    * after serverConfig is filled.
    */
   public AppContext(String installDir, String dataDir)
      throws IOException, ParserConfigurationException,
      SAXException, ConfigException
   {
      this.installDir = installDir;
      this.dataDir = dataDir;

      // check for a custom config setting
      File customSettings = new File(new File(installDir), "custom.xml");
      // Created even when custom.xml is missing, so getCustomConfig never returns null after
      // construction; settings are read only if the file exists.
      customConfig = new BsetRestrictions(customSettings);
      if(customSettings.exists())
         customConfig.loadSettings();
      
      File configSysFile = getConfigSysFile();

      // load the config.sys settings file
      serverConfig = new PropertyConfigFile(configSysFile);
      // A missing config.sys is not written here; the values set below stay in memory on the new
      // object.
      if (configSysFile.exists())
      {
         serverConfig.load();
      }
      else
      {
         // Needs a non-null protocol from custom.xml, since toLowerCase on null throws
         // NullPointerException.
         String prot = customConfig.getProtocol().toLowerCase();
         String host = customConfig.getHost();
         // The port is appended to the host only in the remaining case. http with 80 or https with
         // 443 stores just the host, as does a null or empty host, while http with 8080 and host
         // srv stores srv:8080.
         String port = customConfig.getPort();
         
         serverConfig.setProtocol(prot);
         
         // if standard port is set, don't display port
         if("http".equals(prot) && "80".equals(port))
            serverConfig.setHost(host);
         else if("https".equals(prot) && "443".equals(port))
            serverConfig.setHost(host);
         else if(host == null || host.equals(""))
            serverConfig.setHost(host);
         else
            serverConfig.setHost(host + ":" + port);
         
         // The language stored here is what the constructor hands to LanguageBundle at the end.
         String lang = customConfig.getLanguage();
         serverConfig.setLanguage(lang);
         
         // Set only on this fallback path, never when config.sys was loaded from disk.
         serverConfig.setValue("SET_VERSION_52_SCHEDULE_TAG", "Y");
      }
      
      // load the defaults for the memory settings
      File configIniFile = getConfigIniFile();
      iniConfig = new VmOptionsFile(configIniFile);
      if(!configIniFile.exists())
      {
         File configSysIni = getConfigIniFile();
         if(configSysIni.exists()) 
         {
            VmOptionsFile obmini = new VmOptionsFile(configSysIni);
            obmini.load();
            
            iniConfig.setXms(obmini.getXms());
            iniConfig.setXmx(obmini.getXmx());
         }
         else
         {
            iniConfig.setXms("32");
            iniConfig.setXmx("384");
         }
      }
      else
         iniConfig.load();
       
      
      // getRootConfigIniFile uses the canonical install path, which is why the constructor
      // declares IOException.
      File rootConfigIniFile = getRootConfigIniFile();
      
      // The field ends up holding this object, read from config.ini in the install directory; when
      // that file is missing, Xms and Xmx become 32 and 384.
      iniConfig = new VmOptionsFile(rootConfigIniFile);
      if (rootConfigIniFile.exists())
         iniConfig.load();
      else
      {
         iniConfig.setXms("32");
         iniConfig.setXmx("384");
      }
 
      // set the translator to the saved language      
      String language = serverConfig.getLanguage();
      // Runs after both config.sys branches, so the language is either the saved one or the one
      // copied from custom.xml.
      LanguageBundle.setLanguage(language);
   }
   
   public final File getInstallDir()
   {
      return new File(installDir);
   }
   
   public final File getDataDir()
   {
      return new File(dataDir);
   }
   
   /**
    * Rebuilt from dataDir each time, e.g. a data dir of /home/u/.obm gives
    * /home/u/.obm/config/config.sys.
    */
   private final File getConfigSysFile()
   {
      File data = new File(dataDir);
      File config = new File(data, "config");
      return new File(config, "config.sys");
   }
   
   private final File getConfigIniFile()
   {
      File data = new File(dataDir);
      File config = new File(data, "config");
      return new File(config, "config.ini");
   }
   
   /**
    * getCanonicalPath resolves relative parts and links and can throw IOException, which the
    * constructor passes on.
    */
   private final File getRootConfigIniFile() throws IOException
   {
      String installLocation = getInstallDir().getCanonicalPath();
      return new File(installLocation, "config.ini");
   }
   
   /**
    * Same config folder as config.sys; only the file name differs.
    */
   public final File getProfileSysFile()
   {
      File data = new File(dataDir);
      File config = new File(data, "config");
      return new File(config, "Profile.sys");
   }

   public final File getBsListFile()
   {
      File data = new File(dataDir);
      File config = new File(data, "config");
      return new File(config, "BsList.ini");
   }
   
   /**
    * The log folder sits directly under the data directory, not under config.
    */
   public final File getLogDir()
   {
      return new File(getDataDir(), "log");
   }
   
   public final PropertyConfigFile getServerConfig()
   {
      return serverConfig;
   }

   /**
    * Returns the same object as getServerConfig.
    */
   public final PropertyConfigFile getAccessInfo()
   {
      return serverConfig;
   }
   
   /**
    * Returns null before setSession has been called.
    */
   public final Profile2 getSession()
   {
      return session;
   }

   public final BsetRestrictions getCustomConfig()
   {
      return customConfig;
   }
   
   public final void setSession(Profile2 session)
   {
      this.session = session;
   }

   // The names callers give the parts above.

   public static final boolean isWindows = AppConfig.isWindows;
   // Windows paths compare without regard to case and start with a drive letter.
   public static final boolean caseInsensitivePaths = AppConfig.isWindows;
   /**
    * Each of these flags is the same AppConfig.isWindows value under another name.
    */
   public static final boolean ignoreCase = AppConfig.isWindows;
   public static final boolean lowerCasePaths = AppConfig.isWindows;
   public static final boolean windowsDrives = AppConfig.isWindows;

   /**
    * Each of these returns the shared static resources bundle.
    */
   public static final ObcRes getObcRes() { return resources; }
   public static final ObcRes getObcResources() { return resources; }
   public static final ObcRes getRes() { return resources; }
   public static final ObcRes getMessages() { return resources; }
   public static final ObcRes getLanguageBundle() { return resources; }
   public static final ObcRes getDefault() { return resources; }
   public static final ObcRes Ax() { return resources; }

   public static final String getDefaultUserConfigHome() { return getDefaultDataDir(); }

   /**
    * Returns this instance itself.
    */
   public final AppContext getAppContext() { return this; }

   // The install directory (APPLICATION_HOME).
   public final File getHomeDir() { return getInstallDir(); }
   public final File getBaseDir() { return getInstallDir(); }
   public final File getApplicationDir() { return getInstallDir(); }
   public final File getApplicationHome() { return getInstallDir(); }
   public final File getDataDirectory() { return getInstallDir(); }

   // The data directory (SETTING_HOME), which holds config/, ipc/, log/ and tmp/.
   public final File getUserHome() { return getDataDir(); }
   public final File getRootDir() { return getDataDir(); }
   public final File getWorkDir() { return getDataDir(); }
   public final File getWorkingDir() { return getDataDir(); }
   public final File getProfileDir() { return getDataDir(); }
   public final File getAppDir() { return getDataDir(); }
   public final File getHomePath() { return getDataDir(); }
   /**
    * Returns the data directory as the raw string the constructor received, not as a File.
    */
   public final String getHomeName() { return dataDir; }
   /**
    * tmp and copy are folders directly under the data directory.
    */
   public final File getTempDir() { return new File(getDataDir(), "tmp"); }
   public final File getCopyDir() { return new File(getDataDir(), "copy"); }

   /**
    * Same file locations as getProfileSysFile and getBsListFile.
    */
   public final File getProfileFile() { return getProfileSysFile(); }
   public final File getBackupSetFile() { return getBsListFile(); }
   public final File getBackupSetListFile() { return getBsListFile(); }

   // config.sys
   public final PropertyConfigFile getConfigFile() { return serverConfig; }
   /**
    * Each of these returns the config.sys object built in the constructor.
    */
   public final PropertyConfigFile getConfig() { return serverConfig; }
   public final PropertyConfigFile getPropertyConfig() { return serverConfig; }
   public final PropertyConfigFile getSettings() { return serverConfig; }
   public final PropertyConfigFile getUserSettings() { return serverConfig; }
   public final PropertyConfigFile getConfigSettings() { return serverConfig; }
   public final PropertyConfigFile getArchiveLogState() { return serverConfig; }
   public final PropertyConfigFile getAccount() { return serverConfig; }
   public final PropertyConfigFile getBackupSetInfoManager() { return serverConfig; }
   public final PropertyConfigFile Ex() { return serverConfig; }

   // custom.xml
   public final BsetRestrictions getRestrictions() { return customConfig; }
   public final BsetRestrictions getAccountSettings() { return customConfig; }

   // The user's profile (Profile.sys), with the backup sets.
   public final Profile2 getProfile() { return session; }
   /**
    * Each of these returns the session profile, which is null until setSession or setProfile runs.
    */
   public final Profile2 getUserProfile() { return session; }
   public final Profile2 getBackupSetManager() { return session; }
   public final Profile2 getBackupSetList() { return session; }
   public final Profile2 getLicenseInfo() { return session; }
   public final void setProfile(Profile2 profile) { setSession(profile); }
   /**
    * Dereferences session, so it throws NullPointerException if no profile has been set yet.
    */
   public final ArrayList getBackupRecords() { return session.getBackupSets(); }

   /**
    * This machine's name and address as AppConfig finds them.
    */
   public final InetAddress getHostInfo()
   {
      // Pairs the host name AppConfig reports with the raw bytes of its reported address, resolved
      // through getByName. If resolution fails or the byte length is invalid, the
      // UnknownHostException leads to the loopback address.
      try
      {
         return InetAddress.getByAddress(AppConfig.getLocalHostName(),
            InetAddress.getByName(AppConfig.getLocalHostAddress()).getAddress());
      }
      catch (UnknownHostException e)
      {
         return InetAddress.getLoopbackAddress();
      }
   }
}
