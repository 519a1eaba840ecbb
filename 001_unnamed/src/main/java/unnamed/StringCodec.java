package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding (UTF-8) of a text, so that it can stand in a query string or as one part of a
 * path; decode gives the bytes back.
 */
public class StringCodec
{
	public static final String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// The platform always supports UTF-8, so this is not expected to run.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public static final byte[] decode(String text)
	{
		try
		{
			// Gives the UTF-8 bytes of the decoded text, not a String, and a '+' decodes to a
			// space.
			return URLDecoder.decode(text, "UTF-8").getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}
}
