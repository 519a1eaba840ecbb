package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static unnamed.DesktopSteps.*;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obm.ui.UIRes;

/**
 * A file backup set made, saved, run, stopped and deleted in the main window of the desktop
 * program, against the backup server stand-in (under Xvfb in CI).
 */
class BackupSetDesktopTest {

    @Test
    void aFileSetIsMadeSavedRunStoppedAndDeleted(@TempDir Path tmp) throws Exception {
        String port = System.getenv("BACKUP_SERVER_PORT");
        String data = System.getenv("BACKUP_SERVER_DATA");
        assumeTrue(port != null && !GraphicsEnvironment.isHeadless(), "needs the server stand-in and a display");
        File dir = tmp.toFile();
        FileWriter users = new FileWriter(new File(data, "users.txt"), true);
        users.write("desk2 pw 0\n");
        users.close();
        File src = new File(dir, "src");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "first".getBytes("UTF-8"));
        Files.write(new File(src, "sub/b.txt").toPath(), "second".getBytes("UTF-8"));
        File app = new File(dir, "app");
        app.mkdirs();

        // log on, as the first run does
        obm.main(new String[] { app.getPath(), new File(dir, "home").getPath() });
        final ItemOwner firstRun = (ItemOwner) find(ItemOwner.class);
        onEdt(new Runnable() { public void run() {
            firstRun.protocolCombo.setSelectedItem("http");
            firstRun.hostField.setText("127.0.0.1:" + port);
            firstRun.okButton.doClick();
        } });
        final BackupLauncher logon = (BackupLauncher) find(BackupLauncher.class);
        onEdt(new Runnable() { public void run() {
            logon.loginField.setText("desk2");
            logon.passwordField.setText("pw");
            logon.handleKeyReleased(null);
            logon.okButton.doClick();
        } });
        final MainFrame main = (MainFrame) find(MainFrame.class);

        // Backup Set > New > File Backup Set: its name, Next, then its source picked in the dialog's tree
        SwingUtilities.invokeLater(new Runnable() { public void run() { main.newBsetItem.doClick(); } });
        final BackupSetDialogBase dialog = (BackupSetDialogBase) find(BackupSetDialogBase.class);
        onEdt(new Runnable() { public void run() {
            dialog.settingsPanel.nameField.setText("Docs");
            dialog.nextButton.doClick();
            // the source page's file tree: open the folders down to the temp one, click its check box
            FileSystemTree files = (FileSystemTree) dialog.sourcePanel.getHandler();
            FileTreeNodeBase node = (FileTreeNodeBase) open(files.tree, src.getAbsolutePath());
            assertEquals(src.getPath(), node.getFilePath());
            click(files.tree, node);
        } });
        assertEquals("[" + src.getPath() + "]", dialog.backupSet.getSelectedPaths().toString());
        onEdt(new Runnable() { public void run() { dialog.okButton.doClick(); } });
        final String id = dialog.backupSet.getBackupSetId();
        assertEquals("Docs", BackupSetUtil.getBackupSetById(id).getName());

