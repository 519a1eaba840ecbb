/*
 * A log record of type DELETE for a path, with empty data.
 */
package unnamed;

/**
 * A file deleted.
 */
class BaseLogRecord extends LogRecord
{
    BaseLogRecord(long sequence, long time, String path)
    {
        super(DELETE, sequence, time, path, new byte[0]);
    }
}
