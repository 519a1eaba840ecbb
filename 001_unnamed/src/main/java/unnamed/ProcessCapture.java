package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What a command run by ProcessRunner.runProcessCapture printed, line by line, and its exit code.
 */
public class ProcessCapture
{
    private ArrayList output = new ArrayList();
    private ArrayList errors = new ArrayList();
    /**
     * -1 until setExitCode is called.
     */
    private int exitCode = -1;

    /**
     * Synchronized because reader threads add lines while other threads read the lists.
     */
    public final synchronized void addOutput(String line)
    {
        output.add(line);
    }

    public final synchronized void addError(String line)
    {
        errors.add(line);
    }

    /**
     * The lines of the standard output.
     */
    public final synchronized Collection getOutput()
    {
        // Returns a copy, so the caller can iterate while lines are still being added.
        return new ArrayList(output);
    }

    /**
     * The lines of the error output.
     */
    public final synchronized Collection getErrors()
    {
        return new ArrayList(errors);
    }

    public final void setExitCode(int exitCode)
    {
        this.exitCode = exitCode;
    }

    public final int getExitCode()
    {
        return exitCode;
    }
}
