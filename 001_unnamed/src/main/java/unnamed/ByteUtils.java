/*
 * Static helpers that format byte counts for display and convert short, int and long values to and
 * from big-endian byte arrays. Formatting uses the default locale's NumberFormat, so the decimal
 * separator and grouping follow that locale.
 */
package unnamed;

import java.text.NumberFormat;

public class ByteUtils {
	private static long startTime=System.currentTimeMillis();


	/**
	 * Formats a byte count as G, M or k with at most the given number of fraction digits.
	 */
	public final static String formatSize(long size, int digit) {
		return formatSizeWithFraction(size, digit, 0);
	}
	/*
	 * Formats a byte count as G, M or k with the given maximum and minimum number of fraction digits.
	 */
	public final static String formatSizeWithFraction(long size, int digit, int minDigit) {
		// Units are binary: 1073741824 is 2^30 bytes for G and 1048576 is 2^20 for M. For example,
		// 1572864 bytes with digit 2 divides to 1.5 and prints 1.5M, and Math.abs keeps negatives
		// in the same unit, so -2048 prints -2k.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(minDigit);
		long v=size;
		if (Math.abs(v) >= 1073741824) {
			return nf.format(v/1073741824f) + "G";
		}
		else
		if (Math.abs(v) >= 1048576) {
			return nf.format(v/1048576f) + "M";
		}
		else
		if (Math.abs(v) >= 1024) {
			return nf.format(v/(float)1024) + "k";
		}
		else
			return Long.toString(v);
	}

	/**
	 * Formats a byte count as G or M with two fraction digits, or as k with one.
	 */
	public final static String formatSizeAuto(long size) {
		// Fraction digits depend on the unit. For example, 1536 bytes gives 1.5k, and 5368709120
		// gives 5G because trailing zeros are dropped.
		NumberFormat nf = NumberFormat.getInstance();
		long v=size;
		if (Math.abs(v) >= 1073741824) {
			float kv = (float)v / (float)1073741824;
			nf.setMaximumFractionDigits(2);
			return nf.format(kv) + "G";
		}
		else
		if (Math.abs(v) >= 1048576) {
			float kv = (float)v / (float)1048576;
			nf.setMaximumFractionDigits(2);
			return nf.format(kv) + "M";
		}
		else
		if (Math.abs(v) >= 1024) {
			float kv=(float)v / (float) 1024;
			nf.setMaximumFractionDigits(1);
			return nf.format(kv) + "k";
		}
		else
			return Long.toString(v);
	}

	public final static byte[] shortToBytes(short v) {
		byte[] dat = new byte[2];
		// The most significant byte comes first, so 0x1234 becomes {0x12, 0x34}.
		dat[0] = (byte) ((v >> 8) & 0xFF);
		dat[1] = (byte) (v & 0xFF);
		return dat;
	}

	public final static byte[] intToBytes(int v) {
		byte[] dat = new byte[4];
		dat[0] = (byte) ((v >> 24) & 0xFF);
		dat[1] = (byte) ((v >> 16) & 0xFF);
		dat[2] = (byte) ((v >> 8) & 0xFF);
		dat[3] = (byte) (v & 0xFF);
		return dat;
	}

	public final static byte[] longToBytes(long v) {
		byte[] dat = new byte[8];
		dat[0] = (byte) ((v >> 56) & 0xFF);
		dat[1] = (byte) ((v >> 48) & 0xFF);
		dat[2] = (byte) ((v >> 40) & 0xFF);
		dat[3] = (byte) ((v >> 32) & 0xFF);
		dat[4] = (byte) ((v >> 24) & 0xFF);
		dat[5] = (byte) ((v >> 16) & 0xFF);
		dat[6] = (byte) ((v >> 8) & 0xFF);
		dat[7] = (byte) (v & 0xFF);
		return dat;
	}

	public final static short bytesToShort(byte dat[], int offset) {
		// Returns 0 when the array is null or fewer than two bytes remain after offset, which a
		// caller cannot tell apart from a stored zero.
		if (dat == null)
			return 0;
		else
		if (dat.length-offset<2)
			return 0;
		else {
			int b1 = dat[offset];
			// Adding 256 turns the signed byte back into 0..255, so 0xFF reads as 255 rather than
			// -1.
			if (b1<0)
				b1 += 256;
			int b2 = dat[offset+1];
			if (b2<0)
				b2 += 256;
			return (short) ((b1<<8) + b2);
		}
	}

	public final static int bytesToInt(byte dat[]) {
		return bytesToIntAt(dat, 0);
	}

	public final static int bytesToIntAt(byte dat[], int offset) {
		if (dat == null)
			return 0;
		else
		if (dat.length-offset<4)
			return 0;
		else {
			int b1 = dat[offset];
			if (b1<0)
				b1 += 256;
			int b2 = dat[offset+1];
			if (b2<0)
				b2 += 256;
			int b3 = dat[offset+2];
			if (b3<0)
				b3 += 256;
			int b4 = dat[offset+3];
			if (b4<0)
				b4 += 256;
			// For example, bytes {0x00, 0x00, 0x01, 0x02} give (1<<8)+2 = 258; a first byte of
			// 0x80 or above shifts into the sign bit and restores a negative value.
			return (b1<<24) + (b2<<16) + (b3<<8) + b4;
		}
	}


	public final static long bytesToLongAt(byte dat[], int offset) {
		if (dat == null)
			return 0l;
		else
		if (dat.length-offset<8)
			return 0l;
		else {
			// Each byte is widened to long before shifting, because an int shift by 32 or more
			// would wrap the shift count.
			long b1 = dat[offset];
			if (b1<0)
				b1 += 256l;
			long b2 = dat[offset+1];
			if (b2<0)
				b2 += 256l;
			long b3 = dat[offset+2];
			if (b3<0)
				b3 += 256l;
			long b4 = dat[offset+3];
			if (b4<0)
				b4 += 256l;
			long b5 = dat[offset+4];
			if (b5<0)
				b5 += 256l;
			long b6 = dat[offset+5];
			if (b6<0)
				b6 += 256l;
			long b7 = dat[offset+6];
			if (b7<0)
				b7 += 256l;
			long b8 = dat[offset+7];
			if (b8<0)
				b8 += 256l;
			return (b1<<56) + (b2<<48) + (b3<<40) + (b4<<32) + (b5<<24) + (b6<<16) + (b7<<8) + b8;
		}
	}

}
