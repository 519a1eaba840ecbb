package unnamed;

/**
 * Turns a sender's path into the form a receiver keeps it under: separators become '/', and a
 * drive "C:" becomes a first directory "/C" ("C:\data\a.txt" gives "/C/data/a.txt", "\\host\share"
 * gives "//host/share"). A path with '/' separators is returned as it is.
 */
class PathConverter
{
    static final String convert(String path)
    {
        // Any single character before ':' is taken as the drive, and its case is kept.
        if (path.length() > 1 && path.charAt(1) == ':')
        {
            path = "/" + path.charAt(0) + path.substring(2);
        }
        // This runs after the drive step, so "C:\x" gives "/C/x".
        return path.replace('\\', '/');
    }
}
