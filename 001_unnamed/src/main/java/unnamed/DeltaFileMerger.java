/*
 * Merges a list of delta files in order as a Runnable job: run calls process, which calls
 * mergeFiles, and any exception it throws goes to the context's reportError. mergeFiles adds a
 * merge listener to the context, opens each file read-only, chains one DeltaReader per file to the
 * reader of the file before it, and starts merge on the last reader. It removes the listener in
 * its finally block. Subclasses supply handleEntry, and the cancelled flag is checked before each
 * file is opened.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class DeltaFileMerger
    implements Runnable, BackupSource
{
    /**
     * Built with this merger; added to the context at the start of mergeFiles and removed in its
     * finally block.
     */
    private MergeProgress listener = new FlagSettingListener(this);
    private DeltaContext callback;
    private DeltaReader merger;
    private ArrayList files;
    private boolean cancelled;
    
    public DeltaFileMerger()
    {
        cancelled = false;
    }
    
    public DeltaFileMerger(DeltaContext callback, ArrayList deltaFiles)
    {
        cancelled = false;
        this.callback = callback;
        files = deltaFiles;
    }

    public final void run()
    {
        try
        {
            process();
        }
        catch(Exception e)
        {
            if (BackupSource.DEBUG) {
                e.printStackTrace();
            }
            callback.reportError(e);
        }
    }

    public final void process()
        throws IOException, MergeException
    {
        mergeFiles();
    }

    public abstract void handleEntry(DeltaUnit deltaunit)
        throws MergeException;

    public final void mergeFiles()
        throws IOException, MergeException
    {
	
        callback.addMergeListener(listener);
        int i = files.size();
        BufferedRandomAccessFile afile[] = new BufferedRandomAccessFile[i];
         
        try
        {
            DeltaReader deltareader[] = new DeltaReader[i];
            DeltaReader deltareader1 = null;
		
            // each reader is chained to the one opened before it
            for(int k = 0; k < i; k++)
            {
                // A cancel seen here stops opening files; files already opened are still closed in
                // the finally block.
                if(cancelled)
                    throw new CancelledException2("");
		    
                File deltafile = (File)files.get(k);
                    
                if (BackupSource.DEBUG) {
                    System.out.println((new StringBuffer()).append("[DelteFileMerger.process] DeltaFile")
                            .append(k)
                            .append("=")
                            .append(deltafile.getAbsolutePath())
                            .toString());
                }

                afile[k] = new BufferedRandomAccessFile(deltafile, "r", 11);
                deltareader[k] = new DeltaReader(this, afile[k], deltafile, deltareader1);
                // Example with files f0, f1, f2: reader 0 gets null as its predecessor, reader 1
                // gets reader 0, reader 2 gets reader 1, and reader 2 becomes merger.
                deltareader1 = deltareader[k];
            }
		
            merger = deltareader1;
	    merger.merge();
        }
	
        // A cancel stays a cancel, so the caller stops instead of reporting an error.
        catch(CancelledException2 interrupted)
        {
            throw interrupted;
        }
        catch(MergeException mergeexception)
        {
            if (BackupSource.DEBUG) {
                mergeexception.printStackTrace();
            }
		
            // Both MergeException and IOException are rethrown as a new MergeException whose
            // message keeps only the original text behind a tag prefix.
            throw new MergeException((new StringBuffer()).append("[DeltaFileMerger.process] Error=")
		.append(mergeexception.getMessage()).toString());
        }
        catch(IOException ioexception)
        {
            if (BackupSource.DEBUG) {
                ioexception.printStackTrace();
            }
		
            throw new MergeException((new StringBuffer()).append("[DeltaFileMerger.process] IOException=")
		.append(ioexception.getMessage()).toString());
        }
        finally
        {
            try
            {
                // Closes only the files that were opened, so a failure while opening file k leaves
                // the later slots null and skipped.
                for(int l = 0; l < i; l++)
                    if(afile[l] != null)
                        afile[l].close();
		    
            }
            catch(Exception ioexception1)
            {
                if (BackupSource.DEBUG) {
                    ioexception1.printStackTrace();
                }
		
                throw new IOException("[DeltaFileMerger.process] Fail to close file");
            }
	     
            callback.removeMergeListener(listener);
        }
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    public final void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
