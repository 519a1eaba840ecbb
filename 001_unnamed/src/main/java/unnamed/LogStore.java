package unnamed;

/**
 * A store that mirrors the local file system's writes and closes (ShadowDirectory).
 */
public interface LogStore
{
    /**
     * Fixed when the interface is first loaded, like any interface constant.
     */
    public static final boolean debug = LfsDebugFlags.lfsDebug;
}
