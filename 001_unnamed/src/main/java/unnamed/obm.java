/*
 * Starts the program: checks the arguments, builds the AppContext from the application and user
 * config homes, and sets the fonts and, on Windows, the Windows look and feel. It then opens
 * BackupLauncher when the config file has a login id, and ItemOwner otherwise.
 */
package unnamed;

import java.io.File;

public class obm {
	public static final void main(String args[]) {
		if (1 > args.length || args.length > 3) {
			System.err.println("Usage: java obm [--debug] APPLICATION_HOME [USER_CONFIG_HOME]");
			System.exit(-1);
		}

		int index = 0;

		// With --debug first, debug logging turns on and the remaining arguments shift by one:
		// "--debug /opt/app" gives home /opt/app and the default user config home.
		if (obm.DEBUG_OPTION.equals(args[index])) {
			Logger.debug = true;
			index++;
		}

		// Catches "--debug" given alone, which passes the count check above.
		if (args.length <= index) {
			System.err.println("Usage: java obm [--debug] APPLICATION_HOME [USER_CONFIG_HOME]");
			System.exit(-1);
		}

		String applicationHome = args[index++];
		File appDir = new File(applicationHome);
		if (!appDir.isDirectory()) {
			System.err.println("APPLICATION_HOME Directory ''" + appDir.getAbsolutePath() + "'' does not exist.");
			System.err.println("Usage: java obm [--debug] APPLICATION_HOME [USER_CONFIG_HOME]");
			System.exit(-1);
		}

		String userConfigHome;
		if (args.length <= index) {
			userConfigHome = AppContext.getDefaultUserConfigHome();
		} else {
			userConfigHome = args[index];
		}

		AppContext profile = null;

		try {
			profile = new AppContext(applicationHome, userConfigHome);

			BrandResources.setSession(profile);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		if (profile == null) {
			System.err.println("Cannot create Profile.");
			System.exit(-1);
		}

		LookAndFeelSetup.setupUIFonts();
		if (AppContext.isWindows) {
			try {
				javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e) {
				System.out.println("Can't change Look&Feel: " + e.getMessage());
			}
		}

		String _id = profile.getConfigFile().getId();
		// A missing or empty id opens the ItemOwner window instead.
		if (_id != null && !"".equals(_id)) {
			BackupLauncher.launch();
		} else {
			ItemOwner.open();
		}
	}

	private static final String DEBUG_OPTION = "--" + "debug";
}
