package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The platform flags the jobs branch on, and the constants their server requests are built from. */
class PlatformAndConstantsTest {

    @Test
    void platformFlagsAgreeWithTheRunningJvm() {
        String os = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        // These are prefix checks, so every Windows release name counts as Windows.
        boolean windows = os.startsWith("Windows");
        boolean mac = os.startsWith("Mac");
        boolean linux = os.startsWith("Linux");

        // Each of these aliases must agree with the same check; changing one alone breaks this.
        for (boolean flag : new boolean[] {AppConfig.IS_WINDOWS, AppConfig.windows, AppConfig.usesDriveLetters,
                AppConfig.caseInsensitive, AppConfig.isNativeLoadEnabled, AppConfig.useWindowsNative,
                SystemInfo.IS_WINDOWS}) {
            assertEquals(windows, flag);
        }
        for (boolean flag : new boolean[] {AppConfig.IS_MAC, AppConfig.isMacOs, AppConfig.macOs}) {
            assertEquals(mac, flag);
        }
        assertEquals(linux, AppConfig.IS_LINUX);
        assertEquals(linux, SystemInfo.IS_LINUX);
        // Linux, Windows and Mac each have their native layer; none counts as "other".
        if (windows || mac || linux) {
            // Asserted on these three systems only; elsewhere these flags go unchecked.
            assertFalse(AppConfig.isOtherOs || AppConfig.isSpecialOs || AppConfig.isNixUnsupported);
        }
        // 64-bit VMs (amd64, x86_64, aarch64, ppc64 ...) load 64-bit libraries only.
        assertEquals(arch.contains("64"), AppConfig.is64Bit);
        assertEquals(arch.contains("64"), SystemInfo.IS_64BIT);
        // The Windows-only features stay off elsewhere.
        if (!windows) {
            assertFalse(AppConfig.shadowCopySupported || AppConfig.shadowCopyAllowed || AppConfig.windowsAcl
                    || AppConfig.HAS_SECURITY_DESCRIPTOR || AppConfig.IS_WINDOWS_LEGACY || AppConfig.isVista);
        }
    }

    @Test
    void serverPathsNameTheClientVersionAndTheTypeOfTheirJob() {
        assertEquals("5.2.5.0", Constants.VERSION);
        assertEquals(Constants.VERSION, AppConfig.getVersion());
        // the file job's services, and another type's, the way the request classes join them
        assertEquals("/obs/obm5.2/file/UpdatePermission.obc", Constants.SERVICE_PATH + "UpdatePermission.obc");
        // Names are appended with no separator, so each prefix must end in a slash.
        assertEquals("/obs/obm5.2/file/NewFile.obc", BackupPaths.FILE_PATH + "NewFile.obc");
        assertEquals("/obs/obm5.2/mysql/GetFileList.obc", Constants.PRIMARY_PREFIX + "GetFileList.obc");
        // restore names the major version only
        assertEquals("/obs/restore/obm5.2/", "/obs/restore/obm" + Constants.RESTORE_PATH_SUFFIX + "/");
    }
}
