package unnamed;

/**
 * Set to -1 by the weekly resync (RpsSenderJob): the next scan's connection then takes nothing as
 * already held by the receiver and sends every file again, and clears the flag when it has done
 * so.
 */
class ResyncState
{
    /**
     * RpsConnection treats only -1 as a resync; 0 is the normal state.
     */
    static int resetFlag = 0;
}
