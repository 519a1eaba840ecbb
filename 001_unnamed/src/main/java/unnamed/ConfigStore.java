package unnamed;

import java.io.File;

public abstract class ConfigStore implements RpsProtocol
{
	public abstract TaskController getConfig() throws XmlStoreException;
	public abstract XmlFileStore getState() throws XmlStoreException;
	public abstract void setConfig(TaskController ts);
	public abstract void load(AbstractSettings parent, RpsLogger logger);
	public abstract FileManager getKeyStore();

	/**
	 * The factory always returns an RpsSessionManager, so callers depend only on this abstract
	 * type.
	 */
	public static final ConfigStore create(File rpsHome, FileManager keyFileCache, RpsLogger logger)
	{
		return new RpsSessionManager(rpsHome, keyFileCache, logger);
	}

	/**
	 * The scans' name for the key store: the file manager whose journal they turn off.
	 */
	public final FileManager getFileManager()
	{
		return getKeyStore();
	}
}
