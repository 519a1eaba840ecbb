package unnamed;

import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;

/**
 * Seed load of a Lotus Domino backup set: the local job of a Lotus Notes set, copying the Domino
 * server's databases, notes.ini and archived transaction logs.
 */
public class DominoSeedJob extends LocalBackupJob
{
    public DominoSeedJob(AppContext appContext, String backupSetId, String backupType, String destDir, BackupSetEvent event)
        throws LotusExpt, IOException
    {
        super(appContext, backupSetId, backupType, destDir, event);
    }

    protected final LocalStorage createEngine(String basePath, long time, String iniFile, BackupSet backupSet, BackupSetEvent event, String appDir)
        throws LotusExpt
    {
        // The engine the local job runs. A LotusExpt thrown while building it passes to the
        // caller.
        return new LotusDominoBackup(basePath, time, iniFile, backupSet, event, appDir);
    }
}
