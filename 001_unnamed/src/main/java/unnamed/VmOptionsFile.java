package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Holds Java virtual machine options read from a file of key=value lines.
 */
public class VmOptionsFile {
	// Backing store for the properties.
	private HashMap properties;

	// VM options configuration file that this object reads.
	public File configFile;

	/**
	 * This constructor leaves properties null, so any property call on such an instance throws a
	 * NullPointerException.
	 */
	public VmOptionsFile() {
	}

	public VmOptionsFile(File configFile) {
		this.configFile = configFile;
		properties = new HashMap();
		// Defaults are set before load, so keys missing from the file keep these values and keys
		// present replace them.
		properties.put("app.system.ui.vm.opt.xms", "32");
		properties.put("app.system.ui.vm.opt.xmx", "384");
	}

	/**
	 * Sets the value of the specified property, or removes it if the value is
	 * <code>null</code>.
	 * 
	 * @param attr
	 *            HashMap.put() attribute
	 * @param value
	 *            HashMap.put() value
	 * @see HashMap.put()
	 */
	public final void setProperty(String attr, String value) {
		// A null value removes the key, so getProperty then returns null instead of the default.
		if (value == null) {
			removeProperty(attr);

			return;
		}

		properties.put(attr, value);
	}

	/**
	 * Returns the value of the specified property.
	 * 
	 * @param attr
	 *            HashMap.put() attribute
	 * @return String
	 * @see HashMap.get()
	 */
	public final String getProperty(String attr) {
		return (String) properties.get(attr);
	}

	/**
	 * Removes the specified property from this object.
	 * 
	 * @param attr
	 *            HashMap.remove() attribute
	 * @return String
	 * @see HashMap.remove()
	 */
	public final Object removeProperty(String attr) {
		// The cast limits values to Strings; every value put by this class is one.
		return (String) properties.remove(attr);
	}

	/**
	 * Loads and parses the configuration file, updating the property set in memory.
	 */
	public final void load() throws IOException {
		readFile();
	}

	// Reads and parses key value pairs from the VM options file.
	private final void readFile() throws IOException {
		// A missing file fails before any property changes.
		if (!configFile.exists())
			throw new IOException("File \"" + configFile.getName() + "\" does not exist.");

		FileInputStream fis = new FileInputStream(configFile); // input stream
		BufferedReader br = new BufferedReader(new InputStreamReader(fis)); // input char array
		String s;
		while ((s = br.readLine()) != null) { // readline
			// Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c"; a line
			// without '=', including a blank one, aborts the whole read.
			int idx = s.indexOf("="); // find index of "="
			// just in case an invalid file is used
			if (idx == -1)
				throw new IOException("[ConfigFile.readAttrib] Character '=' not found ");

			String attr = s.substring(0, idx); // attribute
			String val = s.substring(idx + 1); // attribute value
			try {
				// Only values that parse as an int are kept, so "384" is stored but "384m" or "
				// 384" are skipped and leave the default.
				Integer.parseInt(val);
				putLoadedProperty(attr, val);
			} catch (Exception e) {
				// values that are not integers are skipped
			}
		}
		// On an exception the stream stays open, because close is not in a finally block.
		fis.close(); // close stream
	}

	/**
	 * Puts a loaded property into the property set.
	 * 
	 * @param attr
	 *            HashMap.put() attribute
	 * @param value
	 *            HashMap.put() value
	 * @throws IOException
	 *             thrown if attribute is <code>null</code>
	 * @see HashMap.put()
	 */
	private final void putLoadedProperty(String attr, String value) throws IOException {
		// substring never returns null, so this check does not fail for lines read from the file.
		if (attr == null)
			throw new IOException("[ConfigFile.readAttrib] Attribute is null.");

		properties.put(attr, value);
	}

	/**
	 * Returns the value of Xms.
	 * 
	 * @return String
	 */
	public final String getXms() {
		return getProperty("app.system.ui.vm.opt.xms");
	}

	/**
	 * Returns the value of Xmx.
	 * 
	 * @return String
	 */
	public final String getXmx() {
		return getProperty("app.system.ui.vm.opt.xmx");
	}

	public final void setXms(String value) {
		setProperty("app.system.ui.vm.opt.xms", value);
	}

	public final void setXmx(String value) {
		setProperty("app.system.ui.vm.opt.xmx", value);
	}
}
