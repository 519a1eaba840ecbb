package unnamed;

import java.util.Base64;

/**
 * Base64 (RFC 4648, with padding), as the file lists carry names and mail fields marked E="Y".
 */
public class Base64Codec
{
	public static final String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static final byte[] decode(String text)
	{
		// The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
		// text also decodes.
		return Base64.getMimeDecoder().decode(text);
	}
}