        // its Encryption node: AES and a key of one's own; a confirmation that differs is refused at
        // Save, then, confirmed, Save keeps it as the set's setting
        selectSetNode(main, id, 601);
        final EncryptionPanel2 encryption = (EncryptionPanel2) component(main.getBackupPanel().detailPanel, EncryptionPanel2.class);
        onEdt(new Runnable() { public void run() {
            encryption.algorithmCombo.setSelectedItem("AES");
            encryption.keyField.setText("my own key");
            encryption.confirmKeyField.setText("my own kez");
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { main.saveButton.doClick(); } });
        final MessageDialog refused = (MessageDialog) find(MessageDialog.class);
        assertEquals(UIRes.U.getText("M_Key_NOTMatch"), refused.messageArea.getText());
        onEdt(new Runnable() { public void run() {
            refused.okButton.doClick();
            encryption.confirmKeyField.setText("my own key");
        } });

        // its Local Copy node: the compression chosen there is the set's setting
        selectSetNode(main, id, 602);
        final BackupOptionsPanel localCopy = (BackupOptionsPanel) component(main.getBackupPanel().detailPanel, BackupOptionsPanel.class);
        onEdt(new Runnable() { public void run() {
            localCopy.copyCheckBox.doClick();
            localCopy.zipYesButton.doClick();
            localCopy.copyCheckBox.doClick();
        } });
        assertTrue(BackupSetUtil.getBackupSetById(id).getTransferSettings().isZipEnabled());

        // Save: the profile goes to the server
        menu(main, MainFrame.saveLabel);
        answer(JOptionPane.YES_OPTION);
        assertTrue(waitFor(new File(data, "desk2/profile.xml"), "Name=\"Docs\""));
        // as its New dialog sets it, the set is this computer's: the profile names this computer
        assertTrue(waitFor(new File(data, "desk2/profile.xml"), "Hostname=\"" + AppConfig.getHostName() + "\""));

        // Backup > Start Backup > Docs, OK: it runs to its end
        menu(main, MainFrame.startBackupLabel + id);
        final BackupConfirmDialog confirm = (BackupConfirmDialog) find(BackupConfirmDialog.class);
        onEdt(new Runnable() { public void run() { confirm.okButton.doClick(); } });
        waitForRun(id);
        assertEquals("BS_STOP_SUCCESS", status(data, "desk2"));
        assertNotNull(stored(data, "desk2", id, new File(src, "sub/b.txt").getPath()));
        // stored encrypted with that key, which the next logon's dialog then does not ask for
        assertEquals("AES CBC my own key", BrandResources.getSession().getConfigFile().getBackupSetting(id).getAlgorithm() + " "
            + BrandResources.getSession().getConfigFile().getBackupSetting(id).getMode() + " " + BrandResources.getSession().getConfigFile().getBackupSetting(id).getKey());
        assertFalse(new String(Files.readAllBytes(stored(data, "desk2", id, new File(src, "a.txt").getPath()).toPath()), "ISO-8859-1").contains("first"));
        assertTrue(rows(main.getBackupPanel().getLogTable(id)).contains("Backup Completed Successfully"));

        // the Log tab: the set, its run, the run's lines
        onEdt(new Runnable() { public void run() { main.tabs.setSelectedComponent(main.logPanel); } });
        LogViewPanel logView = main.getLogPanel();
        TreeNode setNode = logView.treePanel.root.getChildAt(0);
        assertEquals("Docs", setNode.toString());
        assertEquals(1, setNode.getChildCount());
        assertTrue(rows(logView.logPanel.logPanel).contains("Backup Completed Successfully"), rows(logView.logPanel.logPanel));

        // a run stopped while its pre-backup command runs ends as stopped by the user
        // (once the first run's flag is gone: a run started while it is fresh only says it still runs)
        File running = new File(dir, "home/ipc/BackupSet/" + id + "/running");
        for (int i = 0; i < 200 && running.exists(); i++) Thread.sleep(50);
        BackupSetUtil.getBackupSetById(id).getHistoryList().add(new Command("Wait", "PRE", "sleep 5", src.getPath()));
        onEdt(new Runnable() { public void run() { main.tabs.setSelectedComponent(main.backupPanel); } });
        menu(main, MainFrame.startBackupLabel + id);
        final BackupConfirmDialog confirm2 = (BackupConfirmDialog) find(BackupConfirmDialog.class);
        onEdt(new Runnable() { public void run() { confirm2.okButton.doClick(); } });
        for (int i = 0; i < 200 && !BackupManager.isRunning(id); i++) Thread.sleep(50);
        menu(main, MainFrame.stopBackupLabel + id);
        answer(JOptionPane.OK_OPTION);
        waitForRun(id);
        assertEquals("BS_STOP_BY_USER", status(data, "desk2"));
        assertTrue(rows(main.getBackupPanel().getLogTable(id)).contains("Backup stopped by the user"));

        // Backup Set > Delete Backup Set > Docs, Yes
        menu(main, UIRes.U.getString("C_BSET_DEL") + id);
        answer(JOptionPane.YES_OPTION);
        for (int i = 0; i < 100 && BackupSetUtil.getBackupSetById(id) != null; i++) Thread.sleep(50);
        assertNull(BackupSetUtil.getBackupSetById(id));
        main.dispose();
    }

    /** Selects the node of the given type under the set in the backup tree. */
    private static void selectSetNode(final MainFrame main, final String id, final int type) throws Exception {
        onEdt(new Runnable() { public void run() {
            BackupTreeNode set = main.getBackupPanel().treePanel.findSetNode(id);
            for (int i = 0; i < set.getChildCount(); i++)
                if (((BackupTreeNode) set.getChildAt(i)).getType() == type)
                    main.getBackupPanel().treePanel.selectNode((BackupTreeNode) set.getChildAt(i));
        } });
    }

    /** Whether the file comes to hold the text within 10 s. */
    private static boolean waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(text)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The lines of a log table, a line a row. */
    private static String rows(LogPanel log) {
        String s = "";
        for (int i = 0; i < log.tableModel.getRowCount(); i++) s += log.tableModel.getValueAt(i, 1) + "\n";
        return s;
    }

    /** The outcome of the user's last run, as the stand-in was told it. */
    private static String status(String data, String login) throws Exception {
        List<String> lines = Files.readAllLines(new File(data, "requests.log").toPath());
        String last = "";
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).startsWith("EndBackup.obc\t") && lines.get(i).contains("\tLOGIN_NAME=" + login + "\t"))
                last = lines.get(i).substring(lines.get(i).indexOf("\tOTHERS=") + 8);
        return last;
    }

    /** The stand-in's upload of the path in a job of the set, or null. */
    private static File stored(String data, String login, String id, String path) throws Exception {
        File[] jobs = new File(data, login + "/sets/" + id).listFiles();
        for (int j = 0; jobs != null && j < jobs.length; j++) {
            File[] events = jobs[j].listFiles();
            for (int i = 0; events != null && i < events.length; i++) {
                if (!events[i].getName().endsWith(".properties") || events[i].getName().equals("job.properties")) continue;
                Properties p = new Properties();
                InputStream in = new FileInputStream(events[i]);
                p.load(in);
                in.close();
                if (path.equals(p.getProperty("FILE_NAME"))) return new File(jobs[j], events[i].getName().replace(".properties", ".data"));
            }
        }
        return null;
    }
}
