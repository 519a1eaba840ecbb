/*
 * A RENAME log record whose payload is the target path encoded as UTF-8 bytes.
 */
package unnamed;

/**
 * A file renamed to the given path.
 */
class StringLogRecord extends LogRecord
{
    StringLogRecord(long sequence, long time, String path, String target)
    {
        super(RENAME, sequence, time, path, utf8(target));
    }

    private static final byte[] utf8(String s)
    {
        try
        {
            // "UTF8" must be supported by every Java platform, so the default-charset fallback is
            // not expected to run.
            return s.getBytes("UTF8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            return s.getBytes();
        }
    }
}
