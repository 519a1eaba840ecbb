/*
 * Manages Windows volume shadow copies for a backup set through a native library. When AppConfig
 * allows it, the constructor loads the library once; if that fails, it logs the failure and
 * carries on. getVolumeShadowName asks native code for a snapshot of the given paths, keeps the
 * returned handle and starts a monitor thread, which checks isSnapShotExist every minute.
 * SetBackupfinish stops that monitor and hands the handle back to native code. Two maps link
 * volume paths to shadow paths and to volume IDs, and the translation methods use them to rewrite
 * paths between the live volume and its shadow.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.AppContext;
import unnamed.Logger;
import unnamed.Pauser;

public class ShadowCopy
{

    public static final String debugProperty = System.getProperty("com.ixdaria.obc.core.bset.file.ShadowCopy.debug");
    /**
     * Set in the static block: true only when the debug property is "true", ignoring case.
     */
    public static final boolean debug;
    private BackupSetEvent backupSetEvent;
    /**
     * Holds the value returned by the native getVolumeShadowName; it is passed back unchanged to
     * the native SetBackupFinish.
     */
    private long shadowHandle;
    /**
     * Static, so snapshot requests are serialized across every ShadowCopy instance, not only
     * within one object.
     */
    private static final Object lock = new Object();
    private ObcRes res;
    /**
     * Maps each volume path to its shadow path; VolumeToShadowPath and ShadowPathToVolume read it
     * in opposite directions.
     */
    public HashMap shadowPaths;
    /**
     * Maps each volume path to its volume ID; isSnapShotExist checks every key and getIDToVolume
     * searches the values.
     */
    private HashMap volumeIds;
    public static boolean libraryLoaded = false;
    public boolean snapShotCreated;
    private Thread monitorThread;
    /**
     * Set true once a snapshot request succeeds and cleared by SetBackupfinish; the monitor loop
     * exits once it reads false.
     */
    public boolean monitoring;
    /**
     * Shared with the monitor thread through getWaiter; the monitor sleeps on it.
     */
    private Pauser waiter;

    public ShadowCopy(BackupSetEvent backupSetEvent)
    {
        res = AppContext.getObcRes();
        shadowPaths = new HashMap();
        volumeIds = new HashMap();
        snapShotCreated = false;
        monitorThread = null;
        monitoring = false;
        waiter = new Pauser();
        this.backupSetEvent = backupSetEvent;
        // A failed library load is not fatal: warnings and an info note go to both the local and
        // the server logs, and the object is still built with libraryLoaded false.
        if(AppConfig.shadowCopySupported)
            try
            {
                loadDll();
            }
            catch(ShadowExpt$UnableToLoadLibrary e)
            {
                backupSetEvent.fireLogWarnEvent(res.getFormattedString("COMMON_ERROR", e.getMessage()));
                backupSetEvent.fireLogServerWarnEvent(res.getFormattedString("COMMON_ERROR", e.getMessage()));
                backupSetEvent.fireLogWarnEvent(res.getString("SC_NOT_RUN"));
                backupSetEvent.fireLogServerWarnEvent(res.getString("SC_NOT_RUN"));
                backupSetEvent.fireLogInfoEvent(res.getString("SC_NORMAL_RUN"));
                backupSetEvent.fireLogServerInfoEvent(res.getString("SC_NORMAL_RUN"));
            }
    }

    public native long getVolumeShadowName(ArrayList arraylist, int i, BackupSetEvent backupsetevent, String s);

    public native void SetBackupFinish(long l, boolean flag, BackupSetEvent backupsetevent);

    public native boolean isShadowExist(String s);

    /**
     * Stops the monitor before releasing the snapshot: clearing monitoring makes its loop exit at
     * the next check, and pause is called on the Pauser it sleeps on. The native call runs even if
     * no monitor was started.
     */
    public final void SetBackupfinish(boolean snapShotStatus)
    {
        if(debug)
            System.out.println((new StringBuffer()).append(" [ShadowCopy.SetBackupfinish] Class pointer").append((new Long(shadowHandle)).toString()).toString());
        if(monitorThread != null && monitorThread.isAlive())
        {
            monitoring = false;
            waiter.pause();
        }
        SetBackupFinish(shadowHandle, snapShotStatus, backupSetEvent);
    }

    /**
     * The debug parameter hides the static field and only chooses between the DEBUG and NODEBUG
     * strings passed to native code.
     */
    public final void getVolumeShadowName(ArrayList path, boolean debug)
    {
        // Emptied before the request so that shadow paths from an earlier snapshot are not reused;
        // volumeIds is not cleared here.
        shadowPaths.clear();
        synchronized(lock)
        {
            try
            {
                String debugMode = "NODEBUG";
                if(debug)
                    debugMode = "DEBUG";
                // If this throws, the monitor is not started: the error code is translated and
                // logged as info in both logs, and the method still returns normally.
                shadowHandle = getVolumeShadowName(path, path.size(), backupSetEvent, debugMode);
                monitoring = true;
                ShadowCopy$keepShadowAlive keepAlive = new ShadowCopy$keepShadowAlive(this, path);
                monitorThread = new Thread(keepAlive, "ShadowCopy Monitor");
                monitorThread.start();
            }
            catch(Exception e)
            {
                String errorMsg = e.getMessage();
                backupSetEvent.fireLogInfoEvent(res.getFormattedString("COMMON_ERROR", translateError(errorMsg)));
                backupSetEvent.fireLogServerInfoEvent(res.getFormattedString("COMMON_ERROR", translateError(errorMsg)));
                backupSetEvent.fireLogInfoEvent(res.getString("SC_NORMAL_RUN"));
                backupSetEvent.fireLogServerInfoEvent(res.getString("SC_NORMAL_RUN"));
            }
            return;
        }
    }

    /**
     * Picks the library by Windows XP versus later and by 32 versus 64 bit, then loads it once. A
     * SecurityException or UnsatisfiedLinkError becomes ShadowExpt$UnableToLoadLibrary naming the
     * library. libraryLoaded is set only on success, so a later construction tries again.
     */
    private static final synchronized void loadDll()
        throws ShadowExpt$UnableToLoadLibrary
    {
        if(libraryLoaded)
            return;
        String library;
        if(AppConfig.isWindowsXp && AppConfig.is64Bit)
        {
            library = "shwcpyxp64";
        }
        else
        if(AppConfig.isWindowsXp && !AppConfig.is64Bit)
        {
            library = "shwcpyxp32";
        }
        else
        if(AppConfig.is64Bit)
        {
            library = "shwcpy2k364";
        }
        else
        if(AppConfig.is64Bit)
        {
            throw new ShadowExpt$UnableToLoadLibrary("[ShadowCopy.loadDLL] Unsupported operating system");
        }
        else
        {
            library = "shwcpy2k332";
        }
        try
        {
            if(debug)
                System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.loadDLL] Loading ").append(library).append(".dll").toString());
            System.loadLibrary(library);
        }
        catch(SecurityException SEcurity)
        {
            String errorMsg = SEcurity.getMessage();
            if(debug)
            {
                System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.loadDLL][SecurityException] ").append(errorMsg).toString());
                SEcurity.printStackTrace();
            }
            throw new ShadowExpt$UnableToLoadLibrary(library);
        }
        catch(UnsatisfiedLinkError LinkError)
        {
            String errorMsg = LinkError.getMessage();
            if(debug)
            {
                System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.loadDLL][UnsatisfiedLinkError] ").append(errorMsg).toString());
                LinkError.printStackTrace();
            }
            throw new ShadowExpt$UnableToLoadLibrary(library);
        }
        libraryLoaded = true;
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.loadDLL] Loaded ").append(library).append(".dll successfully").toString());
    }

    public final void addToMap(String sPath, String shadowPath)
    {
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.addToMap]").append(" volume='").append(sPath).append("'").append(" shadow='").append(shadowPath).append("'").toString());
        shadowPaths.put(sPath, shadowPath);
    }

    public final void addToID(String sPath, String VolumeID)
    {
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.addToID]").append(" volume='").append(sPath).append("'").append(" VSSID='").append(VolumeID).append("'").toString());
        volumeIds.put(sPath, VolumeID);
    }

    /**
     * Reverse lookup in volumeIds: returns the volume whose ID equals the argument, or the
     * argument itself when none does.
     */
    public final String getIDToVolume(String VolumeID)
    {
        String s = VolumeID;
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.getIDToVolume]").append(" VSSID='").append(VolumeID).append("'").toString());
label0:
        {
            Set entries = volumeIds.entrySet();
            Map.Entry entry;
            for(Iterator iterator = entries.iterator(); iterator.hasNext();)
            {
                entry = (Map.Entry)iterator.next();
                String sKey = (String)entry.getKey();
                String sValue = (String)entry.getValue();
                if(VolumeID.equals(sValue))
                {
                    s = sKey;
                    break label0;
                }
            }

        }
        return s;
    }

    /**
     * Rewrites a live path to its shadow path using the first non-empty volume key that is a
     * prefix. For example, key C:\ with shadow S turns C:\data\a.txt into S\data\a.txt on Windows.
     * With no match the input comes back unchanged; if several keys match, HashMap iteration order
     * decides which one is used.
     */
    public final String VolumeToShadowPath(String sInputPath)
    {
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.VolumeToShadowPath]").append(" sInputPath='").append(sInputPath).append("'").toString());
        String s = sInputPath;
        Set entries = shadowPaths.entrySet();
        Map.Entry entry;
        for(Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            entry = (Map.Entry)iterator.next();
            String sKey = (String)entry.getKey();
            // An empty key would be a prefix of every path, so it is skipped.
            if(sInputPath.startsWith(sKey) && !"".equals(sKey))
            {
                String sValue = (String)entry.getValue();
                Logger.debug("sInputPath", sInputPath);
                Logger.debug("sKey", sKey);
                sKey = sInputPath.substring(sKey.length());
                s = (new StringBuffer()).append(sValue).append(File.separator).append(sKey).toString();
                break;
            }
        }

        return s;
    }

    /**
     * Reverses VolumeToShadowPath: with shadow S and key C:\, the path S\data\a.txt becomes
     * C:\data\a.txt; input that matches no shadow is returned unchanged.
     */
    public final String ShadowPathToVolume(String sInputPath)
    {
        if(debug)
            System.out.println((new StringBuffer()).append(DateUtil.getTimestamp()).append(" [ShadowCopy.ShadowPathToVolume]").append(" sInputPath='").append(sInputPath).append("'").toString());
        String s = sInputPath;
        Set entries = shadowPaths.entrySet();
        Map.Entry entry;
        for(Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            entry = (Map.Entry)iterator.next();
            String sValue = (String)entry.getValue();
            if(sInputPath.startsWith(sValue))
            {
                String sKey = (String)entry.getKey();
                // The +1 drops the one separator character that VolumeToShadowPath put after the
                // shadow prefix.
                s = (new StringBuffer()).append(sKey).append(sInputPath.substring(sValue.length() + 1)).toString();
                break;
            }
        }

        return s;
    }

    public final void SetSnapShotCreate(boolean flag)
    {
        if(debug)
            System.out.println(" [ShadowCopy.SetSnapShotCreate] SnapShot Created");
        snapShotCreated = flag;
    }

    public final boolean IsSnapShotCreated()
    {
        if(debug)
            System.out.println((new StringBuffer()).append(" [ShadowCopy.IsSnapShotCreated]").append((new Boolean(snapShotCreated)).toString()).toString());
        return snapShotCreated;
    }

    /**
     * Replaces each of the six known VSS error codes with its text from the resource bundle; any
     * other message is returned as it is.
     */
    private final String translateError(String errorMsg)
    {
        String trans = errorMsg;
        if(trans.equals("VSS_E_BAD_STATE"))
            trans = res.getString("VSS_E_BAD_STATE");
        if(trans.equals("VSS_E_MAXIMUM_NUMBER_OF_VOLUMES_REACHED"))
            trans = res.getString("VSS_E_MAXIMUM_NUMBER_OF_VOLUMES_REACHED");
        if(trans.equals("VSS_E_SNAPSHOT_SET_IN_PROGRESS"))
            trans = res.getString("VSS_E_SNAPSHOT_SET_IN_PROGRESS");
        if(trans.equals("VSS_E_MAXIMUM_NUMBER_OF_SNAPSHOTS_REACHED"))
            trans = res.getString("VSS_E_MAXIMUM_NUMBER_OF_SNAPSHOTS_REACHED");
        if(trans.equals("VSS_E_VOLUME_IN_USE"))
            trans = res.getString("VSS_E_VOLUME_IN_USE");
        if(trans.equals("VSS_E_VOLUME_NOT_SUPPORTED"))
            trans = res.getString("VSS_E_VOLUME_NOT_SUPPORTED");
        return trans;
    }

    /**
     * Asks native code whether a shadow exists for each volume key with a backslash added, and
     * returns false at the first one missing. An empty volumeIds map gives true, and so does an
     * UnsatisfiedLinkError, so a missing native method never stops the monitor on its own.
     */
    public final synchronized boolean isSnapShotExist()
    {
        boolean existing;
        try
        {
            Set entries = volumeIds.entrySet();
            Map.Entry entry;
            for(Iterator iterator = entries.iterator(); iterator.hasNext();)
            {
                entry = (Map.Entry)iterator.next();
                String sVolume = (String)entry.getKey();
                existing = isShadowExist((new StringBuffer()).append(sVolume).append("\\").toString());
                if(!existing)
                    return false;
            }

        }
        catch(UnsatisfiedLinkError e)
        {
            return true;
        }
        return true;
    }

    /**
     * Static accessor that the monitor thread uses to sleep on this copy's Pauser.
     */
    public static final Pauser getWaiter(ShadowCopy shadowCopy)
    {
        return shadowCopy.waiter;
    }

    static 
    {
        debug = "true".equalsIgnoreCase(debugProperty);
    }
}
