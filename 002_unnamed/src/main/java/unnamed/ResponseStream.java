package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Reads an HTTP response body in one of three modes: chunked, a fixed byte count, or until the
 * input ends. close() decides whether the connection is released or aborted.
 */
public class ResponseStream extends FilterInputStream
{
	// Vars
	// The output stream is kept so that it can be closed together with the
	// socket
	private Socket socket;
	private OutputStream output = null;

	private InputStream input;

	/**
	 * Bytes left in the current chunk, or in the whole body when a count is set. -1 means no count
	 * has been set.
	 */
	private int chunkRemaining = -1;

	private boolean closeDelimited = false;

	// Indicate that the response is chunk encoded
	private boolean chunked = false;

	/**
	 * True after a chunk's data is read, so the CRLF after that data is read before the next size
	 * line.
	 */
	private boolean expectCrlf = false;

	private boolean finished = false;

	// Avoid repeated call to close() after stream is closed
	private boolean closed = false;

	/**
	 * Largest chunk size seen so far; set to -2 once the terminating zero chunk is read.
	 */
	private int maxChunkSize = -1;

	// C'tor and methods
	public ResponseStream(Socket sock, InputStream is, OutputStream os)
	{
		super(is);
		socket = sock;
		output = os;

		input = is;
	}

	/**
	 * set chunked or not flag of a response
	 * 
	 * @param b
	 *            boolean true=chunked, false=not chunked
	 */
	public final void setChunked(boolean b)
	{
		chunked = b;
	}//

	/**
	 * set close delimited flag of a response
	 * 
	 * @param b
	 *            boolean true=close delimited, false=not close delimited
	 */
	public final void setCloseDelimited(boolean b)
	{
		closeDelimited = b;
	}//

	/**
	 * Sets the number of bytes still to be read.
	 * 
	 * @param i
	 *            int
	 */
	public final void setChunkRemaining(int i)
	{
		chunkRemaining = i;
	}//

	/**
	 * Method used internally to read chunk size. For chunk encoding only. The
	 * specs says the chunk size is in hex. This method will return in decimal.
	 * 
	 * @return int size of the chunk
	 */
	protected final int readChunkSize() throws java.io.IOException
	{
		if (finished)
			return -1;

		StringBuffer sizeString = new StringBuffer(1000);
		int iCur;
		int iRead;
		int iStart;
		int size = 0;
		boolean go = true;

		try
		{
			// Example: input "1a\r\n" yields 26, and the 26 data bytes plus CRLF are left for
			// read() and the next call.
			while (go)
			{
				if (expectCrlf)
				{
					iCur = super.read();

					if (HttpDebugFlags.DEBUG)
					{
						System.out.print(Thread.currentThread().getName() + "[" + socket.toString() + "]");
						System.out.println("iCur: " + iCur);
					}

					if (iCur == -1)
					{
						break;
					}

					char ch1 = (char) iCur;

					iCur = super.read();

					if (HttpDebugFlags.DEBUG)
					{
						System.out.print(Thread.currentThread().getName() + "[" + socket.toString() + "]");
						System.out.println("iCur: " + iCur);
					}

					char ch2 = (char) iCur;

					// If the pair is not CRLF it is dropped and the next two bytes are tried.
					if (ch1 == '\r' && ch2 == '\n')
					{
						expectCrlf = false;
					}
				}
				else
				{
					iCur = super.read();

					if (HttpDebugFlags.DEBUG)
					{
						System.out.print(Thread.currentThread().getName() + "[" + socket.toString() + "]");
						System.out.println("iCur: " + iCur);
					}

					if (iCur == -1)
					{
						break;
					}

					sizeString.append((char) iCur);
					String temp = sizeString.toString();

					if ("0".equals(temp))
					{
						size = 0;
						iRead = 0;
					}

					int index;
					index = temp.indexOf("\r\n");

					if (index >= 0)
					{
						iStart = 0;
						StringBuffer buf = new StringBuffer(100);
						int endIndex = temp.indexOf("\r\n\r\n");

						if (temp.indexOf("0") == 0 && endIndex > 0)
						{
							// found the finished sign, don't need to decrement
							// return the size

							expectCrlf = false;
						}

						buf.append(sizeString.substring(iStart, index));

						// a chunk extension after ';' is not part of the size
						if (buf.indexOf(";") >= 0)
						{
							buf.setLength(buf.indexOf(";"));
						}

						// A size that is not hex throws, and the catch below passes the error on.
						size = Integer.parseInt(buf.toString().trim(), 16);

						if (size > maxChunkSize)
						{
							maxChunkSize = size;
						}

						// end check
						if (temp.indexOf("0") == 0 && endIndex < 0)
						{
							// if receive data like:0\r\n, just ignore
							// keep on reading the size..
							continue;
						} // if
						else if (temp.indexOf("0") == 0 && endIndex >= 0)
						{
							// if receive data like:0\r\n\r\n,
							finished = true;

							// mark the end of the chunked body by setting
							// maxChunkSize to -2
							maxChunkSize = -2;

							break;
						}

						// The next call must first read the CRLF after this chunk's data.
						expectCrlf = true;

						break;
					}
				}

			}

		}
		catch (Throwable t)
		{
			// the error is passed on to the caller
			IOException ioe = new IOException("Invalid chunk size line");
			ioe.initCause(t);
			throw ioe;
		}

		if (HttpDebugFlags.DEBUG)
		{
			System.out.print("Chunked Size=" + size);
		}

		return size;
	}

