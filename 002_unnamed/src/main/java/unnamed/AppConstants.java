/*
 * Holds process-wide constants: the operating system name, version strings, per-module directory
 * paths under one base directory, relative log and config file paths, fixed Windows browser
 * executable paths and the line separator. All are static and set at class initialization, so
 * every path built from majorVersion is fixed once the class loads.
 */
package unnamed;

import java.io.File;

public class AppConstants
{
	public static final String osName = System.getProperty("os.name");
	public static final String osNameRaw = System.getProperty("os.name");
	public static String majorVersion = "5.2";
	public static String minorVersion = "5.0";
	public static String version = majorVersion + "." + minorVersion;

	/**
	 * Each module directory is "/obs/obm" plus majorVersion plus a module name, e.g.
	 * "/obs/obm5.2/file/".
	 */
	public static final String baseDir = "/obs/obm" + majorVersion + "/";
	public static final String fileDir = "/obs/obm" + majorVersion + "/file/";
	public static final String mssqlDir = "/obs/obm" + majorVersion + "/mssql/";
	public static final String msexchangeDir = "/obs/obm" + majorVersion + "/msexchange/";
	public static final String oracleDir = "/obs/obm" + majorVersion + "/oracledb/";
	public static final String notesDir = "/obs/obm" + majorVersion + "/notes/";
	public static final String dominoDir = "/obs/obm" + majorVersion + "/domino/";

	public static final String mysqlDir = "/obs/obm" + majorVersion + "/mysql/";
	public static final String systemStateDir = "/obs/obm" + majorVersion + "/systemstate/";

	public static final String msExchangeMailDir = "/obs/obm" + majorVersion + "/msexchangemail/";

	public static final String mapiMailDir = "/obs/obm" + majorVersion + "/mapimail/";
	public static final String commercialDir = "/obs/obm" + majorVersion + "/commerical/";

	/**
	 * Relative paths joined with the platform separator, so they resolve against the process
	 * working directory.
	 */
	public static final String activityLogFile = "log" + File.separator + "activity.log";
	public static final String errorLogFile = "log" + File.separator + "error.log";
	public static final String configFile = "config" + File.separator + "config.sys";
	public static final String timetableFile = "config" + File.separator + "timetable.sys";

	public static final String[] browserPaths = {"C:\\Program Files\\Plus!\\Microsoft Internet\\Iexplore.exe", "C:\\Program Files\\Internet Explorer\\Iexplore.exe", "C:\\Program Files\\Netscape\\Communicator\\Program\\netscape.exe"};

	public static final String lineSeparator = System.getProperty("line.separator");

}
