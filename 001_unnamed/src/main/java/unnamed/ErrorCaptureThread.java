package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the error output of a process line by line into a ProcessCapture, so the process does not
 * block on a full pipe.
 */
class ErrorCaptureThread extends Thread
{
    private final Process process;
    private final ProcessCapture capture;

    ErrorCaptureThread(Process process, ProcessCapture capture)
    {
        this.process = process;
        this.capture = capture;
    }

    public final void run()
    {
        // Decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        try
        {
            String line;
            // Ends when the process closes its error output.
            while ((line = reader.readLine()) != null)
                capture.addError(line);
        }
        catch (IOException e)
        {
            // A read failure becomes one more captured line, and the thread then ends.
            capture.addError("[" + e.toString() + "] " + e.getMessage());
        }
        finally
        {
            try
            {
                // A failure to close is ignored; there is nothing left to capture.
                reader.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
