/*
 * Keeps string key/value pairs in memory and stores them in a file as length-prefixed records.
 * Each record is UTF-8 "key=value" text masked byte by byte with a running XOR. load replaces the
 * in-memory map with the file's records, and save rewrites the whole file from the map after
 * creating parent directories.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

/**
 * Configuration file.
 */
public class ConfigFile {

	private File file;

	private HashMap entries = new HashMap( 64 );

	public ConfigFile() {

	}

	public ConfigFile( File f ) {
		file = f;
	}

	public final void load() throws IOException, ConfigException {
		loadFile();
	}

	public void save() throws IOException {
		writeFile();
	}

	public final void setValue( String key, String value ) {
		// A null value deletes the key rather than being stored.
		if ( value == null ) {
			removeValue( key );
			return;
		}
		entries.put( key, value );
	}

	public final String getValue( String key ) {
		return ( String ) entries.get( key );
	}

	public final Set entrySet() {
		return entries.entrySet();
	}

	public final Object removeValue( String key ) {
		return ( String ) entries.remove( key );
	}

	private final void loadFile() throws IOException, ConfigException {
		if ( !file.exists() )
			throw new IOException( "File \"" + file.getName() + "\" does not exist." );

		// Old entries are dropped before reading, so a load that fails part way leaves only the
		// records read so far.
		entries.clear();

		FileInputStream is = new FileInputStream( file );
		try {
			int length = -1;
			while ( ( length = is.read() ) != -1 ) {
				readEntry( length, is );
			}
		} finally {
			is.close();
		}
	}

	private final void readEntry( int length, InputStream is ) throws IOException, ConfigException {
		if ( length == 0 ) {
			// No entry is empty: a zero length byte is followed by the 4-byte length of a long entry.
			length = new DataInputStream( is ).readInt();
		}
		byte[] bytes = new byte[length];
		int read = is.read( bytes );
		// A short read of the record body raises ConfigException instead of yielding a partial
		// entry.
		if ( read == -1 || read != length ) {
			throw new ConfigException( "[ConfigFile.readAttrib] "
					+ "Fail to read " + Integer.toString( length ) + " bytes from configuration file." );
		}
		String entry = new String( decodeBytes( bytes ), "UTF8" );
		// Only the first '=' splits the record, so values may themselves contain '='.
		int separator = entry.indexOf( "=" );
		if ( separator == -1 ) {
			throw new ConfigException( "[ConfigFile.readAttrib] " + "Character '='" + " not found " );
		}
		String key = entry.substring( 0, separator );
		String content = entry.substring( separator + 1 );

		putEntry( key, content );
	}

	private final void putEntry( String key, String value ) throws ConfigException {
		if ( key == null ) {
			throw new ConfigException( "[ConfigFile.readAttrib] Attribute is null." );
		}

		entries.put( key, value );
	}

	private final void ensureParentDir( File f ) {
		File parentFile = f.getParentFile();
		if ( parentFile != null && !parentFile.exists() ) {
			parentFile.mkdirs();
		}
	}

	private final void writeFile() throws IOException {
		ensureParentDir( file );
		FileOutputStream os = new FileOutputStream( file );
		try {
			Map.Entry entry;
			Iterator iterator = entries.entrySet().iterator();
			while ( iterator.hasNext() ) {
				entry = ( Map.Entry ) iterator.next();
				writeEntry( ( String ) entry.getKey(), ( String ) entry.getValue(), os );
			}
		} finally {
			os.close();
		}
	}

	private final void writeEntry( String key, String value, OutputStream os ) throws IOException {
		String text = key + "=" + value;

		byte[] bytes = text.getBytes( "UTF8" );
		bytes = applyXorMask( bytes );

		// Lengths up to 255 fit the single length byte. A 300-byte record is written as 0, then
		// 300 as a 4-byte big-endian int, which readEntry reads back with readInt.
		if ( bytes.length > 255 ) {
			// One byte holds no longer length: a zero byte, then the length in 4 bytes.
			os.write( 0 );
			new DataOutputStream( os ).writeInt( bytes.length );
		} else
		os.write( bytes.length );
		os.write( bytes );
	}

	private final byte[] applyXorMask( byte[] bytes ) {
		// Each byte is XORed with a key that starts at 233 and drops by 3 per position: 233, 230,
		// 227 and so on. Only the low 8 bits count after the cast, so the key still works once it
		// goes negative.
		int offset = 233;
		for ( int i = 0; i < bytes.length; i++ ) {
			// The array is changed in place and then returned.
			bytes[i] = ( byte ) ( offset ^ bytes[i] );
			offset -= 3;
		}

		return bytes;
	}

	// The XOR mask is symmetric, so decoding applies it again.
	private final byte[] decodeBytes( byte[] bytes ) {
		return applyXorMask( bytes );
	}

	public final File getFile() {
		return file;
	}
}
