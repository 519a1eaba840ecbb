/*
 * Reads a child process's error stream line by line and forwards each line to an EventBroadcaster
 * through fireRemoved until the stream ends. As a Runnable it can drain that stream on its own
 * thread while the process runs.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ProcessErrorReader2 implements Runnable
{
    private final Process process;
    private final EventBroadcaster listener;

    ProcessErrorReader2(Process process, EventBroadcaster listener)
    {
        this.process = process;
        this.listener = listener;
    }

    public final void run()
    {
        InputStream errorStream = this.process.getErrorStream();
        if (errorStream == null)
            return;

        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));

        try
        {
            String line;

            // Lines are still read and consumed when the listener is null, so the stream is
            // drained either way.
            while ((line = reader.readLine()) != null)
            {
                if (this.listener != null)
                    this.listener.fireRemoved(line);
            }
        }
        catch (IOException e)
        {
            // In debug mode a read error is not reported; the finally block still closes the
            // reader.
            if (AppConfig.DEBUG)
                return;

            if (this.listener != null)
                this.listener.fireRemoved("[" + e.toString() + "] " + e.getMessage());
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException ex)
            {
                if (this.listener != null)
                    this.listener.fireRemoved("[" + ex.toString() + "] " + ex.getMessage());
            }
        }
    }
}
