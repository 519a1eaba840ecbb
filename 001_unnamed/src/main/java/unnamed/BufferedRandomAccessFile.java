/*
 * Provides DataInput and DataOutput over a RandomAccessFile through one power-of-two buffer that
 * holds a single aligned block of the file. Every typed read or write builds or decodes a
 * big-endian byte array and passes it through readBuffered or write. When a request crosses the
 * end of the block, these flush the block if it is dirty, refill the next aligned block with
 * fillBuffer and recurse for the rest. position and length are logical values that include
 * unflushed writes, so the file on disk only catches up on a block change, sync or close. Checked
 * I/O errors are rethrown unchecked.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class BufferedRandomAccessFile implements DataOutput, DataInput
{
	//###########################################################################
	//#                                                                         #
	//#                                Fields                                   #
	//#                                                                         #
	//###########################################################################

	private File file;

	/**
	 * Receives data only through flushBuffer and fillBuffer, and is closed by close.
	 */
	private RandomAccessFile raf;

	private String mode;

	/**
	 * Its size is fixed at construction as 1 << iBufferBitLength, so its length is always a power
	 * of two.
	 */
	private byte buffer[];

	/**
	 * Number of valid bytes in buffer, counted from bufferStart; it can be less than buffer.length
	 * at the end of the file.
	 */
	private int bufferLength;

	/**
	 * Set by every write into the buffer and cleared by flushBuffer and fillBuffer; only a dirty
	 * buffer is written back.
	 */
	private boolean dirty;

	private boolean closed = false;

	/**
	 * Logical read/write offset; it can move inside the buffer without touching the underlying
	 * file.
	 */
	private long position;

	/**
	 * File offset of buffer[0]; fillBuffer keeps it a multiple of the buffer size.
	 */
	private long bufferStart;

	/**
	 * Logical file length, grown by writes before they are flushed; seek clamps to it and reads
	 * stop at it.
	 */
	private long length;

	/**
	 * Clears the low bits of an offset to give the start of its block, for example ~4095 for a
	 * 4096-byte buffer.
	 */
	private long bufferMask;

	//###########################################################################
	//#                                                                         #
	//#                              Constructors                               #
	//#                                                                         #
	//###########################################################################

	public BufferedRandomAccessFile(File file, String mode)
	{
		// A bit length of 12 gives a 4096-byte buffer.
		this(file, mode, 12);
	}

	public BufferedRandomAccessFile(String name, String mode, int l)
	{
		this(new File(name), mode, l);
	}

	public BufferedRandomAccessFile(File file, String mode, int iBufferBitLength)
	{
		try
		{
			this.file = file;
			this.mode = mode;

			if (iBufferBitLength <= 0)
				throw new IllegalArgumentException(
						"iBufferBitLength must be greater than zero");

			// For example 12 gives i = 4096 and bufferMask = ~4095, so offset 5000 maps to block
			// start 4096.
			int i = 1 << iBufferBitLength;
			bufferMask = ~(i - 1);
			buffer = new byte[i];
			String s = FileUtil.getParentPath(file.getAbsolutePath());
			File dirFile = new File(s);
			// The parent directory is created if missing so that opening in a writing mode does
			// not fail for that reason.
			if (dirFile != null && !dirFile.exists())
			{
				dirFile.mkdirs();
			}
			raf = new RandomAccessFile(file, this.mode);
			dirty = false;
			// position and bufferStart start at -1 so that seek(0L) below cannot return early and
			// must load the first block.
			position = -1L;
			bufferStart = -1L;
			bufferLength = 0;
			length = file.length();
			seek(0L);
		}
		catch (Throwable ex)
		{
			// sneakyThrow rethrows checked exceptions such as FileNotFoundException without the
			// constructor declaring them.
			throw sneakyThrow(ex);
		}
	}

	//###########################################################################
	//#                                                                         #
	//#                          DataInput Methods                              #
	//#                                                                         #
	//###########################################################################

	public final void readFully(byte[] abValue) throws EOFException
	{
		readFully(abValue, 0, abValue.length);
	}

	public final void readFully(byte abValue[], int iOffset, int iLength)
			throws EOFException
	{
		// readBuffered returns -1 at end of file or a short count near it; both are below iLength
		// and raise EOFException.
		if (this.readBuffered(abValue, iOffset, iLength) < iLength)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
	}

	public final int skipBytes(int iBytes)
	{
		long l = position;
		// seek clamps to length, so the return value is the distance actually moved: at position
		// 10 with length 12, skipBytes(5) moves to 12 and returns 2.
		seek(position + iBytes);
		return (int) (position - l);
	}

	public final boolean readBoolean() throws EOFException
	{
		byte[] abByte = new byte[1];
		if (this.readBuffered(abByte, 0, abByte.length) == -1)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		// Only the byte value 1 reads as true; any other value, such as 2, reads as false.
		return (abByte[0] == 1);
	}

	public final byte readByte() throws EOFException
	{
		byte[] abByte = new byte[1];
		if (this.readBuffered(abByte, 0, abByte.length) == -1)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return abByte[0];
	}

	public final int readUnsignedByte() throws EOFException
	{
		byte[] abByte = new byte[1];
		if (this.readBuffered(abByte, 0, abByte.length) == -1)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return abByte[0] & 0xFF;
	}

	public final short readShort() throws EOFException
	{
		byte[] abByte = new byte[2];
		if (this.readBuffered(abByte, 0, abByte.length) < abByte.length)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		// Big-endian: bytes 0x12 0x34 give 0x1234.
		return (short) (((abByte[0] & 0xFF) << 8) | ((abByte[1] & 0xFF) << 0));
	}

	public final int readUnsignedShort() throws EOFException
	{
		byte[] abByte = new byte[2];
		if (this.readBuffered(abByte, 0, abByte.length) < abByte.length)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return (((abByte[0] & 0xFF) << 8) | ((abByte[1] & 0xFF) << 0));
	}

	public final char readChar() throws EOFException
	{
		byte[] abByte = new byte[2];
		if (this.readBuffered(abByte, 0, abByte.length) < abByte.length)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return (char) (((abByte[0] & 0xFF) << 8) | ((abByte[1] & 0xFF) << 0));
	}

	public final int readInt() throws EOFException
	{
		byte[] abValue = new byte[4];
		if (readBuffered(abValue, 0, abValue.length) < 4)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return (((abValue[0] & 255) << 24) | ((abValue[1] & 255) << 16)
				| ((abValue[2] & 255) << 8) | ((abValue[3] & 255) << 0));
	}

	public final long readLong() throws EOFException
	{
		byte abValue[] = new byte[8];
		if (this.readBuffered(abValue, 0, abValue.length) < abValue.length)
			throw new EOFException("[BufferedRandomAccessFile][EOFException] "
					+ file.getAbsolutePath());
		return (((long) (abValue[0] & 255) << 56)
				| ((long) (abValue[1] & 255) << 48) | ((long) (abValue[2] & 255) << 40)
				| ((long) (abValue[3] & 255) << 32) | ((long) (abValue[4] & 255) << 24)
				| ((long) (abValue[5] & 255) << 16) | ((long) (abValue[6] & 255) << 8) | ((long) (abValue[7] & 255) << 0));
	}

	public final float readFloat() throws EOFException
	{
		return Float.intBitsToFloat(readInt());
	}

	public final double readDouble() throws EOFException
	{
		return Double.longBitsToDouble(readLong());
	}

	public final String readLine()
	{
		StringBuffer sbLine = new StringBuffer();
		boolean bDone = false;
		int i = -1;
		while (!bDone)
		{
			// Each byte 0 to 255 becomes one char directly, so multi-byte encodings are not
			// decoded here.
			switch (i = readRawByte())
			{
			case -1:
			case '\n':
				bDone = true;
				break;
			case '\r':
				bDone = true;
				long l = getFilePointer();
				// A lone '\r' ends the line too; if the next byte is not '\n', the pointer goes
				// back so that byte starts the next line.
				if (readRawByte() != '\n')
					seek(l);
				break;
			default:
				sbLine.append((char) i);
				break;
			}
		}
		// null means end of file with nothing read; an empty line before a newline returns "".
		if (i == -1 && sbLine.length() == 0)
			return null;
		return sbLine.toString();
	}

	public final String readUTF() throws EOFException,
			UnsupportedEncodingException
	{
		// The length is stored as an unsigned 16-bit value but read back signed.
		int iLength = readShort();
		if (iLength == 0)
		{
			return "";
		}
		if (iLength < 0)
		{
			// Converts the signed value back to 0..65535: bytes 0xFF 0xFF read as -1 and become
			// 65535.
			iLength += 65536;
		}
		byte[] abByte = new byte[iLength];
		this.readBuffered(abByte, 0, iLength);
		return new String(abByte, "UTF8");
	}

	//###########################################################################
	//#                                                                         #
	//#                          DataOutput Methods                             #
	//#                                                                         #
	//###########################################################################

	public final void write(int iValue)
	{
		byte abValue[] = new byte[] { (byte) iValue };
		write(abValue, 0, abValue.length);
	}

	public final void write(byte abValue[])
	{
		write(abValue, 0, abValue.length);
	}

	public final void writeByte(int iValue)
	{
		byte abValue[] = new byte[] { (byte) iValue };
		write(abValue, 0, abValue.length);
	}

	public final void writeBoolean(boolean bValue)
	{
		byte abValue[] = new byte[] { (byte) (bValue ? 1 : 0) };
		write(abValue, 0, abValue.length);
	}

	public final void writeShort(int iValue)
	{
		byte abValue[] = new byte[] { (byte) ((iValue >>> 8) & 0xFF),
				(byte) ((iValue >>> 0) & 0xFF) };
		write(abValue, 0, abValue.length);
	}

	public final void writeChar(int iValue)
	{
		byte abValue[] = new byte[] { (byte) ((iValue >>> 8) & 0xFF),
				(byte) ((iValue >>> 0) & 0xFF) };
		write(abValue, 0, abValue.length);
	}

	public final void writeInt(int iValue)
	{
		byte abValue[] = new byte[] { (byte) ((iValue >>> 24) & 255),
				(byte) ((iValue >>> 16) & 255),
				(byte) ((iValue >>> 8) & 255), (byte) ((iValue >>> 0) & 255) };
		write(abValue, 0, abValue.length);
	}

	public final void writeLong(long lValue)
	{
		byte abValue[] = new byte[] { (byte) ((lValue >>> 56) & 255L),
				(byte) ((lValue >>> 48) & 255L),
				(byte) ((lValue >>> 40) & 255L),
				(byte) ((lValue >>> 32) & 255L),
				(byte) ((lValue >>> 24) & 255L),
				(byte) ((lValue >>> 16) & 255L),
				(byte) ((lValue >>> 8) & 255L),
				(byte) ((lValue >>> 0) & 255L) };
		write(abValue, 0, abValue.length);
	}

	public final void writeFloat(float fValue)
	{
		writeInt(Float.floatToIntBits(fValue));
	}

	public final void writeDouble(double dValue)
	{
		writeLong(Double.doubleToLongBits(dValue));
	}

	public final void writeBytes(String s) throws IOException
	{
		writeUTF(s);
	}

	public final void writeChars(String sValue)
	{
		int iLength = sValue.length();
		// Each char becomes two bytes, high byte first, so "Ab" writes 4 bytes.
		int iStringLength = iLength * 2;
		byte abValues[] = new byte[iStringLength];
		char chars[] = new char[iLength];
		sValue.getChars(0, iLength, chars, 0);
		int iByteOffset = 0;
		for (int iCount = 0; iCount < iLength; iCount++)
		{
			abValues[iByteOffset++] = (byte) (chars[iCount] >>> 8);
			abValues[iByteOffset++] = (byte) (chars[iCount] >>> 0);
		}
		write(abValues, 0, iStringLength);
	}

	public final void writeUTF(String sValue) throws IOException
	{
		// null and "" both write only a zero length, so both read back as "".
		if (sValue == null || "".equals(sValue))
		{
			writeShort(0);
			return;
		}
		byte[] abValues = sValue.getBytes("UTF8");
		// The length must fit the unsigned 16-bit prefix that readUTF reads back.
		if (abValues.length > 65535)
		{
			throw new IOException(
					"[BufferedRandomAccessFile.writeUTF] String length "
							+ abValues.length + " (greater than " + 65535
							+ ") not supported. String='" + sValue + "'");
		}
		writeShort(abValues.length);
		write(abValues);
	}

	//###########################################################################
	//#                                                                         #
	//#                             Buffer Methods                              #
	//#                                                                         #
	//###########################################################################

	public final int readRawByte()
	{
		byte[] abByte = new byte[1];
		if (this.readBuffered(abByte, 0, abByte.length) == -1)
			return -1;
		// Converts the signed byte to the range 0 to 255. At end of file this returns -1.
		if (abByte[0] < 0)
			return (256 + abByte[0]);
		return abByte[0];
	}

	public final void seek(long lPosition)
	{
		// Returns early when the position is unchanged; the constructor relies on position being
		// -1 so that this does not happen for the first seek(0L).
		if (lPosition == position)
			return;
		// Positions past the end are clamped to length, so seek never extends the file.
		if (lPosition > length)
			lPosition = length;
		long l = bufferStart + bufferLength;
		// A target inside the loaded bytes only moves the pointer, with no file access.
		boolean bTest1 = (bufferStart <= lPosition && lPosition < l);
		if (bTest1)
		{
			position = lPosition;
			return;
		}
		l = bufferStart + bufferLength;
		boolean bTest2 = (bufferStart <= lPosition && lPosition < l);
		if (bTest2)
		{
			position = length;
			return;
		}
		// Otherwise the dirty block is written back before fillBuffer loads the aligned block
		// containing the new position, which keeps pending writes from being lost.
		flushBuffer();
		position = lPosition;
		fillBuffer();
	}

	public final int readBuffered(byte abBuffer[], int iOffset, int iLength)
	{
		if (iLength <= 0)
			return 0;
		// At or past the logical end nothing is copied and -1 is returned; a request that reaches
		// the end part way returns the count read so far instead.
		if (position >= length)
			return -1;
		long lReadUpto = position + iLength;
		// Fast path when the whole request lies inside the loaded bytes.
		if (lReadUpto <= bufferStart + bufferLength)
		{
			int iBufferOffset = (int) (position - bufferStart);
			System.arraycopy(buffer, iBufferOffset, abBuffer, iOffset, iLength);
			position = lReadUpto;
			return iLength;
		}
		int iBufferOffset = (int) (position - bufferStart);
		// Copies what is left in this block, then moves on to the next one. Example with 4096
		// bytes loaded from 0: position 4094 and iLength 4 copy 2 bytes, refill at 4096 and read 2
		// more in the recursive call, returning 4.
		int iBytesRead = bufferLength - iBufferOffset;
		System.arraycopy(buffer, iBufferOffset, abBuffer, iOffset, iBytesRead);
		flushBuffer();
		position += iBytesRead;
		fillBuffer();
		int iRest = readBuffered(abBuffer, iOffset + iBytesRead, iLength
				- iBytesRead);
		// A -1 from the recursion means the file ended exactly at the block boundary, so only the
		// bytes already copied count.
		if (iRest == -1)
			return iBytesRead;
		return iBytesRead + iRest;
	}

	public final void write(byte abValue[], int iOffset, int iLength)
	{
		if (iLength <= 0)
			return;
		long lWriteUpto = position + iLength;
		long l = bufferStart + bufferLength;
		int iBufferOffset = (int) (position - bufferStart);
		// Case 1: the write stays within bytes already loaded, so only length may grow.
		if (lWriteUpto <= l)
		{
			System.arraycopy(abValue, iOffset, buffer, iBufferOffset, iLength);
			position = lWriteUpto;
			dirty = true;
			if (position > length)
				length = position;
			return;
		}
		// Case 2: the write goes past the loaded bytes but fits in the buffer's capacity, so
		// bufferLength is extended. Example: start 0, 100 bytes loaded, writing 50 at 100 gives
		// bufferLength 150.
		if (lWriteUpto <= bufferStart + buffer.length)
		{
			System.arraycopy(abValue, iOffset, buffer, iBufferOffset, iLength);
			position = lWriteUpto;
			dirty = true;
			length = position;
			bufferLength = (int) (position - bufferStart);
			return;
		}
		// Case 3: fill the buffer to its capacity, write it out, load the next aligned block and
		// write the rest recursively.
		int iBytesWritten = buffer.length - iBufferOffset;
		System
				.arraycopy(abValue, iOffset, buffer, iBufferOffset,
						iBytesWritten);
		dirty = true;
		bufferLength = buffer.length;
		flushBuffer();
		position += iBytesWritten;
		if (position > length)
			length = position;
		fillBuffer();
		write(abValue, iOffset + iBytesWritten, iLength - iBytesWritten);
	}

	private final void flushBuffer()
	{
		try
		{
			if (dirty)
			{
				// Avoids an extra seek when the file pointer is already at the block start, as
				// after the read in fillBuffer for a short block.
				if (raf.getFilePointer() != bufferStart)
					raf.seek(bufferStart);
				if (bufferLength > 0)
					raf.write(buffer, 0, bufferLength);
				dirty = false;
			}
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}

	private final void fillBuffer()
	{
		try
		{
			// Aligns the block to a multiple of the buffer size: with 4096 bytes, position 5000
			// gives bufferStart 4096.
			bufferStart = position & bufferMask;
			// At the exact end of the file nothing is read and the block starts empty, ready for
			// appending.
			if (length == bufferStart)
			{
				bufferLength = 0;
			}
			else
			{
				raf.seek(bufferStart);
				bufferLength = raf.read(buffer);
			}
			// The buffer now matches the file, so it is clean; callers flush before calling this
			// so that no changes are dropped.
			dirty = false;
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}

	/** Rethrows the given throwable without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
		// the RuntimeException return type only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}

	//###########################################################################
	//#                                                                         #
	//#                               Accessors                                 #
	//#                                                                         #
	//###########################################################################

	/**
	 * @return the current position in the file.
	 */
	public final long getFilePointer()
	{
		return position;
	}

	//###########################################################################
	//#                                                                         #
	//#                            Service Methods                              #
	//#                                                                         #
	//###########################################################################

	/**
	 * Writes any buffered changes to the file.
	 */
	public final void sync()
	{
		flushBuffer();
	}

	/**
	 * Closes the file.
	 */
	public final void close()
	{
		try
		{
			if (closed)
				return;
			// Pending buffered bytes are written before the file is closed; further calls return
			// at once because closed is set.
			flushBuffer();
			raf.close();
			closed = true;
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	// eof BufferedRandomAccessFile
}
