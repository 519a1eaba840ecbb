package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
Reads the standard output of a process line by line and passes each
line to a listener.
*/
class ProcessOutputReader implements Runnable
{
    private final Process    process;
    private final EventBroadcaster listener;
    private final boolean reportExitCode;

    /**
    Constructor.  Sets the process, mode, and listener to be used.
    @param proc   java.lang.Process; The process under query.
    @param lstr   EventBroadcaster; The dispatcher for queried output.
    @param repCode    boolean; if false, the exit code of the process is
                      passed to the listener.
    */
    ProcessOutputReader(
                  Process proc,
                  EventBroadcaster lstr,
                  boolean repCode)
    {
      process = proc;
      listener = lstr;
      reportExitCode = repCode;
    }

    /**
    Reads the output of the process, passes each line to the listener,
    then reports the exit code and closes the stream.
    */
    public final void run()
    {
      InputStream is;
      is = process.getInputStream();
      if (is == null)
      {
        return;
      }

      BufferedReader reader;
      //Standard output.
      reader = new BufferedReader( new InputStreamReader( is ) );

      String stdoutStr;
      int exitVal;
      try
      {
        while ((stdoutStr = reader.readLine()) != null)
        {
          if (listener != null)
          {
            listener.fireAdded(stdoutStr);
          }
        }
      }
      catch (Exception ex)
      {
        //Report the read failure unless quiet mode is set.
        if (!AppConfig.quiet && listener != null)
        {
          listener.fireAdded(
            "[" + ex.toString() + "] " +
            ex.getMessage());
        }
      }
      finally
      {
        try
        {
          // exitValue throws if the process is still running, which is reported as -1; the stream
          // reaching its end does not guarantee the process has exited.
          exitVal = process.exitValue();
        }
        catch (Exception e)
        {
          exitVal = -1;
        }
        if (!reportExitCode && listener != null)
        {
          // The exit code is passed only when a listener is present.
          listener.fireUpdated(new Integer(exitVal));
        }

        try
        {
          // The reader is closed in finally so the process stream is released even when reading
          // failed.
          reader.close();
        }
        catch (IOException ioe1)
        {
          if (listener != null)
          {
            listener.fireAdded(
              "[" + ioe1.toString() + "] " +
              ioe1.getMessage());
          }
        }
      }
    }
}
