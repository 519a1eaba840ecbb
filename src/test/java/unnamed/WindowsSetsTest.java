package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.microsoft.ExDomainPathMgr;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SystemStateExpt$SystemStateNotAvailable;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * The Windows-only set types on this platform, each stopping where RunBackupSet's runner meets
 * the Windows host it needs; and the pure-Java rules they rest on.
 */
class WindowsSetsTest {

    /** An application home and a setting home whose profile holds one set of each Windows type. */
    static AppContext home(File dir) throws Exception {
        File data = new File(dir, "home");
        new File(data, "config").mkdirs();
        AppContext context = new AppContext(dir.getPath(), data.getPath());
        Profile2 profile = new Profile2(context);
        profile.setName("win");
        profile.setDescription("pw");
        String[][] sets = {{"2001", "Microsoft SQL Server", "Microsoft SQL Server/HOST/(local)/shop"},
            {"2002", "Microsoft Exchange Server", "Microsoft Exchange Server/HOST/First Storage Group"},
            {"2003", "System State", "System State"},
            {"2004", "Microsoft Exchange Mail", "Microsoft Exchange Mail/corp.local/MBX/joe"}};
        for (int i = 0; i < sets.length; i++) {
            BackupSet set = new BackupSet(context);
            set.setBackupSetId(sets[i][0]);
            set.setName(sets[i][1]);
            set.setApplicationType(sets[i][1]);
            set.setDestinationDir(new File(dir, "spool").getPath());
            set.getSelectedPaths().add(sets[i][2]);
            profile.getBackupSets().add(set);
        }
        FileOutputStream out = new FileOutputStream(context.getProfileFile());
        out.write(profile.toXml().getBytes("UTF-8"));
        out.close();
        ObmCallInterface.refreshContext(context);
        return context;
    }

    @Test
    void eachTypeStopsAtTheWindowsHostItNeeds(@TempDir File dir) throws Exception {
        AppContext context = home(dir);
        String job = "2024-01-02-03-04-05";

        SQLServerExpt$UnableToLoadLibrary sql = assertThrows(SQLServerExpt$UnableToLoadLibrary.class,
            () -> new SqlServerBackupTask(context, "2001", job, "DATABASE", new BackupSetEvent()));
        assertEquals("Unable to load library SQLServerJNI", sql.getMessage());

        MSExchangeExpt exchange = assertThrows(MSExchangeExpt.class,
            () -> new ExchangeBackupTask(context, "2002", job, "DATABASE", new BackupSetEvent()));
        assertEquals(AppContext.getResources().getMessage("EXCHANGE_COPY_DLL"), exchange.getMessage());

        assertThrows(SystemStateExpt$SystemStateNotAvailable.class,
            () -> new SystemStateBackupTask(context, "2003", job, "", new BackupSetEvent()));

        assertThrows(MSExMessageExpt$UnableToLoadLibrary.class,
            () -> new UploadMsExchangeTask(context, "2004", job, new BackupSetEvent()));
        // what the MAPI runner (MSExchangeMailBackupTask) asks for its manager: a 32-bit Java first
        MSExMessageExpt mapi = assertThrows(MSExMessageExpt.class, () -> MAPIManagerFactory.getExchangeBackupManager());
        if (AppConfig.is64Bit) {
            assertEquals(AppContext.getResources().getMessage("EXCHANGE_RUN_32_BIT"), mapi.getMessage());
        }
    }

    @Test
    void mapiPathsAndDisplayNames() {
        String s = File.separator;
        // a UNC display path is kept under "__", colons become "_"
        assertEquals("/spool/__" + s + "host\\share\\a_b", MAPIExMessageBackupManager.translatePath("/spool", "\\\\host\\share\\a:b"));
        assertEquals("/spool/" + "Server\\Inbox", MAPIExMessageBackupManager.translatePath("/spool/", "Server\\Inbox"));
        // a user's display name is the last CN of the (URL-encoded) distinguished name
        assertEquals("jsmith", MAPINodes.getUserDisplayName("%2Fo%3DOrg%2Fou%3DSite%2Fcn%3DRecipients%2FCN%3Djsmith"));
        assertEquals("plain", MAPINodes.getUserDisplayName("plain"));
        assertEquals("SRV\\Mailbox Store\\jsmith\\Inbox",
            MAPINodes.getDisplayPath("SRV\\Mailbox Store\\%2Fo%3DOrg%2FCN%3Djsmith\\Inbox"));
        assertEquals("SRV\\Public Folders\\x", MAPINodes.getDisplayPath("SRV\\Public Folders\\x"));
    }

    @Test
    void exchangeDomainPathsSwapTheFirstSegmentOnly() throws Exception {
        ExDomainPathMgr paths = new ExDomainPathMgr(null);
        set(paths, "sActiveDirectoryDomain", "corp.local");
        set(paths, "sValidDomain", "example.com");
        assertEquals("example.com/MBX/joe/Inbox", paths.getValidDomainPath("corp.local/MBX/joe/Inbox"));
        assertEquals("corp.local/MBX/joe", paths.getADDomainPath("example.com/MBX/joe"));
        assertEquals("corp.local", paths.getValidDomainPath("corp.local"));
    }

    private static void set(Object o, String name, String value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
