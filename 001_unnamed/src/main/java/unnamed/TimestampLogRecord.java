package unnamed;

/**
 * A directory made, with its parents.
 */
class TimestampLogRecord extends LogRecord
{
    TimestampLogRecord(long sequence, long time, String path)
    {
        // A mkdirs record carries no data, hence the empty byte array.
        super(MKDIRS, sequence, time, path, new byte[0]);
    }
}
