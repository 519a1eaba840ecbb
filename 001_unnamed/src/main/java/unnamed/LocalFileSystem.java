/*
 * Wraps java.io file operations on a local tree so each change can be journaled: while the journal
 * is active, writes, renames, deletes, directory creation and timestamp changes each append a
 * record numbered by the storage's next log sequence. A WriteTokenLock orders these changes; close
 * and setBackupEnabled freeze it, each mutator holds a write token for its call, and an output
 * stream holds its token from openOutputStream until closeStream. The storage's clean-shutdown,
 * syncing and logging flags, written out by saveConfig, carry state across runs. After close, each
 * method that tests the closed flag throws the closed-filesystem error.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class LocalFileSystem extends FileManager implements LfsDebugFlags
{
		
	private static final ExceptionMessages messages = new ExceptionMessages();
	/**
	 * Set only by close; once true, methods that test it throw BackupIOException with the closed
	 * message instead of touching the disk.
	 */
	private boolean closed = false;
	  
	private File rootFile;
	private BackupSettings storage;
	/**
	 * Builds the LfsFile entries returned by listFiles2 and records closed files and written bytes
	 * alongside the journal.
	 */
	private ShadowDirectory entryFactory;
	private LogWriter journal;	
	private WriteTokenLock lock;
    private Comparator pathComparator = new PathComparator(this);
    private Comparator dateComparator = new LfsDateComparator(this);

    public LocalFileSystem(File rootFile, File storageFile) throws IOException
    {
        this.rootFile = rootFile;
        storage = new LfsConfigFile(rootFile, this, storageFile);
        // The lock must exist before initialize or the journal open below, since both go through
        // it.
        lock = new WriteTokenLock(this, null);
        
        entryFactory = new ShadowDirectory(storage.getSyncDir());
        journal = new LogWriter(storage);

        // With the clean-shutdown flag set, a sync in progress leads to initialize, while active
        // logging reopens the journal to continue; both branches clear the flag for the open
        // session, and close sets it again. With the flag set and neither state, nothing changes.
        // With the flag clear, initialize resets the journal.
        if(isRecoveryNeeded())
        {
            if(isDirty())
            {
                initialize();
                setStorageFlag(false);
            } else
           	if(isJournalActive())
            {
                journal.open();
                setStorageFlag(false);
                storage.saveConfig();
            }
        } else
            initialize();
    }

    public final void close()
        throws IOException
    {
        // Freezing first keeps other lock users out while the journal closes and the flag is
        // saved; the unfreeze in finally runs even if saving fails, but closed then stays false.
        lock.freeze();
        try
        {
            journal.close();
            storage.setCleanShutdown(true);
            storage.saveConfig();
            closed = true;
        } finally
        {
            lock.unfreeze();
        }
    }

    public final LogWriter getJournal()
    {
        return journal;
    }

    public final BackupSettings getStorage()
    {
        return storage;
    }

    public final boolean isDirectory2(String path)
        throws BackupIOException
    {
        if(closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        else
            return(new File(path)).isDirectory();
    }

    public final boolean isRecoveryNeeded()
    {
        // True when the storage's clean-shutdown flag is set; the constructor uses it to choose
        // between resuming and resetting the journal.
        return storage.isCleanShutdown();
    }

    public final void setStorageFlag(boolean flag)
    {
        storage.setCleanShutdown(flag);
    }

    public final synchronized void initialize()
        throws IOException
    {
        // Turns syncing off and disables the journal; if disabling fails with BackupIOException,
        // logging is set off, both sync sequences are set to -1 and the config is saved. Other
        // exceptions propagate without that reset.
        boolean failed = false;
        try
        {
            storage.setSyncing(false);
            setBackupEnabled(false);
        }
        catch(BackupIOException e)
        {
            failed = true;
        }
        finally{
	        if(failed)
	        {
	            storage.setLogging(false);
	            storage.setSyncLogFileSeq((short)-1);
	            storage.setSyncLogSeq(-1L);
	            storage.saveConfig();
	        }
        }
    }

    public final synchronized boolean isJournalActive()
    {
        return storage.isLogging();
    }

    public final synchronized boolean isDirty()
    {
        return storage.isSyncing();
    }

    public final void setBackupEnabled(boolean flag)
        throws BackupIOException
    {
        if(flag)
        {
            // Already logging: return without reopening the journal or saving again.
            if(isJournalActive())
            	return;
            lock.freeze();
            try
            {
                journal.open();
                // The logging flag is set and saved only after the journal opened, so a failed
                // open leaves it as it was.
                storage.setLogging(flag);
                storage.saveConfig();
            }
            catch(IOException e)
            {
                if(lfsDebug)
                    e.printStackTrace();
                // The IOException is rewrapped so callers see only BackupIOException; only its
                // message carries over.
                throw new BackupIOException(e.getMessage());
            }
            finally
            {
                lock.unfreeze();
            }
        } else
        {
            lock.freeze();
            try
            {
                // Disabling discards the journal: it is closed, its directory deleted and both
                // file sequences reset to 0 before logging is saved as off.
                journal.close();
                journal.deleteLogDir();
                storage.setLogFileSeq((short)0);
                storage.setSyncLogFileSeq((short)0);
                storage.setLogging(flag);
                storage.saveConfig();
            }
            catch(IOException e)
            {
                throw new BackupIOException(e.getMessage());
            }
            finally
            {
                lock.unfreeze();
            }
        }
    }

    public final void sync()
        throws IOException
    {
        // Hands the switch to a new log file to the journal; no token or freeze is taken here.
        if(closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        else
            journal.switchLogFile();
    }

    public final List listFiles3(String path)
    throws BackupIOException
    {
    	long timeStamp = System.currentTimeMillis();           	
        if (closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        else                        
        	return listFiles2(path, timeStamp);            
    }

    public final List listFiles2(String path, long timeStamp)
        throws BackupIOException
    {
        if(closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        File files[] =(new File(path)).listFiles();
        
        // File.listFiles returns null for a path that is not a directory or cannot be read, so
        // callers then get an empty list rather than null.
        if(files == null)
        {
            return new ArrayList(1);
        } else
        {
            int nFiles = files.length;
            ArrayList al = new ArrayList(nFiles);
            for(int i = 0; i < files.length; i++)
            {
                // Entries keep the order java.io.File returned them in, which is unspecified.
                LfsFile aFile = entryFactory.createFile(files[i]);
                al.add(aFile);                
            }            
            return al;
        }
    }
    
    
    public final InputStream openInputStream(String path)
        throws FileNotFoundException, BackupIOException
    {
        if(closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        else
            return new LocalInputStream(this, path);
    }

    /**
     * The shorter forms default to journaling on and an empty logging message.
     */
    public final OutputStream openOutputStream(String s, boolean flag)
      throws IOException
	{
    	return openOutputStream(s, flag, true);
	}

	public final OutputStream openOutputStream(String s, boolean flag, boolean flag1)
      throws IOException
	{
	    return openOutputStream(s, flag, flag1, "");
	}

	public final OutputStream openOutputStream(String s, boolean flag, boolean flag1, String loggingMsg)
      throws IOException
	{
	    if (lfsDebug)
		{
	        System.out.println((new StringBuffer()).append("[LFS.getOutputStream] ").append(s).toString());
		}
	    if (closed)
	        throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
	        
	    TimestampFileOutputStream fos;
	    long timeStamp;

	    // the write token is released when the stream is closed, or here on failure
	    lock.acquireWriteToken((new StringBuffer()).append("getOutputStream, file: ").append(s).append(", message: ").append(loggingMsg).toString());
	    try {
	        timeStamp = System.currentTimeMillis();
	        // The open is journaled with its append flag before the stream exists; flag1 false
	        // skips this record and is also passed on to the stream.
	        if (isJournalActive() && flag1)
	            journal.addBooleanRecord(storage.nextLogSeq(), timeStamp, s, flag);
	        fos = new TimestampFileOutputStream(this, s, flag, null, flag1);
	    } catch (Exception e) {
	            // On any failure the token is released here, since no stream will exist to release
	            // it; non-IO exceptions become an IOException carrying only the message.
	            lock.releaseWriteToken();
	            if ((e instanceof IOException)) {
	                throw (IOException) e;
	            } else {
                throw new IOException(e.getMessage());
            }
	    } 
	    return fos;
	}

    public final long getFileLength(String s)
    {
    	// Like fileExists, reads java.io.File directly with neither the closed check nor the
    	// token; a missing file gives 0.
    	long length = (new File(s)).length();
        return length;
    }

    public final boolean fileExists(String s)
    {
        return (new File(s)).exists();
    }

    public final long getLastModified(String s)
        throws BackupIOException
    {
        lock.acquireWriteToken("getLastModified");
        try
        {
            // The closed check sits inside the try, so the token taken above is still released
            // when it throws.
            if(closed)
                throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
            long l = (new File(s)).lastModified();
            return l;
        }
        finally{
        lock.releaseWriteToken();
        }
    }
    
    public final void setLastModified3(String s, long l)
        throws BackupIOException
    {
        setLastModified2(s, l, true);
    }

    public final void setLastModified2(String s, long l, boolean flag)
        throws BackupIOException
    {
        lock.acquireWriteToken("setLastModified");
        try
        {
        	if(closed)
                throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
            long l1 = System.currentTimeMillis();
            // Unlike rename and delete, the record is added before the change, carrying the new
            // time l and the call time l1.
            if(isJournalActive() && flag)
                journal.addLongRecord(storage.nextLogSeq(), l1, s, l);
            (new File(s)).setLastModified(l);
        }
        finally{
        	lock.releaseWriteToken();
	    }   
    }

    public final boolean renameFile(String s, String s1)
        throws BackupIOException
    {
        return renameFile(s, s1, true);
    }

    public final boolean renameFile(String s, String s1, boolean flag)
        throws BackupIOException
    {
        lock.acquireWriteToken((new StringBuffer()).append("renameTo fromPath:").append(s).append(", toPath: ").append(s1).toString());
        try {
        	boolean flag1 = false;
            if(closed)
                throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
            long l = System.currentTimeMillis();
            // renameTo's result is returned as is, and the record is added whether or not the
            // rename succeeded.
            flag1 = (new File(s)).renameTo(new File(s1));
            if(isJournalActive() && flag)
                journal.addStringRecord(storage.nextLogSeq(), l, s, s1);
            return flag1;
        } finally{
        	lock.releaseWriteToken();
	    }
    }

    public final boolean deleteFile(String s)
        throws BackupIOException
    {
    	return deleteFile(s, true);
    }

    public final boolean deleteFile(String s, boolean flag)
        throws BackupIOException
    {
        lock.acquireWriteToken((new StringBuffer()).append("delete file: ").append(s).toString());
        try {
        	boolean delStatus = false;
	        if(closed)
	            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
	        long l = System.currentTimeMillis();
	        // The delete's result is returned as is, and the record is added even when delete
	        // returned false.
	        delStatus = (new File(s)).delete();
	        if(isJournalActive() && flag)
	            journal.addBaseRecord(storage.nextLogSeq(), l, s);
	        return delStatus;
        } finally{
        	lock.releaseWriteToken();
        }
    }

    public final void makeDirectories(String s)
        throws BackupIOException
    {
    	makeDirectories(s, true);
    }

    public final void makeDirectories(String s, boolean flag)
        throws BackupIOException
    {
    	lock.acquireWriteToken((new StringBuffer()).append("mkdirs file: ").append(s).toString());
        try {
	        if(closed)
	            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
	        long l = System.currentTimeMillis();
	        (new File(s)).mkdirs();
	        // mkdirs' result is not checked, so the record is added even when no directory was
	        // created.
	        if(isJournalActive() && flag)
	            journal.addTimestampRecord(storage.nextLogSeq(), l, s);
        } finally{
        	lock.releaseWriteToken();
        }
    }

    public final void closeStream(String path, long timeStamp, byte b, long rl, Object tsOutputStream, boolean flag, String loggingMsg)
        throws IOException
    {
        // Debug output is written only for threads whose name contains "Log]".
        try {
	        if (lfsDebug && Thread.currentThread().getName().indexOf("Log]") >= 0)
	        	debugLog((new StringBuffer()).append(Thread.currentThread().getName()).append("Close").append(loggingMsg).toString());
	        if(closed)
	            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
	        long curTimeStamp = System.currentTimeMillis();
	        // The shadow directory records the close only when a stream object is supplied.
	        if(tsOutputStream != null)
	            entryFactory.logCloseFile(curTimeStamp, path, tsOutputStream);
	        if(isJournalActive() && flag)
	            journal.addByteLongRecord(storage.nextLogSeq(), curTimeStamp, path, timeStamp, b, rl);
        } finally{
        	// Releases the token taken in openOutputStream, by its logging message, even when the
        	// filesystem is closed or journaling fails.
        	lock.releaseToken(loggingMsg);
        }
    }

    final void writeStream(OutputStream stream, String path, byte bytes[], int offset, int length)
        throws IOException
    {
        if(closed)
            throw new BackupIOException(messages.getString(ExceptionMessages.FS_CLOSED));
        long timeStamp = System.currentTimeMillis();
        // Each write is journaled without testing isJournalActive, unlike the other mutators.
        journal.addByteRecord(storage.nextLogSeq(), timeStamp, path, bytes, offset, length, LogFile.FLAG_NONE);
        if(stream != null)
            entryFactory.logWrite(timeStamp, path, bytes, offset, length, stream);
    }
    
    public static final void debugLog(String logMsg)
    {
    	// 1024 × 1024 × 100 = 104,857,600 bytes; once the file exceeds this, the next message is
    	// written with append off, leaving that one line.
    	long maxLogSize = 1024 * 1024 * 100;
    	if(lfsDebug)
    	{
	    	Date debugDate = new Date();
	    	System.out.println(logMsg);
	    	// A relative path, so the file lands in the current working directory.
	    	File debugLogFile = new File("DebugLFS.txt");
	    	
	    	boolean appendToExist = true;
	    	if(debugLogFile.exists() && debugLogFile.length() > maxLogSize)	// if Debug txt > maxLogSize, reset the debug log file.
	    		appendToExist = false;

	    	try 
	    	{
	    		String msg = debugDate.toString() + " " + logMsg;
	    		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(debugLogFile.getPath(), appendToExist));	    							
	            BufferedWriter bw = new BufferedWriter(out);
	            bw.write(msg);
	            bw.newLine();
	            bw.close();
	    	} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}	    	
    	}
    }
}
