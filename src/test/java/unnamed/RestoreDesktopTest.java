package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static unnamed.DesktopSteps.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obm.ui.UIRes;

/**
 * After a backup in the main window of the desktop program, against the backup server stand-in
 * (under Xvfb in CI): a file restored through the restore tab, the set's local backup decrypted
 * through the decrypt wizard, a zipped local copy unzipped, each byte for byte; the About box;
 * the password changed, then a logon with it.
 */
class RestoreDesktopTest {

    @Test
    void aBackupIsRestoredDecryptedAndUnzippedAndThePasswordChanged(@TempDir Path tmp) throws Exception {
        String port = System.getenv("BACKUP_SERVER_PORT");
        String data = System.getenv("BACKUP_SERVER_DATA");
        assumeTrue(port != null && !GraphicsEnvironment.isHeadless(), "needs the server stand-in and a display");
        File dir = tmp.toFile();
        // a source folder holding a file, a folder with a subfolder and a folder of two files
        final File src = new File(dir, "src");
        final File one = new File(src, "one");
        new File(one, "sub").mkdirs();
        new File(src, "two").mkdirs();
        final File a = new File(src, "a.txt");
        Files.write(a.toPath(), "first".getBytes("UTF-8"));
        final String[] names = { "one/x.txt", "one/sub/y.txt", "two/b.txt", "two/c.txt" };
        for (int i = 0; i < names.length; i++) Files.write(new File(src, names[i]).toPath(), names[i].getBytes("UTF-8"));
        File copy = new File(dir, "copy");
        copy.mkdirs();
        FileWriter users = new FileWriter(new File(data, "users.txt"), true);
        users.write("desk3 old 0\n");
        users.close();
        // the user's profile on the server: a file set, and one kept only as a zipped local copy
        new File(data, "desk3").mkdirs();
        Files.write(new File(data, "desk3/profile.xml").toPath(), ("<Profile LoginName=\"desk3\" Password=\"old\" Quota=\"0\">"
            + "<BackupSet ID=\"1701\" Name=\"Docs\" Type=\"FILE\"><Source>" + src + "</Source></BackupSet>"
            + "<BackupSet ID=\"1702\" Name=\"Zipped\" Type=\"FILE\"><Source>" + src + "</Source>"
            + "<LocalCopy Class=\"BackupSetStatus\" Enabled=\"true\" Path=\"" + copy + "\" Scheduled=\"true\" SkipOffsite=\"true\"/>"
            + "</BackupSet></Profile>").getBytes("UTF-8"));
        File app = new File(dir, "app");
        app.mkdirs();

        // log on as the first run does; each set's encryption: the default (the password)
        obm.main(new String[] { app.getPath(), new File(dir, "home").getPath() });
        final ItemOwner firstRun = (ItemOwner) find(ItemOwner.class);
        onEdt(new Runnable() { public void run() {
            firstRun.protocolCombo.setSelectedItem("http");
            firstRun.hostField.setText("127.0.0.1:" + port);
            firstRun.okButton.doClick();
        } });
        final BackupLauncher logon = (BackupLauncher) find(BackupLauncher.class);
        onEdt(new Runnable() { public void run() {
            logon.loginField.setText("desk3");
            logon.passwordField.setText("old");
            logon.handleKeyReleased(null);
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { logon.okButton.doClick(); } });
        final MainFrame main = (MainFrame) find(MainFrame.class);
        for (int i = 0; i < 2; i++) {
            final EncryptSettingDialog encryption = (EncryptSettingDialog) find(EncryptSettingDialog.class);
            SwingUtilities.invokeLater(new Runnable() { public void run() { encryption.okButton.doClick(); } });
            for (int j = 0; j < 100 && encryption.isShowing(); j++) Thread.sleep(50);
        }

        // Backup > Start Backup > Docs, OK
        menu(main, MainFrame.startBackupLabel + "1701");
        final BackupConfirmDialog confirm = (BackupConfirmDialog) find(BackupConfirmDialog.class);
        onEdt(new Runnable() { public void run() { confirm.okButton.doClick(); } });
        waitForRun("1701");

        // the Restore tab: Docs' latest job, a.txt ticked; Restore > Restore Files to a new folder
        onEdt(new Runnable() { public void run() { main.tabs.setSelectedComponent(main.restorePanel); } });
        final RestoreTreePanel files = main.getRestorePanel().getRightView().getSourcePanel().getStore();
        onEdt(new Runnable() { public void run() { click(files.tree, open(files.tree, a.getPath())); } });
        menu(main, MainFrame.restoreFilesLabel);
        final RestoreDialog restore = (RestoreDialog) find(RestoreDialog.class);
        final File restored = new File(dir, "restored");
        onEdt(new Runnable() { public void run() {
            restore.customLocationRadio.doClick();
            restore.pathField.setText(restored.getPath());
            restore.onKeyReleased(null);
            restore.startButton.doClick();
        } });
        // the one file chosen comes back into the folder itself
        assertHolds(new File(restored, "a.txt"), "first", restore.statusLabel);
        assertStaysUpWhileRunning(restore, restore.closeButton);

        // Backup > Start Backup > Docs, Local Backup: its encrypted copy into a folder
        menu(main, MainFrame.startBackupLabel + "1701");
        final BackupConfirmDialog local = (BackupConfirmDialog) find(BackupConfirmDialog.class);
        onEdt(new Runnable() { public void run() { local.advancedRadio.doClick(); local.okButton.doClick(); } });
        final LogPanel2 localBackup = (LogPanel2) find(LogPanel2.class);
        final File seed = new File(dir, "seed");
        onEdt(new Runnable() { public void run() {
            localBackup.pathField.setText(seed.getPath());
            localBackup.refreshButtons();
            localBackup.copyButton.doClick();
        } });
        for (int i = 0; i < 10 || i < 400 && localBackup.isRunning(); i++) Thread.sleep(50);
        onEdt(new Runnable() { public void run() { localBackup.closeButton.doClick(); } });

        // Tools > Decrypt Files: the copy's folder, its set, the folder one, a.txt and two/b.txt;
        // Finish; the key, a new folder, Start
        menu(main, UIRes.U.getString("DECRYP_WIZARD"));
        final DecryptWizard wizard = (DecryptWizard) find(DecryptWizard.class);
        onEdt(new Runnable() { public void run() {
            wizard.sourceField.setText(seed.getPath());
            wizard.handleKeyReleased(null);
            wizard.nextButton.doClick();
            wizard.nextButton.doClick();
            click(wizard.fileTree.tree, open(wizard.fileTree.tree, one.getPath()));
            click(wizard.fileTree.tree, open(wizard.fileTree.tree, a.getPath()));
            click(wizard.fileTree.tree, open(wizard.fileTree.tree, src + "/two/b.txt"));
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { wizard.finishButton.doClick(); } });
        final RestoreProgressDialog decrypt = (RestoreProgressDialog) find(RestoreProgressDialog.class);
        assertEquals("Docs (FILE)", decrypt.backupSetLabel.getText());
        final File decrypted = new File(dir, "decrypted");
        // the decrypt's log rows come from its own thread; the table takes them on the event thread
        final boolean[] offEdt = { false };
        onEdt(new Runnable() { public void run() {
            decrypt.logPanel.tableModel.addTableModelListener(new TableModelListener() { public void tableChanged(TableModelEvent e) {
                offEdt[0] |= !SwingUtilities.isEventDispatchThread();
            } });
            decrypt.keyField.setText("old");
            decrypt.directoryRadio.doClick();
            decrypt.directoryField.setText(decrypted.getPath());
            decrypt.onDirectoryKeyed(null);
            decrypt.startButton.doClick();
        } });
        // each under its full path, as the command-line Decrypt writes them
        assertHolds(new File(decrypted, a.getPath()), "first", decrypt.statusLabel);
        for (int i = 0; i < 3; i++) assertHolds(new File(decrypted, src + "/" + names[i]), names[i], decrypt.statusLabel);
        assertTrue(!new File(decrypted, src + "/two/c.txt").exists());
        assertTrue(!offEdt[0]);
        assertStaysUpWhileRunning(decrypt, decrypt.closeButton);

        // Zipped: its backup writes the zipped local copy; Backup > Select Backup Source > Zipped,
        // Tools > Unzip Local Copy into a new folder
        menu(main, MainFrame.startBackupLabel + "1702");
        final BackupConfirmDialog zip = (BackupConfirmDialog) find(BackupConfirmDialog.class);
        onEdt(new Runnable() { public void run() { zip.okButton.doClick(); } });
        waitForRun("1702");
        menu(main, UIRes.U.getString("C_BSRC_SELECT") + "1702");
        menu(main, UIRes.U.getString("UNZIPLC"));
        final BsetDialog unzip = (BsetDialog) find(BsetDialog.class);
        final File unzipped = new File(dir, "unzipped");
        onEdt(new Runnable() { public void run() {
            unzip.destinationField.setText(unzipped.getPath());
            unzip.setControlsEnabled(true);
            unzip.copyButton.doClick();
        } });
        assertHolds(new File(unzipped, "_" + a.getPath()), "first", unzip.statusLabel);
        onEdt(new Runnable() { public void run() { unzip.closeButton.doClick(); } });

        // Help > About: the product and its server
        menu(main, UIRes.U.getString("ABOUT"));
        final AboutDialog about = (AboutDialog) find(AboutDialog.class);
        assertEquals(BrandResources.getTitle(), about.productNameLabel.getText());
        assertTrue(about.serverLabel.getText().endsWith(" 127.0.0.1:" + port), about.serverLabel.getText());
        onEdt(new Runnable() { public void run() { about.okButton.doClick(); } });
        for (int i = 0; i < 100 && about.isShowing(); i++) Thread.sleep(50);

        // View > Profile, Change (password): the old one, the new one twice, OK
        menu(main, UIRes.U.getString("C_PROFILE"));
        onEdt(new Runnable() { public void run() { } });
        final UserEditPanel profile = (UserEditPanel) component(main, UserEditPanel.class);
        SwingUtilities.invokeLater(new Runnable() { public void run() { profile.changePasswordButton.doClick(); } });
        final ChangePasswordDialog password = (ChangePasswordDialog) find(ChangePasswordDialog.class);
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            password.oldPwdField.setText("old");
            password.newPwdField.setText("new");
            password.confirmPwdField.setText("new");
            password.okButton.doClick();
        } });
        answer(JOptionPane.OK_OPTION);
        assertTrue(Files.readString(new File(data, "users.txt").toPath()).contains("desk3 new 0"));
        PropertyConfigFile config = new PropertyConfigFile(new File(dir, "home/config/config.sys"));
        config.load();
        assertEquals("new", config.getPassword());

