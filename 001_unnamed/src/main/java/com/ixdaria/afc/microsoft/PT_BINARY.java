package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A MAPI binary property value (count of bytes and the bytes), used for entry IDs. Its string form
 * is the bytes in upper-case hexadecimal, two digits each, which the constructor reads back.
 */
public class PT_BINARY
{
	private static final String HEX = "0123456789ABCDEF";

	private int cb;
	private byte[] lpb;

	public PT_BINARY(int cb, byte[] lpb)
	{
		this.cb = cb;
		this.lpb = lpb;
	}

	public PT_BINARY(String sHex)
	{
		// Each byte is two hex digits, so "0AFF" gives 0x0A, 0xFF. An odd last digit is dropped.
		lpb = new byte[sHex.length() / 2];
		for (int i = 0; i < lpb.length; i++)
		{
			lpb[i] = (byte) Integer.parseInt(sHex.substring(2 * i, 2 * i + 2), 16);
		}
		cb = lpb.length;
	}

	public final int getCB()
	{
		return cb;
	}

	public final byte[] getLPB()
	{
		return lpb;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(cb * 2);
		for (int i = 0; i < cb && i < lpb.length; i++)
		{
			// Shifting and masking keep the sign bit out, so byte -1 (0xFF) gives "FF".
			sb.append(HEX.charAt((lpb[i] >> 4) & 0x0f)).append(HEX.charAt(lpb[i] & 0x0f));
		}
		return sb.toString();
	}
}
