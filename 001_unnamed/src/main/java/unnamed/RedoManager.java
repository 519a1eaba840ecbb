/*
 * Replays log files by reading their records one by one and calling each record's redo with this
 * manager. The manager keeps written files open in an LRU cache keyed by path. Callers register a
 * stream with addStream, fetch it with getAndTouchStream, release it with touchStream and close it
 * with closeStream. Once more than 1024 streams are open, touchStream also evicts one idle stream.
 * The cache and the timing counters are static and shared by all instances. Each instance has its
 * own debug logger, which exists only when the debug flag is set.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedoManager {

  public RedoManager() {
    this(new File("LFSDebug.txt"));
  }

  public RedoManager(File logFile) {
    // Without the debug flag no logger is made and logger stays null, which logDebug and closeAll
    // check for.
    if (LfsDebugFlags.lfsDebug) {
      logger = new FileLogger(logFile, 1048576L, 10, 10000L);
      if (LfsDebugFlags.lfsDebug)
        System.out.println("[RedoManager] Starting logger with file " + logFile.getAbsolutePath());
      // The logger runs on its own thread and receives its lines through offerMessage.
      new Thread(logger).start();
    }
  }

  public String formatLogText(String recordText) {
    return recordText;
  }

  public final void addStream(String filePath, CachedStream bufferedStream) {
    // Marked in use on entry, so eviction in touchStream skips it until the caller releases it
    // with touchStream.
    bufferedStream.setInUse(true);
    cache.put(filePath, bufferedStream);
  }

  public final void closeStream(String filePath) {
    CachedStream bs = (CachedStream) cache.get(filePath);
    if (bs == null) return;
    // Closes the stream according to its runtime type; a stream of neither kind is not closed, but
    // its file time is still set and it still leaves the cache.
    Object stream = bs.getStream();
    try {
      if (stream instanceof BufferedRandomAccessFile) {
        ( (BufferedRandomAccessFile) stream).close();
      }
      else if (stream instanceof OutputStream) {
        ( (OutputStream) stream).close();
      }
      // update last modification time
      File f = new File(filePath);
      if (f.exists()) {
        // Set after closing, since flushing buffered data on close would otherwise move the
        // modification time past the recorded one.
        if (!f.setLastModified(bs.getLastModified())) {
          System.out.println(
            "failed to change last modified time of file " +
            f.getAbsolutePath());
        }
      }
      else {
        System.out.println("file " + f.getAbsolutePath() +
                           "does not exist. Cannot update last modified time");
      }
      cache.remove(filePath);
    }
    catch (Throwable t) {
      // Rethrown without wrapping; the entry stays cached because the removal was skipped.
      throw RedoManager.<RuntimeException>sneakyThrow(t);
    }
  }

  public final void closeStreamsWithPrefix(String prefixString) {
    // Walks the entries from the end and closes each one whose path starts with the prefix; e.g.
    // prefix /data/a closes both /data/a/x and /data/ab.
    List entries = cache.entriesNewerThan(0L);
    for (int i = cache.size() - 1; i >= 0; i--) {
      String key = (String) ( (CacheEntry) entries.get(i)).
        getKey();
      if (key.startsWith(prefixString)) {
        closeStream(key);
      }
    }
  }

  public final CachedStream getStream(String path) {
    return (CachedStream) cache.get(path);
  }

  public final CachedStream getAndTouchStream(String path) {
    CachedStream bs = (CachedStream) cache.get(path);
    if (bs == null) return null;
    bs.setInUse(true);
    return bs;
  }

  public final void touchStream(String path, long lastModified) {
    CachedStream bs = (CachedStream) cache.get(path);
    // For a path not in the cache, only the file's time is set, and only if the file exists.
    if (bs == null) {
      File f = new File(path);
      if (f.exists()) {
        f.setLastModified(lastModified);
      }
      return;
    }

    bs.setInUse(false);
    bs.setLastModified(lastModified);
    // Only when more than 1024 streams are cached: scans from the end of the entry list and closes
    // the first stream not in use, at most one per call; if every stream is in use, nothing is
    // evicted.
    if (cache.size() > 1024) { // lru cache is full
      if (LfsDebugFlags.lfsDebug) logDebug("Maximum opened stream reached.");
      List entries = cache.entriesNewerThan(0L);
      for (int i = cache.size() - 1; i >= 0; i--) {
        CachedStream stream = (CachedStream)
          ( (CacheEntry) entries.get(i)).getValue();
        if (stream.isInUse())
          continue;

        if (LfsDebugFlags.lfsDebug)
          System.out.println("[LogFile] Removing '" + path +
                             "' (Index=" + i + ") from RedoManager.LRUCache ...");
        // Closes the idle entry that was found, then stops after one.
        closeStream((String) ( (CacheEntry) entries.get(i)).getKey());
        break;
      }
    }
  }

  public final synchronized void closeAll() {
    if (LfsDebugFlags.lfsDebug && logger != null) {
      logger.stop();
    }
    // Iterates a snapshot of the entries; a failure on one stream is printed and the loop moves
    // on, and the cache is cleared afterwards either way.
    Set set = cache.snapshot();
    for (Iterator i = set.iterator(); i.hasNext(); ) {
      Map.Entry bs = (Map.Entry) i.next();
      String path = (String) bs.getKey();
      CachedStream stream = (CachedStream) bs.getValue();
      try {
        if (stream.isRandomAccessFile()) {
          ( (BufferedRandomAccessFile) stream.getStream()).close();
        }
        else if (stream.isOutputStream()) {
          ( (OutputStream) stream.getStream()).close();
        }

        // update last modification time
        File f = new File(path);
        if (f.exists()) {
          if (!f.setLastModified(stream.getLastModified())) {
            System.out.println(
              "When closing redoManager, failed to change last modified time of file " +
              f.getAbsolutePath());
          }
        }
        else {
          System.out.println("file " + f.getAbsolutePath() +
                             "does not exist. Cannot update last modified time");
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
    cache.clear();
  }

  public final void logDebug(String logMessage) {
    if (LfsDebugFlags.lfsDebug && logger != null) {
      // Each line holds the current time string, the epoch milliseconds and then the message.
      StringBuffer buffer = new StringBuffer();
      buffer.append(DateUtil.currentTimeString());
      buffer.append(" ");
      buffer.append(System.currentTimeMillis());
      buffer.append(" ");
      buffer.append(logMessage);
      logger.offerMessage(buffer.toString());
    }
  }

  public final void recordRedoTime(int cmd, long processTime) {
    // Adds the time elapsed since processTime to the total for cmd, e.g. a processTime 40 ms ago
    // adds 40. OP_REDO_WRITE adds to its total but keeps no count, and any other code is only
    // logged.
    long difference = System.currentTimeMillis() - processTime;
    logDebug("Time used to redo = " + difference + " ms");
    if (cmd == OP_CREATE) {
      createTimeTotal += difference;
      createCount++;
    }
    else if (cmd == OP_CLOSE) {
      closeTimeTotal += difference;
      closeCount++;
    }
    else if (cmd == OP_WRITE) {
      writeTimeTotal += difference;
      writeCount++;
    }
    else if (cmd == OP_REDO_WRITE) {
      redoWriteTimeTotal += difference;
    }
  }

  public final void recordExistingStream() {
    existingStreamCount++;
  }

  public final void recordNewStream() {
    newStreamCount++;
  }

  public final void redoLogFile(File f) throws IOException {
    try {
      long startingTime = System.currentTimeMillis();
      if (LfsDebugFlags.lfsDebug) {
        System.out.println("Redoing " + f);
        logDebug("Start redo " + f.getAbsolutePath());
      }
      // Opened read-only; reading starts at offset 16, past the header.
      BufferedRandomAccessFile file = new BufferedRandomAccessFile(f, "r",
        14);
      try {
        // skip header
        long lastPos = 16L;
        file.seek(lastPos);

        do {
          LogRecord record = LogRecord.read(f.getPath(), file);
          // A null record or an EOFException ends the replay normally.
          if (record == null) {
            break;
          }

          if (LfsDebugFlags.lfsDebug) {
            String recText = record.getText();
            recText = formatLogText(recText);
            String recType = record.getClass().toString();
            String name = f.getName();
            lastPos = file.getFilePointer();
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(name);
            sb.append("]");
            sb.append("[0x");
            sb.append(Long.toHexString(lastPos));
            sb.append("]");
            sb.append("[");
            sb.append(recType);
            sb.append("]");
            sb.append(" Redoing '");
            sb.append(recText);
            sb.append("' ...");
          }
          record.redo(this);
          // Clears the record's buffer once the record has been applied.
          record.setBuffer(null);
        }
        while (true);
      }
      catch (EOFException ex2)
      {}
      catch (BackupIOException ex3) {
        // The log file's path is put in front of the message, so the failure names the file being
        // replayed.
        throw new BackupIOException("Log file: " + f.getAbsolutePath() +
                                    ", message: " + ex3.getMessage());
      }
      catch (IOException ex) {
        throw new IOException("Log file: " + f.getAbsolutePath() +
                              ", message: " + ex.getMessage());
      }
      finally {
        file.close();
      }

      if (LfsDebugFlags.lfsDebug) {
        logDebug("End redo " + f.getAbsolutePath());
        long endingTime = System.currentTimeMillis();
        long timeUsed = endingTime - startingTime;
        logDebug("Time used to apply log file " +
                 f.getAbsolutePath() + " is " +
                 timeUsed + " ms");
        float createAverage = 0.0F;
        if (createCount > 0L) createAverage = createTimeTotal / createCount;
        float closeAverage = 0.0F;
        if (closeTimeTotal > 0L) closeAverage = closeTimeTotal / closeCount;
        float writeAverage = 0.0F;
        if (writeCount > 0L) writeAverage = writeTimeTotal / writeCount;
        float writeToRedoRatio = 0.0F;
        // Write time as a percentage of redo write time, e.g. 50 ms over 200 ms gives 25%.
        if (redoWriteTimeTotal > 0L) writeToRedoRatio = writeTimeTotal * 100.0F /
          redoWriteTimeTotal;
        logDebug(
          "Average time to create or open stream = " + (createAverage) +
          " ms , close stream = " + (closeAverage) +
          " ms, write stream = " + (writeAverage) +
          " ms, redo write operation = " + redoWriteTimeTotal +
          " ms, write time to redo write time ratio = " + writeToRedoRatio + "%" +
          ", number of existing stream in cache = " + existingStreamCount +
          ", new stream = " + newStreamCount);
      }
    }
    catch (Throwable t) {
      throw RedoManager.<RuntimeException>sneakyThrow(t);
    }
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes this cast unchecked, so a checked throwable leaves without being declared; the
    // RuntimeException return type lets callers write throw before the call.
    throw (T) thrown;
  }

  /**
   * Static, so one cache holds the streams registered through every instance.
   */
  private static LruCacheMap cache = new LargeBuffer();
  private static long createTimeTotal = 0, closeTimeTotal = 0;
  private static long writeTimeTotal = 0, redoWriteTimeTotal = 0;
  private static long createCount = 0, closeCount = 0;
  private static long writeCount = 0;
  private static long existingStreamCount = 0, newStreamCount = 0;
  /**
   * Operation codes that recordRedoTime compares against; they are per-instance fields, not
   * constants.
   */
  public int OP_CREATE = 0;
  public int OP_CLOSE = 1;
  public int OP_WRITE = 2;
  public int OP_REDO_WRITE = 3;
  public FileLogger logger;
}
