/*
 * Reads a child process's error stream line by line and hands each line to the listener's
 * fireRemoved method. A read failure is handed on the same way, as the exception string in
 * brackets followed by its message, unless debug mode is on; a failure while closing the reader is
 * handed on regardless. With a null listener the output is consumed silently.
 */
package unnamed;

import java.io.IOException;

class ProcessErrorReader implements Runnable
{
	private final Process process;
	private final EventBroadcaster listener;

	ProcessErrorReader(Process process, EventBroadcaster listener)
    {
	     this.process = process;
	     this.listener = listener;
    }
	
	public final void run()
	{
		java.io.InputStream errStream = process.getErrorStream();

		if (null == errStream)
			return;

		java.io.BufferedReader errReader =
		    new java.io.BufferedReader(
		        new java.io.InputStreamReader(errStream));

		try
		{
			String strErr;

			// Reading to end of stream keeps the error pipe drained; a child process can block
			// once that pipe fills.
			while ( (strErr = errReader.readLine()) != null)
			{
				if (listener != null)
				{
				    listener.fireRemoved(strErr);
				} // if
			} // while
		}
		catch (IOException ioe)
		{
			// read errors are not forwarded in debug mode
			if (!AppConfig.DEBUG)
			{
				if (listener != null)
				    listener.fireRemoved(new StringBuffer()
							                       .append("[").append(ioe.toString())
							                       .append("] ").append(ioe.getMessage())
							                       .toString());
			}
		} // try catch
		finally
		{
			try
			{
				errReader.close();
			}
			catch (IOException ioe2)
			{
				if (listener != null)
				    listener.fireRemoved(new StringBuffer()
							                       .append("[").append(ioe2.toString())
							                       .append("] ").append(ioe2.getMessage())
							                       .toString());
			} // try catch
		} // try catch finally
	}
}
