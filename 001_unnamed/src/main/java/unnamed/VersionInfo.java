package unnamed;

public class VersionInfo
{
    /**
     * The full version joins both parts with a dot.
     */
    public static String majorVersion = "5.2";
    public static String minorVersion = "5.0";
    public static String fullVersion = majorVersion + "." + minorVersion;
}
