package unnamed;

/**
 * A file's modified time set.
 */
class LongLogRecord extends LogRecord
{
    LongLogRecord(long sequence, long time, String path, long modified)
    {
        // The modified time becomes the record's 8-byte buffer, which redo reads back from offset
        // 0.
        super(SET_TIME, sequence, time, path, ByteUtils.longToBytes(modified));
    }
}
