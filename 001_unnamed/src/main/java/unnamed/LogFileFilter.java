package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the journal's log files, named "log" + four hex digits + ".alf" (LogWriter).
 */
class LogFileFilter implements FileFilter
{
    public final boolean accept(File file)
    {
        String name = file.getName();
        // 11 characters: "log" (3), four hex digits (4) and ".alf" (4). Only the length is
        // checked, not the digits.
        return file.isFile() && name.length() == 11 && name.startsWith("log") && name.endsWith(".alf");
    }
}
