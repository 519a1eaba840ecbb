/*
 * Stores a write as a WRITE record whose payload is the flag byte, then the written bytes.
 */
package unnamed;

/**
 * Bytes written to an output stream, after a flag byte.
 */
class ByteLogRecord extends LogRecord
{
    ByteLogRecord(long sequence, long time, String path, byte[] bytes, int offset, int length, byte flag)
    {
        super(WRITE, sequence, time, path, join(flag, bytes, offset, length));
    }

    private static final byte[] join(byte flag, byte[] bytes, int offset, int length)
    {
        // Length 3 gives 4 bytes: the flag at index 0, the data at 1 to 3.
        byte[] buffer = new byte[length + 1];
        buffer[0] = flag;
        System.arraycopy(bytes, offset, buffer, 1, length);
        return buffer;
    }
}
