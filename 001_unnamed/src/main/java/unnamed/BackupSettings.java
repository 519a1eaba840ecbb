package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * The stored settings of a local file system (LfsConfigFile): where its journal and shadow copy
 * live, the journal's sequence numbers and its state flags.
 */
interface BackupSettings
{
    public File getLogDir();

    public File getSyncDir();

    /**
     * The log file sequences are shorts; the record sequence, set by setSyncLogSeq and given by
     * nextLogSeq, is a long.
     */
    public short getLogSequence();

    public void setLogSequence(short logFileSeq);

    public void setLogFileSeq(short logFileSeq);

    public void setSyncLogFileSeq(short syncLogFileSeq);

    public void setSyncLogSeq(long syncLogSeq);

    public long nextLogSeq();

    /**
     * The flags are read and written as separate properties; saving is a separate call.
     */
    public boolean isCleanShutdown();

    public void setCleanShutdown(boolean cleanShutdown);

    public boolean isSyncing();

    public void setSyncing(boolean syncing);

    public boolean isLogging();

    public void setLogging(boolean logging);

    public void save() throws IOException;

    public void saveConfig() throws IOException;
}
