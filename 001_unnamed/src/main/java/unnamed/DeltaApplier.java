/*
 * Rebuilds a file from a delta. Units are read in order from the index file: an append unit writes
 * its own bytes, and a use-same unit copies a byte range of the data file to the output, until a
 * close unit ends the run. A listener built with this applier is registered on the DeltaContext
 * only while copyTo runs. The cancelled flag, set through setCancelled, is checked before each
 * unit and each copied chunk, and makes copyTo throw CancelledException2.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DeltaApplier
{
    private MergeProgress progressListener = new ActivationListener(this);
    private File dataFile;
    private File indexFile;
    private boolean cancelled = false;
    private DeltaContext tracker;
    
    
    public DeltaApplier(File dataFile, File indexFile, DeltaContext tracker)
    {
        this.dataFile = dataFile;
        this.indexFile = indexFile;
        this.tracker = tracker;
    }
    
    public final void copyTo(File outputFile)
        throws IOException, MergeException
    {
        // The listener is removed in the outer finally, so it comes off again after success,
        // failure or cancellation.
        tracker.addProgressListener(progressListener);
        
        BufferedRandomAccessFile dataRaf = new BufferedRandomAccessFile(dataFile, "r", 14);
        OutputStream output = new FileOutputStream(outputFile);
        
        try
        {
            BufferedRandomAccessFile indexRaf = new BufferedRandomAccessFile(indexFile, "r");
            
            try
            {
                DeltaUnit row;
                do
                {
                    if (cancelled)
                    {
                        throw new CancelledException2("");
                    }
                    
                    // A unit of any other type writes nothing, and the loop reads the next one.
                    row = DeltaUnit.read(indexRaf);
                    
                    if (row instanceof CloseDeltaUnit)
                    {
                        break;
                    }
                    else if (row instanceof DeltaAppendUnit)
                    {
                        DeltaAppendUnit appendRow = (DeltaAppendUnit)row;
                        
                        output.write(appendRow.getData());
                    }
                    else if (row instanceof DeltaUseSameUnit)
                    {
                        DeltaUseSameUnit useSameRow = (DeltaUseSameUnit)row; 
                        
                        // Example: offset 100 and length 70000 copy chunks of 32768, 32768 and
                        // 4464 bytes, starting at data position 100.
                        dataRaf.seek(useSameRow.getOffset());
                        
                        int read;
                        byte[] buffer = new byte[1024 * 32];
                        
                        
                        long toRead = useSameRow.getLength();
                        
                        // Math.min keeps the int cast within the buffer size even when the length
                        // is larger than an int. If the data file ends first, readBuffered returns
                        // -1 and the copy stops short with no error.
                        while (toRead > 0 && (read = dataRaf.readBuffered(buffer, 0, (int)Math.min(toRead, buffer.length))) != -1)
                        {
                            if (cancelled)
                            {
                                throw new CancelledException2("");
                            }
                            
                            output.write(buffer, 0, read);
                            toRead -= read;
                        }
                    }
                }
                while (!(row instanceof CloseDeltaUnit));    
            }
            finally
            {
                indexRaf.close();
            }
        }
        finally
        {
            dataRaf.close();
            output.close();
            
            tracker.removeProgressListener(progressListener);
        }
    }

    /**
     * apply and applyDelta are other names for copyTo and behave the same.
     */
    public final void apply(File outputFile)
        throws IOException, MergeException
    {
        copyTo(outputFile);
    }

    public final void applyDelta(File outputFile)
        throws IOException, MergeException
    {
        copyTo(outputFile);
    }

    /**
     * The flag takes effect at the next unit or 32 KB chunk, never in the middle of a write. The
     * method returns the value it stored.
     */
    static final boolean setCancelled(DeltaApplier deltaApplier, boolean cancelled)
    {
        deltaApplier.cancelled = cancelled;
        return cancelled;
    }
}
