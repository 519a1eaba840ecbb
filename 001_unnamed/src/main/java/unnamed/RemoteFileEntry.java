package unnamed;

/**
 * A file of the server's file list (an F element of GetFileList), stored in a tree as FileItem2
 * stores it. T is the file's last modified time in ms, R and C further times, V the version text
 * (not kept), D the count of deltas since the last full upload and B the buffer size of the
 * checksum the server holds.
 */
public class RemoteFileEntry extends FileItem2
{
    public RemoteFileEntry(String path, String t, String r, String c, String v, boolean file, boolean directory,
            long size, int d, int b, String mailId, String mailFrom, String mailTo, String mailSubject,
            String mailReceiveDate, String mailSendDate, String permission, String status, long originalSize,
            String title)
    {
        // T goes in both as text and as parsed ms. V is not passed on.
        super(path, (short) 0, file, directory, size, t, toLong(t), toLong(r), toLong(c), d, b, mailId, mailFrom,
                mailTo, mailSubject, mailReceiveDate, mailSendDate, permission, status, originalSize, title);
    }

    /**
     * null or "" gives 0. Any other text that is not a number throws NumberFormatException.
     */
    private static final long toLong(String s)
    {
        return s == null || "".equals(s) ? 0L : Long.parseLong(s);
    }
}
