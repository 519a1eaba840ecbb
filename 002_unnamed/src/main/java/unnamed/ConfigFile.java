/*
 * Keeps string properties in memory and reads or writes them as a binary file of length-prefixed,
 * XOR-masked "name=value" entries. load() replaces the map with the file's entries, setProperty,
 * getProperty and removeProperty edit the map, and save() rewrites the whole file from the map. A
 * File must be given through the second constructor before load or save. Masking and unmasking are
 * the same XOR pass, so writeEntry and readEntry stay symmetric.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ConfigFile
{
	private File file;
	/**
	 * Keys and values are Strings; setProperty with a null value removes the key instead of
	 * storing null.
	 */
	private HashMap properties = new HashMap(64);

	public ConfigFile()
	{

	}//

	public ConfigFile(File f)
	{
		file = f;
	}//

	public final void load() throws IOException, ConfigException
	{
		readFile();
	}//

	public void save() throws IOException
	{
		writeFile();
	}//

	public final void setProperty(String prop, String value)
	{
		if (null == value)
		{
			removeProperty(prop);
		}
		else
		{
			properties.put(prop, value);
		}
	}//

	public final String getProperty(String prop)
	{
		return (String) properties.get(prop);
	}//

	public final Set getEntries()
	{
		return properties.entrySet();
	}//

	public final Object removeProperty(String prop)
	{
		return (String) properties.remove(prop);
	}//

	private final void readFile() throws IOException, ConfigException
	{
		if (!file.exists())
		{
			throw new IOException("File \"" + file.getName() + "\" does not exist.");
		}

		// Clearing first means load replaces rather than merges: keys absent from the file
		// disappear.
		properties.clear();
		InputStream is = new FileInputStream(file);

		int iLen;
		// Each entry is one length byte followed by that many masked UTF-8 bytes of "name=value".
		// A length byte of 0 is followed by a 4-byte big-endian length for longer entries.
		while ((iLen = is.read()) != -1)
		{
			if (0 == iLen)
			{
				iLen = readLongLength(is);
			}
			readEntry(iLen, is);
		}

		is.close();
	}//

	private final int readLongLength(InputStream is) throws IOException, ConfigException
	{
		int length = 0;
		for (int i = 0; i < 4; i++)
		{
			int b = is.read();
			if (-1 == b)
			{
				throw new ConfigException("[ConfigFile.readAttrib] Fail to read entry length from configuration file.");
			}
			// Big-endian assembly: bytes 0, 0, 1, 44 give (1 << 8) | 44 = 300.
			length = (length << 8) | b;
		}
		return length;
	}//

	private final void readEntry(int length, InputStream is) throws IOException, ConfigException
	{
		byte[] bytes = new byte[length];
		// A single read must return exactly length bytes, else ConfigException is thrown.
		int res = is.read(bytes);
		if (-1 == res || res != length)
		{
			throw new ConfigException("[ConfigFile.readAttrib] Fail to read " + Integer.toString(length) + " bytes from configuration file.");
		}

		// Read ok
		String data = new String(unmaskBytes(bytes), "UTF8");
		// Splits at the first '=', so values may contain '='; e.g. "a=b=c" gives key "a" and value
		// "b=c".
		int i = data.indexOf("=");
		if (-1 == i)
		{
			throw new ConfigException("[ConfigFile.readAttrib] Character '=' not found ");
		}

		String str = data.substring(0, i);
		String val = data.substring(i + 1);

		putEntry(str, val);
	}//

	private final void putEntry(String key, String value) throws ConfigException
	{
		if (null == key)
		{
			throw new ConfigException("[ConfigFile.readAttrib] Attribute is null.");
		}

		properties.put(key, value);
	}//

	private final void ensureParentDirectory(File f)
	{
		File parent = f.getParentFile();
		if (parent != null)
		{
			if (!parent.exists())
			{
				// Creates missing parent folders so save works on a fresh path.
				parent.mkdirs();
			}
		}
	}//

	private final void writeFile() throws IOException
	{
		ensureParentDirectory(file);
		FileOutputStream os = new FileOutputStream(file);

		try
		{
			for (Iterator i = properties.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				writeEntry((String) entry.getKey(), (String) entry.getValue(), os);
			}
		}
		finally
		{
			os.close();
		}
	}//

	private final void writeEntry(String attName, String attValue, OutputStream os) throws IOException
	{
		// Name and value are joined with '=' before masking, so a name containing '=' reads back
		// split at its first '='.
		byte[] encoded = xorMask((attName + "=" + attValue).getBytes("UTF8"));

		// Entries longer than 255 bytes get a 0 marker and a 4-byte big-endian length; the final
		// write(int) keeps only the low 8 bits of the length.
		if (encoded.length > 255)
		{
			os.write(0);
			os.write(encoded.length >>> 24);
			os.write(encoded.length >>> 16);
			os.write(encoded.length >>> 8);
		}
		os.write(encoded.length);
		os.write(encoded);
	}//

	private final byte[] xorMask(byte[] data)
	{
		// The key byte starts at a fixed value and drops by 3 for each byte; applying the pass
		// twice restores the input, which unmaskBytes relies on. The array is changed in place and
		// returned.
		int currentByteKey = 0xE9;

		for (int i = 0; i < data.length; i++)
		{
			int currentByteKey2 = currentByteKey;
			currentByteKey2 ^= data[i];
			data[i] = (byte) currentByteKey2;
			currentByteKey -= 3;
		}

		return data;
	}//

	private final byte[] unmaskBytes(byte[] data)
	{
		return xorMask(data);
	}//

	public final File getFile()
	{
		return file;
	}
}
