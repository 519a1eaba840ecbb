package unnamed;

import java.io.File;

/**
 * The inverse of PathConverter on the sender: a receiver's top directory back to the sender's
 * path. On Windows "/C" gives the drive "C:" and any other name "//host" the host "\\host";
 * elsewhere the path is the same.
 */
class PathUtil
{
    static final String toPath(String name)
    {
        if (File.separatorChar != '\\')
        {
            return name;
        }
        String path = name.replace('/', '\\');
        // A path that starts with "\\" already names a host and is kept as it is.
        if (path.startsWith("\\") && !path.startsWith("\\\\"))
        {
            // A one-character top name ("\C" or "\C\data") is a drive: "C:" or "C:\data". A longer
            // one gets a second backslash, so "\host\share" becomes "\\host\share".
            path = path.length() > 1 && (path.length() == 2 || path.charAt(2) == '\\')
                ? path.charAt(1) + ":" + path.substring(2) : "\\" + path;
        }
        return path;
    }
}