	/**
	 * Over-ridden close method to parse the chunk and close the underlying
	 * streams in a safe way ie do not close them if it is not the last chunk
	 */
	public final void close()
	{
		if (HttpDebugFlags.DEBUG)
		{
			System.out.println(Timestamps.timestamp() + Thread.currentThread().getName() + "[SocketInputStream.close] close");
		}

		try
		{
			// Later calls return here because the finally block below always sets closed.
			if (closed)
			{
				return;
			}

			// A stream that is not close-delimited always closes the socket and releases it with
			// false.
			if (!closeDelimited)
			{
				if (HttpDebugFlags.DEBUG)
					System.out.println(Thread.currentThread().getName() + "[SocketInputStream.Close]Input stream closed: " + socket);

				try
				{
					if (socket != null)
						socket.close();

					if (HttpDebugFlags.DEBUG)
						System.out.println(Thread.currentThread().getName() + "[Input Stream]Die");

					SocketList.removeSocketOf(HttpConnection.connector, socket, false);
				}
				catch (Exception e)
				{
					if (HttpDebugFlags.DEBUG)
					{
						System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] " + "Unable to close socket. Socket=" + socket);

						e.printStackTrace();
					}
				}
				try
				{
					if (output != null)
						output.close();
				}
				catch (Exception e)
				{
					if (HttpDebugFlags.DEBUG)
					{
						System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] Unable to close OutputStream. os=" + output);

						e.printStackTrace();
					}
				}

				try
				{
					super.close();
				}
				catch (Exception e)
				{
					if (HttpDebugFlags.DEBUG)
					{
						System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] Unable to close superClass");

						e.printStackTrace();
					}
				}
			}
			else
			{
				// Reading the terminator here sets finished before the buffer check below.
				if (!finished)
				{
					if (chunked)
					{
						// if the current chunk hasn't finished, get the size
						// just to set the finished flag
						readChunkSize();
					}
				}
				// if buffer is not empty or the body is not fully read, just abort this sucker..
				if (input.available() > 0 || (!finished && (chunked || chunkRemaining > 0)))
				{
					// Unread bytes or an unfinished body mean the body was not fully read, so the
					// connection is aborted and closed.
					SocketList.removeSocketOf(HttpConnection.connector, socket, false);

					try
					{
						if (socket != null)
							socket.close();
					}
					catch (Exception e)
					{
						if (HttpDebugFlags.DEBUG)
						{
							System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] " + "Unable to close socket. Socket=" + socket);

							e.printStackTrace();
						}
					}
					try
					{
						if (output != null)
							output.close();
					}
					catch (Exception e)
					{
						if (HttpDebugFlags.DEBUG)
						{
							System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] Unable to close OutputStream. os=" + output);

							e.printStackTrace();
						}
					}

					try
					{
						super.close();
					}
					catch (Exception e)
					{
						if (HttpDebugFlags.DEBUG)
						{
							System.out.println(Thread.currentThread().getName() + "[Err][SocketInputStream.Close] Unable to close superClass");

							e.printStackTrace();
						}
					}
				}
				else
				{
					// Reached only when nothing is left in the input buffer.
					SocketList.updateSocketOf(HttpConnection.connector, socket, true);

				}
			}
		}
		catch (Exception ex)
		{
			if (HttpDebugFlags.DEBUG)
			{
				System.out.println(Timestamps.timestamp() + Thread.currentThread().getName() + "[Err][SocketInputStream.close] Exception='" + ex.getMessage() + "'");

				ex.printStackTrace(System.out);

			}

			// Any failure while closing aborts the connection.
			SocketList.removeSocketOf(HttpConnection.connector, socket, true);
		}
		finally
		{
			closed = true;

			if (HttpDebugFlags.DEBUG)
			{
				System.out.println(Timestamps.timestamp() + Thread.currentThread().getName() + "[SocketInputStream.close] End");
			}
		}
	}//

	public final int read() throws IOException
	{
		byte[] b = new byte[1];

		if (read(b, 0, 1) == -1)
			return -1;

		// Turns the signed byte into the range 0-255, e.g. -1 becomes 255.
		if (b[0] < 0)
			return b[0] + 256;
		else
			return b[0];
	}

	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	public final int read(byte[] b, int off, int len) throws IOException
	{
		if (HttpDebugFlags.DEBUG)
		{

		}
		try
		{
			if (finished)
			{
				return -1;
			}

			int iRead = -1;
			if (chunked)
			{

				// The current chunk is used up, so the next size line is read.
				if (chunkRemaining <= 0)
				{
					chunkRemaining = readChunkSize();
				}

				// A size of 0 or -1 means the terminator or the end of input was reached.
				if (chunkRemaining <= 0)
				{
					return -1;
				}

				// Reads no more than the chunk holds, so its trailing CRLF and the next size line
				// stay unread.
				iRead = super.read(b, off, Math.min(len, chunkRemaining));
				if (HttpDebugFlags.DEBUG)
				{
					String output = new String(b, off, iRead);
					System.out.print(output);
				}

				chunkRemaining -= iRead;
				if (HttpDebugFlags.DEBUG)
				{
					System.out.println("iLength=" + chunkRemaining);
				}
			}
			else
			{
				// Here chunkRemaining counts the bytes left in the body; reaching 0 ends the
				// stream.
				if (closeDelimited && chunkRemaining != -1)
				{
					if (chunkRemaining == 0)
					{
						finished = true;

						return -1;
					}
					iRead = super.read(b, off, Math.min(len, chunkRemaining));
					if (HttpDebugFlags.DEBUG)
					{
						String output = new String(b, off, iRead);
						System.out.print(output);
					}

					chunkRemaining -= iRead;
				}
				else
				{
					// With no count set, the body ends only when the input ends.
					iRead = super.read(b, off, len);
					if (iRead == -1)
					{
						finished = true;
					}
					if (HttpDebugFlags.DEBUG && iRead != -1)
					{
						String output = new String(b, off, iRead);
						System.out.print(output);
					}

				}

			}

			return iRead;
		}
		finally
		{
			if (HttpDebugFlags.DEBUG)
			{

			}
		}
	}//

	public final String toString()
	{
		return super.toString() + " " + (socket == null ? "sock=null " : socket.toString() + " ") + (input == null ? "is=null " : input.toString() + " ") + (output == null ? "os=null " : output.toString() + " ");
	}//
}
