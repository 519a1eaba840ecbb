/*
 * Runs until the process's standard output ends, copying each line into the file and echoing it to
 * the listener when there is one; a read or open failure is reported to the listener as a single
 * line, and the reader is closed in every case.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Writes the standard output of a process, line by line, to a file, and passes each line to the
 * listener as the output reader does.
 */
class ProcessErrorFileWriter implements Runnable
{
    private final Process process;
    private final File file;
    private final EventBroadcaster listener;

    ProcessErrorFileWriter(Process process, File file, EventBroadcaster listener)
    {
        this.process = process;
        this.file = file;
        this.listener = listener;
    }

    public final void run()
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        PrintWriter writer = null;
        try
        {
            // A FileWriter opened this way replaces whatever the file held; if it cannot be
            // opened, the IOException goes to the listener and no output is read.
            writer = new PrintWriter(new FileWriter(file));
            String line;
            while ((line = reader.readLine()) != null)
            {
                writer.println(line);
                if (listener != null)
                    listener.fireAdded(line);
            }
        }
        catch (IOException e)
        {
            if (listener != null)
                listener.fireAdded("[" + e.toString() + "] " + e.getMessage());
        }
        finally
        {
            // The writer stays null when opening the file failed, so only an opened writer is
            // closed.
            if (writer != null)
                writer.close();
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
