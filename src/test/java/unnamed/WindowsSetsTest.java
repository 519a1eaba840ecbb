/*
 * The tests build a temporary application home and setting home whose profile holds five Windows
 * set types, then run RunBackupSet's main on each set with stderr captured and check what that run
 * prints or logs. home must run before run, since run passes dir and dir/home as the program's
 * arguments. The remaining tests call the static path helpers of the MAPI and Exchange classes
 * directly; for ExDomainPathMgr, private fields are set by reflection instead of through the
 * constructor.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.microsoft.ExDomainPathMgr;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;

/**
 * The Windows-only set types run by RunBackupSet on this platform, each stopping where its runner
 * meets the Windows host it needs; and the pure-Java rules they rest on.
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
        // Each row is the set ID, a name that is also the application type, and the one selected
        // path.
        String[][] sets = {{"2001", "Microsoft SQL Server", "Microsoft SQL Server/HOST/(local)/shop"},
            {"2002", "Microsoft Exchange Server", "Microsoft Exchange Server/HOST/First Storage Group"},
            {"2003", "System State", "System State"},
            {"2004", "Microsoft Exchange Mail", "Microsoft Exchange Mail/corp.local/MBX/joe"},
            {"2005", "Microsoft Exchange Mail (MAPI)", "Microsoft Exchange Mail (MAPI)/SRV/Mailbox Store"}};
        for (int i = 0; i < sets.length; i++) {
            BackupSet set = new BackupSet(context);
            set.setBackupSetId(sets[i][0]);
            set.setName(sets[i][1]);
            set.setApplicationType(sets[i][1]);
            set.setDestinationDir(new File(dir, "spool").getPath());
            set.getSelectedPaths().add(sets[i][2]);
            profile.getBackupSets().add(set);
        }
        // The profile goes to disk as UTF-8 XML before refreshContext is called with the context.
        FileOutputStream out = new FileOutputStream(context.getProfileFile());
        out.write(profile.toXml().getBytes("UTF-8"));
        out.close();
        ObmCallInterface.refreshContext(context);
        return context;
    }

    /** What RunBackupSet prints to stderr running the set. */
    static String run(File dir, String set, String type) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Autoflush is on, and the finally block puts the old stream back even when main throws,
        // so later tests print to the real stderr.
        System.setErr(new PrintStream(err, true));
        try {
            RunBackupSet.main(new String[] {dir.getPath(), set, type, new File(dir, "home").getPath()});
        } finally {
            System.setErr(old);
        }
        return err.toString();
    }

    static void assertPrints(File dir, String set, String type, String text) {
        String err = run(dir, set, type);
        // The whole captured output is the failure message, so a missed match shows what was
        // printed instead.
        assertTrue(err.contains(text), err);
    }

    @Test
    void eachTypeStopsAtTheWindowsHostItNeeds(@TempDir File dir) throws Exception {
        home(dir);

        assertPrints(dir, "2001", "DATABASE", "SQLServerExpt$UnableToLoadLibrary: Unable to load library SQLServerJNI");
        assertPrints(dir, "2002", "LOG", "MSExchangeExpt: " + AppContext.getResources().getMessage("EXCHANGE_COPY_DLL"));
        assertPrints(dir, "2003", "", "SystemStateExpt$SystemStateNotAvailable");
        assertPrints(dir, "2004", "", "MSExMessageExpt$UnableToLoadLibrary");

        // the MAPI run logs its manager's refusal (a 32-bit Java first) in the run's log
        run(dir, "2005", "");
        // logs[0] needs the run to have written at least one file under log/BackupSet/2005;
        // otherwise this line fails before the assertion.
        File[] logs = new File(dir, "home/log/BackupSet/2005").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The expected text depends on AppConfig.is64Bit: the EXCHANGE_RUN_32_BIT message on a
        // 64-bit Java, else UnableToLoadLibrary.
        assertTrue(log.contains(AppConfig.is64Bit ? AppContext.getResources().getMessage("EXCHANGE_RUN_32_BIT")
            : "UnableToLoadLibrary"), log);
    }

    @Test
    void mapiPathsAndDisplayNames() {
        // The separator comes from the platform, so on a '/' platform the expected UNC result is
        // "/spool/__/host\share\a_b".
        String s = File.separator;
        // a UNC display path is kept under "__", colons become "_"
        assertEquals("/spool/__" + s + "host\\share\\a_b", MAPIExMessageBackupManager.translatePath("/spool", "\\\\host\\share\\a:b"));
        assertEquals("/spool/" + "Server\\Inbox", MAPIExMessageBackupManager.translatePath("/spool/", "Server\\Inbox"));
        // a user's display name is the last CN of the (URL-encoded) distinguished name
        assertEquals("jsmith", MAPINodes.getUserDisplayName("%2Fo%3DOrg%2Fou%3DSite%2Fcn%3DRecipients%2FCN%3Djsmith"));
        assertEquals("plain", MAPINodes.getUserDisplayName("plain"));
        // Only the encoded segment changes: "%2Fo%3DOrg%2FCN%3Djsmith" becomes "jsmith", and the
        // server, store and folder segments are kept.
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
        // A path that is the domain alone, with no slash after it, is expected back unchanged.
        assertEquals("corp.local", paths.getValidDomainPath("corp.local"));
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static void set(Object o, String name, String value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
