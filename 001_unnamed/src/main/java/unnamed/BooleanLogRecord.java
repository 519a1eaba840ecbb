package unnamed;

/**
 * An output stream opened, appending or not.
 */
class BooleanLogRecord extends LogRecord
{
    BooleanLogRecord(long sequence, long time, String path, boolean append)
    {
        // The payload is a single byte: 1 when appending, 0 otherwise.
        super(OPEN, sequence, time, path, new byte[] {(byte) (append ? 1 : 0)});
    }
}
