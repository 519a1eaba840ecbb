/*
 * Worker thread that copies one file through its BsetDialog. It resets the dialog's flags, marks
 * it busy and calls copyFile. In a finally block it restores the saved state, re-enables the
 * controls and calls restartCopy if a restart was requested during the copy.
 */
package unnamed;

import java.io.File;

class FileCopyThread
    extends Thread
{
    private final File sourceFile;
    private final String destinationPath;

    private final BsetDialog owner;

    FileCopyThread(BsetDialog bsetdialog, File file, String path)
    {
        owner = bsetdialog;
        sourceFile = file;
        destinationPath = path;
    }

    public final void run()
    {
        owner.restartRequested = false;
        owner.running = true;
        owner.cancelled = false;
        owner.savedState = BsetDialog.STATE_IDLE;
        owner.copyButton.setEnabled(true);
        owner.setState(BsetDialog.STATE_BUSY);

        try
        {
            owner.copyFile(sourceFile, new File(destinationPath));
        }
        finally
        {
            owner.running = false;
            owner.setState(owner.savedState);
            owner.setControlsEnabled(true);
            owner.copyButton.setEnabled(false);

            if (owner.restartRequested)
            {
                owner.restartCopy();
            }
        }
    }
}
