package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Holds the desktop program's session (the context of the user it runs for) and its main window,
 * and the brand: the title, the logo, the About picture and the product's version.
 */
public class BrandResources
{
	/**
	 * Stays null until another class sets it; getInstance returns it as it is.
	 */
	public static MainFrame instance = null;

	public static final String productId = VersionInfo.fullVersion;

	private static final String title = "Sample Vault Console";

	/**
	 * If an image is missing from the class path, getResource gives null and this class fails to
	 * load.
	 */
	public static final ImageIcon restoreIcon = new ImageIcon(BrandResources.class.getResource("/image/ctrlRestore.gif"));

	private static final ImageIcon logo = new ImageIcon(BrandResources.class.getResource("/image/ctrlBackup.gif"));

	private static final ImageIcon aboutIcon = new ImageIcon(BrandResources.class.getResource("/image/cmdAbout.gif"));

	/**
	 * Null until setSession is called.
	 */
	private static AppContext session = null;

	public static final MainFrame getInstance()
	{
		return instance;
	}

	public static final AppContext getSession()
	{
		return session;
	}

	public static final void setSession(AppContext context)
	{
		session = context;
	}

	public static final String getTitle()
	{
		return title;
	}

	/**
	 * The title, followed by the version when withVersion is set (the main window's title).
	 */
	public static final String getTitle(boolean withVersion)
	{
		// The title, one space, then productId; with withVersion off, the plain title.
		return withVersion ? title + " " + productId : title;
	}

	/**
	 * The logo of the windows; one picture serves every size.
	 */
	public static final Image getLogo(boolean large)
	{
		// large is ignored; both sizes get the same image.
		return logo.getImage();
	}

	public static final ImageIcon getAboutIcon()
	{
		return aboutIcon;
	}
}
