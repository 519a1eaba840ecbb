/*
 * Reads a backup file or any input stream through a 32 KB buffer, then a byte counter, then a
 * CRC32 check, so each read updates both the running checksum and the position. Progress is the
 * counted bytes divided by the expected length given at construction. Several methods only
 * delegate to others under a second name required by BackupStream.
 */
package unnamed;

import com.google.common.io.CountingInputStream;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/** Reads a stream while computing its CRC32 checksum and counting the bytes read */
public class ChecksumInputStream implements BackupStream
{
  private long expectedLength = 0;
  private long bytesRead = 0;

  private CountingInputStream source;
  private CheckedInputStream checksum;

  public ChecksumInputStream(String zFilePath, long expectedLength, String zBackupSetID) throws FileNotFoundException
  {
    this(new BackupInputStream(zFilePath, zBackupSetID), expectedLength);
  }

  public ChecksumInputStream(InputStream is, long expectedLength)
  {
    // Backup privilege is turned on only when the given stream is a BackupInputStream, and before
    // any byte is read.
    if (is instanceof BackupInputStream)
      ((BackupInputStream)is).enableBackupPrivilege();
    BufferedInputStream bis = new BufferedInputStream(is, 32768);
    source = new CountingInputStream(bis);
    checksum = new CheckedInputStream(source, new CRC32());
    this.expectedLength = expectedLength;
  }

  public final int read(byte[] b, int off, int r) throws IOException
  {
    int rc = checksum.read(b, off, r);
    // At end of stream rc is -1 and is not added, or the total would drop by one.
    if(rc != -1)
      bytesRead += rc;
    return rc;
  }

  public final int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  public final long getChecksumValue()
  {
    return checksum.getChecksum().getValue();
  }

  public final void closeStream() throws IOException
  {
    checksum.close();
  }

  public final float getProgress()
  {
    // A zero expected length reports complete instead of dividing by zero; otherwise 2048 of 8192
    // bytes gives 0.25, and reading past the expected length gives more than 1.
    if (expectedLength == 0)
      return 1f;
    return (float)source.getCount() / (float)expectedLength;
  }

  public final long getBytesRead()
  {
    return bytesRead;
  }

  public final long getPosition()
  {
    return source.getCount();
  }

  public final int readRange(byte[] b, int off, int r) throws IOException
  {
    return read(b, off, r);
  }

  public final int readChunk(byte[] b, int off, int r) throws IOException
  {
    return read(b, off, r);
  }

  public final long getChecksum()
  {
    return getChecksumValue();
  }

  public final void close() throws IOException
  {
    closeStream();
  }

  public final float getPercent()
  {
    return getProgress();
  }

  /**
   * Returns the count of bytes read, the same value as getBytesRead.
   */
  public final long getCompressedSize()
  {
    return bytesRead;
  }

}
