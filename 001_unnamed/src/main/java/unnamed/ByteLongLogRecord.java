package unnamed;

/**
 * An output stream closed: the modified time its file takes, a flag and a second time.
 */
class ByteLongLogRecord extends LogRecord
{
    ByteLongLogRecord(long sequence, long time, String path, long modified, byte flag, long other)
    {
        super(CLOSE, sequence, time, path, join(modified, flag, other));
    }

    private static final byte[] join(long modified, byte flag, long other)
    {
        // Seventeen bytes: modified at 0 to 7, the flag at 8, other at 9 to 16, each long as
        // ByteUtils.longToBytes lays it out.
        byte[] buffer = new byte[17];
        System.arraycopy(ByteUtils.longToBytes(modified), 0, buffer, 0, 8);
        buffer[8] = flag;
        System.arraycopy(ByteUtils.longToBytes(other), 0, buffer, 9, 8);
        return buffer;
    }
}