        // log on again: the old password is refused, the new one opens the main window
        main.dispose();
        SwingUtilities.invokeLater(new Runnable() { public void run() { BackupLauncher.launch(); } });
        final BackupLauncher again = (BackupLauncher) find(BackupLauncher.class);
        onEdt(new Runnable() { public void run() { again.passwordField.setText("old"); } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { again.okButton.doClick(); } });
        final JOptionPane refusal = (JOptionPane) ((JDialog) find(JDialog.class)).getContentPane().getComponent(0);
        assertEquals("Invalid login name or password", refusal.getMessage());
        onEdt(new Runnable() { public void run() {
            refusal.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            again.passwordField.setText("new");
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { again.okButton.doClick(); } });
        assertEquals(main, find(MainFrame.class));
        main.dispose();
    }

    /** While Close is off, as during a run, closing the window leaves the dialog up; then Close. */
    private static void assertStaysUpWhileRunning(final JDialog dialog, final JButton close) throws Exception {
        onEdt(new Runnable() { public void run() {
            close.setEnabled(false);
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        } });
        assertTrue(dialog.isShowing());
        onEdt(new Runnable() { public void run() { close.setEnabled(true); close.doClick(); } });
    }

    /** Waits up to 20 s for the file, then checks it holds the text; the window's status says why not. */
    private static void assertHolds(File file, String text, JLabel status) throws Exception {
        for (int i = 0; i < 400 && !file.exists(); i++) Thread.sleep(50);
        assertTrue(file.exists(), status.getText());
        assertArrayEquals(text.getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }

    /** The backup folders of a local copy, newest first, as the decrypt wizard lists its jobs. */
    @Test
    void theFoldersOfALocalCopyAreListedNewestFirst(@TempDir Path tmp) {
        new File(tmp.toFile(), "1701/2024-01-10-10-00-00").mkdirs();
        new File(tmp.toFile(), "1701/Current").mkdirs();
        new File(tmp.toFile(), "1701/2024-02-10-10-00-00").mkdirs();
        NameList dirs = BackupRestoreUtil.listBackupDirs(new RestoreJob(null, new BackupSetRef("Docs", tmp.toString(), "1701", "FILE")));
        assertEquals("[Current, 2024-02-10-10-00-00, 2024-01-10-10-00-00]", dirs.toString());
    }
}
