/*
 * Holds a type byte and a window (data, offset, length) onto a byte array. The constructors build
 * it from a single byte, a boolean stored as 1 or 0, a short or long converted by ByteUtils, a
 * UTF-8 string, or a caller's array. asString decodes the window back as UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

class ByteBlock {
	byte type;

	byte[] data;

	int offset;

	int length;

	public ByteBlock() {
		// The default block is an empty 2048-byte buffer with type -1, and the whole buffer forms
		// the window.
		this((byte) -1, new byte[2048], 0, 2048);
	}

	public ByteBlock(byte[] data) {
		// The caller's array is stored as given, so later writes to it show through this block.
		this((byte) -1, data, 0, data.length);
	}

	public ByteBlock(byte type, byte[] data) {
		this(type, data, 0, data.length);
	}

	public ByteBlock(byte type, byte data) {
		this.type = type;
		this.data = new byte[1];
		this.data[0] = data;
		this.offset = 0;
		this.length = 1;
	}

	public ByteBlock(byte type, boolean data) {
		this.type = type;
		this.data = new byte[1];
		this.data[0] = (data) ? (byte) 1 : (byte) 0;
		this.offset = 0;
		this.length = 1;
	}

	public ByteBlock(byte type, short data) {
		this.type = type;
		this.data = ByteUtils.shortToBytes(data);
		this.offset = 0;
		this.length = this.data.length;
	}

	public ByteBlock(byte type, long data) {
		this.type = type;
		this.data = ByteUtils.longToBytes(data);
		this.offset = 0;
		this.length = this.data.length;
	}

	public ByteBlock(byte type, String data) {
		this.type = type;
		try {
			this.data = data.getBytes("UTF8");
		} catch (UnsupportedEncodingException uee) {
			// This uses the platform default charset only if the "UTF8" name is rejected.
			this.data = data.getBytes();
		}
		this.offset = 0;
		this.length = this.data.length;
	}

	public ByteBlock(byte type, byte[] data, int offset, int length) {
		this.type = type;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The data array is kept for reuse. A length of 0 makes asString return "".
	 */
	public final void reset() {
		this.type = -1;
		this.offset = 0;
		this.length = 0;
	}

	public final String asString() {
		// An offset or length of -1 counts as unset and gives an empty string, not an exception.
		if ((this.data == null) || (this.offset == -1) || (this.length == -1)) {
			return "";
		}
		try {
			return new String(this.data, this.offset, this.length, "UTF8");
		} catch (UnsupportedEncodingException uee) {
			return new String(this.data, this.offset, this.length);
		}
	}
}
