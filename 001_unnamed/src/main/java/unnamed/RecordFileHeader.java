package unnamed;

import java.io.EOFException;

/**
 * A 16 byte header at the beginning of the file: an 8 byte data start offset
 * followed by two 4 byte markers.
 */
class RecordFileHeader {

	private final RecordFile file;

	/**
	 * Construct a RecordFileHeader. With <code>isReadOnly</code> set the header
	 * is read from the existing file, otherwise the file is recreated with a
	 * fresh header.
	 */
	public RecordFileHeader(RecordFile rf, boolean isReadOnly) throws EOFException {
		this.file = rf;
		if (isReadOnly) {
			RecordFile.setRaf(file, new BufferedRandomAccessFile(RecordFile.getFile(file), "rw", RecordFile.getBufferSize(file)));
			readHeader();
		} else {
			// The existing file is removed first so that the new header starts a file with no old
			// records in it.
			RecordFile.getFile(file).delete();
			RecordFile.setRaf(file, new BufferedRandomAccessFile(RecordFile.getFile(file), "rw", RecordFile.getBufferSize(file)));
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
		RecordFile.getRaf(file).seek(0);
		// Only the data start offset is rewritten; the two markers after it are left as they are.
		RecordFile.getRaf(file).writeLong(RecordFile.getDataStart(file));
	}

	/**
	 * Read the header data from the file
	 */
	private final void readHeader() throws EOFException {
		// LOG_DATA_BEGIN
		RecordFile.getRaf(file).seek(0);
		// The offset is read as 8 bytes from position 0; a file shorter than that ends in an
		// EOFException.
		RecordFile.setDataStart(file, RecordFile.getRaf(file).readLong());
	}

	/**
	 * Write the initial header data to the file, when the RecordFile is first created.
	 */
	private final void initHeader() {
		
		// LOG_DATA_BEGIN
		RecordFile.getRaf(file).seek(0);
		// The data start is 16 because the header takes 8 bytes for the offset plus 4 and 4 for
		// the two markers.
		RecordFile.setDataStart(file, 16L);
		RecordFile.getRaf(file).writeLong(RecordFile.getDataStart(file));
		
		// two zero markers
		RecordFile.getRaf(file).writeInt(0);
		RecordFile.getRaf(file).writeInt(0);
	}
}
