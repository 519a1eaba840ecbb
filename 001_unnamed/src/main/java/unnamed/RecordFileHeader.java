package unnamed;

import java.io.EOFException;

/**
 * A 16 byte header at the beginning of the file: an 8 byte data start offset
 * followed by two 4 byte markers.
 */
class RecordFileHeader {

	private final DataFile file;

	/**
	 * Construct a RecordFileHeader. With <code>isReadOnly</code> set the header
	 * is read from the existing file, otherwise the file is recreated with a
	 * fresh header.
	 */
	public RecordFileHeader(DataFile rf, boolean isReadOnly) throws EOFException {
		this.file = rf;
		if (isReadOnly) {
			DataFile.setRandomAccessFile(file, new BufferedRandomAccessFile(DataFile.getFile(file), "rw", DataFile.getRowLength(file)));
			readHeader();
		} else {
			// The existing file is removed first so that the new header starts a file with no old
			// records in it.
			DataFile.getFile(file).delete();
			DataFile.setRandomAccessFile(file, new BufferedRandomAccessFile(DataFile.getFile(file), "rw", DataFile.getRowLength(file)));
			initHeader();
		}
	}

	public final void flush() {
		this.writeHeader();
	}

	/**
	 * Write the header data to the file. 
	 */
	private final void writeHeader() {
		// LOG_DATA_BEGIN
		DataFile.getRandomAccessFile(file).seek(0);
		// Only the data start offset is rewritten; the two markers after it are left as they are.
		DataFile.getRandomAccessFile(file).writeLong(DataFile.getEndOffset(file));
	}

	/**
	 * Read the header data from the file
	 */
	private final void readHeader() throws EOFException {
		// LOG_DATA_BEGIN
		DataFile.getRandomAccessFile(file).seek(0);
		// The offset is read as 8 bytes from position 0; a file shorter than that ends in an
		// EOFException.
		DataFile.setEndOffset(file, DataFile.getRandomAccessFile(file).readLong());
	}

	/**
	 * Write the initial header data to the file, when the RecordFile is first created.
	 */
	private final void initHeader() {
		
		// LOG_DATA_BEGIN
		DataFile.getRandomAccessFile(file).seek(0);
		// The data start is 16 because the header takes 8 bytes for the offset plus 4 and 4 for
		// the two markers.
		DataFile.setEndOffset(file, 16L);
		DataFile.getRandomAccessFile(file).writeLong(DataFile.getEndOffset(file));
		
		// two zero markers
		DataFile.getRandomAccessFile(file).writeInt(0);
		DataFile.getRandomAccessFile(file).writeInt(0);
	}
}
