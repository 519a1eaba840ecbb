/*
 * Runs as the ShadowCopy monitor thread started by getVolumeShadowName, sleeping on the copy's
 * shared Pauser between checks until SetBackupfinish clears monitoring or a shadow goes missing.
 */
package com.ixdaria.obc.core.bset.file;

import java.util.ArrayList;

public class ShadowCopy$keepShadowAlive
    implements Runnable
{

    ArrayList paths;
    private final ShadowCopy copy;

    public ShadowCopy$keepShadowAlive(ShadowCopy shadowCopy, ArrayList path)
    {
        copy = shadowCopy;
        paths = path;
    }

    public final void run()
    {
        try
        {
            // Any exception ends the thread without being logged.
            keepAlive();
        }
        catch(Exception ex) { }
    }

    // Checks once a minute while monitoring is on and the snapshots still exist.
    private final void keepAlive()
    {
        do
        {
            if(!copy.monitoring || !copy.isSnapShotExist())
                break;
            ShadowCopy.getWaiter(copy).sleep(60000L);
        } while(true);
    }
}
