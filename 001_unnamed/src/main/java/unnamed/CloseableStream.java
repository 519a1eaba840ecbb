package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Wraps a server reply or a decrypted stream; closing it closes the stream underneath.
 */
public class CloseableStream extends FilterInputStream
{
	/**
	 * Adds nothing to FilterInputStream; close passes on to the wrapped stream.
	 */
	public CloseableStream(InputStream in)
	{
		super(in);
	}
}
