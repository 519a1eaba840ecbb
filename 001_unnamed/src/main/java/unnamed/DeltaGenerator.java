/*
 * Builds a block-level delta of one file against a list of existing blocks and passes each piece
 * to emitUnit. getFullPairs supplies the blocks, which are sorted and then indexed by the low 16
 * bits of their weak checksum. scanAndMatch slides a window over the file, keeping a rolling weak
 * checksum and a ring buffer of the window's bytes. A block matches when its weak checksum and
 * length equal the window's and its hash equals the window's MD5; any unmatched bytes before it go
 * out as literal units. Output starts with an open unit and ends with a close unit, and
 * setInterrupted sets a flag the loops poll to stop with CancelledException2.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public abstract class DeltaGenerator
  implements Runnable, BackupSource
{
  private String filePath;
  private String fileName;
  private long fileLength;
  private DataBlockList pairs;
  private StreamWriter reader;
  private BackupInputStream file;
  private BufferSizeConfig source;
  private DeltaContext progress;
  private MergeProgress lock = new SessionListener(this);

  private boolean interrupted = false;
  /**
   * Bucket index keyed by the low 16 bits of a block's weak checksum: each slot holds the position
   * in the sorted block list of the first block with that key, or -1 when no block has it.
   */
  private int[] hashTable = new int[65536];

  /**
   * Candidates from the latest findMatches call; cleared and refilled on every lookup, so it is
   * only valid until the next one.
   */
  private ArrayList matches = new ArrayList(1024);

  public abstract DataBlockList getFullPairs(BufferSizeConfig compressedDestQueryStream) throws MergeException;

  public abstract void emitUnit(BufferSizeConfig out, DeltaUnit part)
    throws MergeException;

  public DeltaGenerator(BufferSizeConfig source, String path, String fileName, long fileLength, DeltaContext progress)
  {
    this.source = source;
    this.filePath = path;
    this.fileName = fileName;
    this.fileLength = fileLength;
    this.progress = progress;

    // Every slot starts at -1 so findMatches can tell an empty bucket from a block at index 0.
    for (int i = 0; i < this.hashTable.length; i++)
    {
      this.hashTable[i] = -1;
    }
  }

  public final void run()
  {
    try
    {
      generate();
    }
    catch (Exception ex)
    {
      // Any failure, CancelledException2 included, is handed to the progress object instead of
      // escaping run.
      this.progress.dispatchError(ex);
    }
  }

  public final void generate()
    throws IOException, MergeException
  {
    // The listener is registered only while the work runs; the finally block removes it even when
    // loading, sorting or scanning throws.
    this.progress.addListener(this.lock);
 
      try
      {
        this.pairs = getFullPairs(this.source);
        // Sorting must come before scanAndMatch, because the bucket index is built from the sorted
        // order.
        sortPairs();
        scanAndMatch();
      }
      finally
      {
        this.progress.removeListener(this.lock);
      }
  }

  private final void sortPairs()
  {
    Collections.sort(this.pairs, new DataBlockComparator(null));
    // i counts positions in the sorted list; only the first block seen for each key is stored, so
    // findMatches starts at the earliest block of that key and walks forward.
    int i = 0;

    for (Iterator pairs = this.pairs.iterator(); pairs.hasNext(); )
    {
      DataBlock p = (DataBlock)pairs.next();
      int key = hashKey(p);

      if (this.hashTable[key] == -1)
      {
        this.hashTable[key] = i;
      }

      i++;
    }
  }

  private final void scanAndMatch()
    throws IOException, MergeException
  {
    int chunkSize = this.source.getBufferSize();
    // With a buffer size of 4096 this threshold is 8192 / 2 = 4096; with 16384 it is 8192.
    int halfOfChunkSize = Math.max(chunkSize, 8192) / 2;
    // Used as a mask for ring-buffer positions, which acts as a modulo only when the buffer size
    // is a power of two; with 4096, offset 4096 masks to slot 0.
    long chunkBitSizeNumber = chunkSize - 1;
    byte[] chunkBuffer = new byte[chunkSize];

    ByteOutput weakChecksum = new RollingChecksum(chunkSize);
    this.file = new BackupInputStream(this.filePath, this.fileName);
    DataOutputStream compressedDestQueryStream = this.source.getOutputStream();
    this.reader = new StreamWriter(this.file, compressedDestQueryStream, chunkSize);
    int iRunningBlockSize = 0;
    int smallestLength = this.pairs.getSmallestLength();

    // Offsets of the last matched and last consumed byte, both -1 before any byte, so differences
    // between them are byte counts.
    long lLastMatchByte = -1L;
    long lFileOffset = -1L;
    int hashKey = -1;
    int iOffset = 0;
    int iBytes = 0;

    int falseRatio = 0;
    int iWeakChksum;
    int selector = 0;
    int iterations = 0;

    try
    {
      // Progress is reported roughly every tenth of the file length, as a percentage of bytes
      // consumed.
      long progressFeedLength = this.fileLength / 10L;
      long upToProgressFeedLength = progressFeedLength;

      this.progress.dispatchCancel(new Integer(0));
      // look up for same blocks
      OpenDeltaUnit open = new OpenDeltaUnit();

      emitUnit(this.source, open);
      byte[] buf = new byte[32768];

      while (true)
      {
        // iOffset and iBytes track the unread part of buf; a new read happens only once it is used
        // up.
        if (iBytes <= 0)
        {
          int size = this.reader.read(buf);
          if (size == -1)
          {
            this.progress.dispatchCancel(new Integer(100));
            // At end of input everything after the last match is unsent; e.g. last match ending at
            // 9999 and last consumed byte at 10499 gives 500 literal bytes from offset 10000.
            boolean trailingBytes = lFileOffset - lLastMatchByte > 0L;

            if (trailingBytes)
            {
              emitLiteralRange(lLastMatchByte + 1L, lFileOffset - lLastMatchByte);
            }

            CloseDeltaUnit cps = new CloseDeltaUnit();

            emitUnit(this.source, cps);
            return;
          }
          iOffset = 0;
          iBytes = size;
        }
        if (this.interrupted)
        {
          throw new CancelledException2("interrrupt!!!");
        }
        if (upToProgressFeedLength < lFileOffset)
        {
          this.progress.dispatchCancel(new Integer((int)(lFileOffset * 100L / this.fileLength)));
          upToProgressFeedLength += progressFeedLength;
        }
        // When the smallest block exceeds half of max(buffer size, 8192), shorter windows cannot
        // match, so the window jumps straight to the smallest block length and is checked there;
        // e.g. smallest 6000, buffer size 8192, empty window: c = 6000.
        if ((iRunningBlockSize < smallestLength) && (smallestLength > halfOfChunkSize)&& (smallestLength <= iRunningBlockSize + iBytes))
        {
          int c = smallestLength - iRunningBlockSize;

          if (debug)
          {
            System.out.println(new StringBuffer().append(DateUtil.logPrefix()).append("Length to smallest block='").append(c).append("'").toString());
          }
          weakChecksum.writeBytes(buf, iOffset, c);
          // Bytes go into the ring at the slot after the last consumed offset, split into two
          // copies when they run past the end of chunkBuffer.
          int maxItToReachEndOfChunkBuffer = (int)(lFileOffset + 1L & chunkBitSizeNumber);
          int remainToArriveChunkEnd = chunkBuffer.length - maxItToReachEndOfChunkBuffer;

          if (remainToArriveChunkEnd >= c)
          {// make sure all bytes copied into chunkBuffer
            System.arraycopy(buf, iOffset, chunkBuffer, maxItToReachEndOfChunkBuffer, c);
          }
          else
          {
            int c2 = c - remainToArriveChunkEnd; // copy leftover into chunkBuffer
            System.arraycopy(buf, iOffset, chunkBuffer, maxItToReachEndOfChunkBuffer, remainToArriveChunkEnd);
            System.arraycopy(buf, iOffset + remainToArriveChunkEnd, chunkBuffer, 0, c2); // copy remaining byte from buff
          }

          lFileOffset += c;
          iRunningBlockSize = smallestLength;
          iOffset += c;
          iBytes -= c;
        }
        else if (iRunningBlockSize + iBytes < chunkSize)
        {
          weakChecksum.writeBytes(buf, iOffset, iBytes);
          int x = (int)(lFileOffset + 1L & chunkBitSizeNumber);
          int y = chunkBuffer.length - x;

          if (y >= iBytes)
          {
            System.arraycopy(buf, iOffset, chunkBuffer, x, iBytes);
          }
          else
          {
            int z = iBytes - y;
            System.arraycopy(buf, iOffset, chunkBuffer, x, y);
            System.arraycopy(buf, iOffset + y, chunkBuffer, 0, z);
          }

          lFileOffset += iBytes;
          iRunningBlockSize += iBytes;
          iBytes = 0;
          continue;
        }
        else if ((iRunningBlockSize < chunkSize) && (chunkSize <= iRunningBlockSize + iBytes))
        {
          int c = chunkSize - iRunningBlockSize;

          weakChecksum.writeBytes(buf, iOffset, c);
          int x = (int)(lFileOffset + 1L & chunkBitSizeNumber);
          int y = chunkBuffer.length - x;

          if (y >= c)
          {
            System.arraycopy(buf, iOffset, chunkBuffer, x, c);
          }
          else
          {
            int z = c - y;
            System.arraycopy(buf, iOffset, chunkBuffer, x, y);
            System.arraycopy(buf, iOffset + y, chunkBuffer, 0, z);
          }

          lFileOffset += c;
          iRunningBlockSize = chunkSize;
          iOffset += c;
          iBytes -= c;
        }
        else
        {
          // Window full: roll forward one byte, overwriting the oldest byte in the ring, so every
          // later offset is checked.
          weakChecksum.writeByte(buf[iOffset]);
          chunkBuffer[(int)((lFileOffset += 1L) & chunkBitSizeNumber)] = buf[iOffset];
          iOffset++;
          iBytes--;
        }
        iterations++;
        // The value from length() is used as the window's weak checksum; findMatches keeps blocks
        // whose checksum and length equal the window's, and an empty result skips the MD5.
        iWeakChksum = weakChecksum.length();
        findMatches(iWeakChksum, iRunningBlockSize);

        if (this.matches.isEmpty())
          continue;
        if (debug)
        {
          System.out.println(new StringBuffer().append(DateUtil.logPrefix()).append("Checking checksum ... lFileOffset=").append(lFileOffset).append(" iWeakChksum: ")
            .append(iWeakChksum).append(" iRunningBlockSize: ").append(iRunningBlockSize)
            .append("\n")
            .toString());
        }
        int iIdxStartValue = -1;

        // A full window's oldest byte sits in the slot after the newest; a shorter window starts
        // iRunningBlockSize slots before the next free slot.
        if (iRunningBlockSize == chunkSize)
        {
          iIdxStartValue = (int)(lFileOffset + 1L & chunkBitSizeNumber);
        }
        else
        {
          iIdxStartValue = (int)(lFileOffset + 1L - iRunningBlockSize & chunkBitSizeNumber);
        }
        byte[] strongSum = strongChecksum(chunkBuffer, iIdxStartValue, iRunningBlockSize);

        for (Iterator it = this.matches.iterator(); it.hasNext(); )
        {
          if (this.interrupted)
          {
            throw new CancelledException2("interrrupt!!!");
          }
          DataBlock dp = (DataBlock)it.next();

          // A weak-checksum hit whose hash differs from the window's MD5 is rejected and the next
          // candidate tried.
          if (!Arrays.equals(strongSum, dp.getHash()))
          {
            if (debug)
            {
              System.out.println(  new StringBuffer().append(DateUtil.logPrefix()).append("False Ratio ").append(Integer.toString(falseRatio++)).append("/").append(Integer.toString(selector)).append("/").append(Integer.toString(iterations)).toString());
            }

            continue;
          }

          // Bytes after the last match and before this window go out as literals first; e.g. no
          // earlier match (-1), last consumed offset 9999 and a 4096-byte window give 5904 bytes
          // from offset 0.
          long lUnMatchByte = lFileOffset - lLastMatchByte - iRunningBlockSize;

          if (lUnMatchByte > 0L)
          {
            emitLiteralRange(lLastMatchByte + 1L, lUnMatchByte);
          }

          if (debug)
          {
            System.out.println(new StringBuffer().append(DateUtil.logPrefix()).append("Found same block. Offset='").append(dp.getOffset()).append("' Length='").append(dp.getLength()).append("'").toString());
          }

          DeltaUseSameUnit use = new DeltaUseSameUnit(dp.getOffset(), dp.getLength());

          emitUnit(this.source, use);
          // After a match the window restarts empty at the next byte, the checksum is flushed, and
          // the remaining candidates are skipped.
          iRunningBlockSize = 0;
          lLastMatchByte = lFileOffset;
          weakChecksum.flush();
          break;
        }
      }
    }
    finally
    {
      // The reader and the destination stream are closed on every exit, including cancellation and
      // failures.
      this.reader.close();
      compressedDestQueryStream.close();
    }
  }

  /**
   * Sends file bytes from offset for length bytes as append units of at most the buffer size, read
   * through a second stream, then reopens the main stream at its saved position and moves the old
   * reader's state into a new StreamWriter so scanning resumes where it was.
   */
  private final void emitLiteralRange(long offset, long length)
    throws IOException, MergeException
  {
    int bufSize = this.source.getBufferSize();
    byte[] buf = new byte[bufSize];
    long lLastFilePos = this.file.getPosition();

    this.reader.close();
    // re-read the unmatched range from a separate stream
    InputStream r = new BackupInputStream(this.filePath, this.fileName);

    try
    {
      r.skip(offset);
      long cpy = length;

      while (cpy > 0L)
      {
        if (this.interrupted)
        {
          throw new CancelledException2("interrrupt!!!");
        }
        // Each piece is copied into an array of its exact size; end of file before length bytes
        // ends the loop early.
        int cnt = r.read(buf, 0, cpy > buf.length ? buf.length : (int)cpy);

        if (cnt == -1) break;
        byte[] c = new byte[cnt];

        System.arraycopy(buf, 0, c, 0, c.length);
        DeltaAppendUnit append = new DeltaAppendUnit(offset, cnt, c);

        emitUnit(this.source, append);
        offset += cnt;
        cpy -= cnt;
      }
    }
    finally
    {
      r.close();
    }

    // reopen the input at the previous position and carry the reader state over
    this.file = new BackupInputStream(this.filePath, this.fileName);
    this.file.skip(lLastFilePos);
    StreamWriter tmpReader = this.reader;
    DataOutputStream out = this.source.getOutputStream();

    this.reader = new StreamWriter(this.file, out, bufSize);
    this.reader.takeStateFrom(tmpReader);
  }

  /**
   * Starts at the bucket's first index and stops at the first block with another key, so it relies
   * on the sort keeping blocks of one key together; within the bucket both the full checksum and
   * the length must match.
   */
  private final void findMatches(int weakChecksum, int blockLength)
  {
    this.matches.clear();

    int iHashKey = hashIndex(weakChecksum);
    int iPosition = this.hashTable[iHashKey];

    if (iPosition == -1)
    {
      return;
    }

    for (int i = iPosition; i < this.pairs.size(); i++)
    {
      DataBlock block = (DataBlock)this.pairs.get(i);
      int k = hashKey(block);

      if (iHashKey != k)
      {
        return;
      }

      if ((block.getId() == weakChecksum) && (blockLength == block.getLength()))
      {
        this.matches.add(block);
      }
    }
  }
  
  private static final int hashKey(DataBlock block)
  {
	  // Keeps the low 16 bits, giving 0..65535, the range of hashTable; hashIndex applies the same
	  // mask to a window checksum so both land in the same slot.
	  return 65535 & block.getId();
  }

  private static final int hashIndex(int sum)
  {
    return 65535 & sum;
  }

  private static final byte[] strongChecksum(byte[] bytes, int offset, int length)
  {
    return StringUtil.md5Digest(bytes, offset, length);
  }

  static final int getHashKey(DataBlock block)
  {
    return hashKey(block);
  }

  /**
   * True makes the next poll in the scan, match or literal loop throw CancelledException2; returns
   * the value it was given.
   */
  static final boolean setInterrupted(DeltaGenerator src, boolean interrupted)
  {
    src.interrupted = interrupted;
    return interrupted;
  }
}
