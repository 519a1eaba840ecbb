/*
 * Starts the desktop program twice over one home folder and drives its Swing windows from the test
 * thread through DesktopSteps. The first start answers the first-run dialog, logs on after one
 * refused password, and answers each encryption dialog. It then sets a source folder, a weekly
 * schedule and a filter on set 1601 and a server on set 1602, and saves. The second start reads
 * those settings back from the saved profile. Any click that may open a modal dialog is queued
 * with invokeLater, because invokeAndWait would block until that dialog closed. Plain state
 * changes run through onEdt and finish before the next step.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static unnamed.DesktopSteps.*;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program started as the README starts it, against the backup server stand-in (under
 * Xvfb in CI): the first run, a refused logon, then the main window, where a folder of the
 * user's file set is chosen on the set's source node, a schedule and a filter are set on its
 * schedule and filter nodes and an Oracle set's server on its node; saved, they are there at the
 * next start's logon.
 */
class DesktopProgramTest {

    @Test
    void firstRunAndLogonOpenTheMainWindow(@TempDir Path dir) throws Exception {
        String port = System.getenv("BACKUP_SERVER_PORT");
        assumeTrue(port != null && !GraphicsEnvironment.isHeadless(), "needs the server stand-in and a display");
        // Opened in append mode, so users already listed in users.txt are kept.
        FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
        users.write("desk1 right 0\n");
        users.close();
        // the user's profile on the server holds a file set; a temp tree to back up
        File login = new File(System.getenv("BACKUP_SERVER_DATA"), "desk1");
        login.mkdirs();
        Files.write(new File(login, "profile.xml").toPath(),
            ("<Profile LoginName=\"desk1\" Password=\"right\" Quota=\"0\"><BackupSet ID=\"1601\" Name=\"Docs\" Type=\"FILE\"/>"
            + "<BackupSet ID=\"1602\" Name=\"Ledger\" Type=\"Oracle Database Server\" Host=\"127.0.0.1\" DbUser=\"1521\" InstanceName=\"ORCL\"/></Profile>").getBytes("UTF-8"));
        // a.txt and b.tmp let the filter below be checked on one kept file and one left-out file.
        final File docs = new File(dir.toFile(), "tree/docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "a".getBytes("UTF-8"));
        Files.write(new File(docs, "b.tmp").toPath(), "b".getBytes("UTF-8"));
        File app = new File(dir.toFile(), "app");
        app.mkdirs();

        // The same two arguments, the app folder and the home folder, are passed again for the
        // second start.
        obm.main(new String[] { app.getPath(), new File(dir.toFile(), "home").getPath() });

        final ItemOwner firstRun = (ItemOwner) find(ItemOwner.class);
        onEdt(new Runnable() { public void run() {
            firstRun.protocolCombo.setSelectedItem("http");
            firstRun.hostField.setText("127.0.0.1:" + port);
            firstRun.okButton.doClick();
        } });

        final BackupLauncher logon = (BackupLauncher) find(BackupLauncher.class);
        onEdt(new Runnable() { public void run() {
            logon.loginField.setText("desk1");
            logon.passwordField.setText("wrong");
            // setText fires no key events, so the handler a typed key would run is called
            // directly, with a null event.
            logon.handleKeyReleased(null);
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { logon.okButton.doClick(); } });
        // The refusal is a JOptionPane, the first component of the dialog's content pane.
        final JOptionPane refusal = (JOptionPane) ((JDialog) find(JDialog.class)).getContentPane().getComponent(0);
        assertEquals("Invalid login name or password", refusal.getMessage());
        onEdt(new Runnable() { public void run() {
            // Setting the value closes the option pane's dialog, which returns control to the
            // logon window.
            refusal.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            logon.passwordField.setText("right");
        } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { logon.okButton.doClick(); } });
        MainFrame main = (MainFrame) find(MainFrame.class);
        // The main window may open an encryption dialog for each set without a setting, and those
        // dialogs must be closed before the tabs are checked.
        answerEncryption();
        assertEquals(3, main.tabs.getTabCount());
        String menus = "";
        // Menu texts are joined with ";" so their order is checked in a single comparison.
        for (int i = 0; i < main.menuBar.getMenuCount(); i++) menus += main.menuBar.getMenu(i).getText() + ";";
        assertEquals("Backup Set;Backup;Restore;Tools;View;Help;", menus);

        // the backup tab: the set's source node shows the file tree; a click on a folder's check
        // box selects it in the set
        final MainPanel backupTab = main.getBackupPanel();
        onEdt(new Runnable() { public void run() { backupTab.treePanel.selectSourceNode("1601"); } });
        // The source panel is taken as the detail panel's first component.
        final SourceTreeTopPanel source = (SourceTreeTopPanel) backupTab.detailPanel.getComponent(0);
        onEdt(new Runnable() { public void run() {
            FileSystemTree files = (FileSystemTree) source.sourceView.getHandler();
            // open walks from the root's first child through the path's names, so the absolute
            // path of docs is given.
            FileTreeNodeBase node = (FileTreeNodeBase) open(files.tree, docs.getAbsolutePath());
            assertEquals(docs.getPath(), node.getFilePath());
            // click presses at x + 4 of the row, where the check box is, and a state of 1 means
            // the folder is selected.
            click(files.tree, node);
            assertEquals(1, node.getSelectState());
        } });
        // The set's selected paths must hold docs and nothing else.
        assertEquals("[" + docs.getPath() + "]", BackupSetUtil.getBackupSetById("1601").getSelectedPaths().toString());

        // the schedule node: Add opens the schedule dialog; a weekly backup on Mondays and Thursdays at 22:30 for 3 hours
        selectNode(backupTab, 300);
        final ScheduleList schedules = (ScheduleList) component(backupTab.detailPanel, ScheduleList.class);
        SwingUtilities.invokeLater(new Runnable() { public void run() { schedules.addButton.doClick(); } });
        final BackupScheduleDialog scheduleDialog = (BackupScheduleDialog) find(BackupScheduleDialog.class);
        onEdt(new Runnable() { public void run() {
            BaseSettingPanel editor = scheduleDialog.editPanel;
            editor.nameField.setText("Nightly");
            // Index 1 is the type that ends up in getWeeklySchedules, as checked below.
            editor.typeCombo.setSelectedIndex(1);
            // dayBoxes[1] and [4] show up as hasDay(1) and hasDay(4), while days 0 and 2 stay off.
            editor.dayBoxes[1].setSelected(true);
            editor.dayBoxes[4].setSelected(true);
            // The hour, minute and duration indexes equal their values, giving "22:30 3" below.
            editor.hourCombo.setSelectedIndex(22);
            editor.minuteCombo.setSelectedIndex(30);
            editor.durationCombo.setSelectedIndex(3);
            scheduleDialog.okButton.doClick();
        } });
        ArrayList weekly = BackupSetUtil.getBackupSetById("1601").getWeeklySchedules();
        assertEquals(1, weekly.size());
        DatabaseSchedule schedule = (DatabaseSchedule) weekly.get(0);
        assertEquals("Nightly", schedule.getText());
        assertTrue(schedule.hasDay(1) && schedule.hasDay(4) && !schedule.hasDay(0) && !schedule.hasDay(2));
        assertEquals("22:30 3", schedule.getTime().getHour() + ":" + schedule.getTime().getMinute() + " " + schedule.getTime().getDuration());

        // the filter node: Add opens the filter dialog; the set's *.tmp files under the tree are left out
        selectNode(backupTab, 400);
        final FilterListPanel filters = (FilterListPanel) component(backupTab.detailPanel, FilterListPanel.class);
        SwingUtilities.invokeLater(new Runnable() { public void run() { filters.addButton.doClick(); } });
        final ActionHandler2 filterDialog = (ActionHandler2) find(ActionHandler2.class);
        onEdt(new Runnable() { public void run() {
            filterDialog.nameField.setText("No temp");
            filterDialog.pathField.setText(docs.getPath());
            filterDialog.excludeRadio.setSelected(true);
            // Index 2 is the mode the saved filter reports as END_WITH.
            filterDialog.modeCombo.setSelectedIndex(2);
            // The trailing newline leaves no empty pattern behind, since the filter stores only
            // [*.tmp].
            filterDialog.patternArea.setText("*.tmp\n");
            filterDialog.okButton.doClick();
        } });
        ArrayList set = BackupSetUtil.getBackupSetById("1601").getFilters();
        assertEquals(1, set.size());
        BackupFilter filter = (BackupFilter) set.get(0);
        assertEquals("No temp " + docs.getPath() + " END_WITH [*.tmp]",
            filter.getName() + " " + filter.getPath() + " " + filter.getMode() + " " + filter.getPatterns());
        BackupSet docsSet = BackupSetUtil.getBackupSetById("1601");
        // The filter leaves out b.tmp while a.txt under the same folder stays selected.
        assertTrue(docsSet.isSelectedPath(new File(docs, "a.txt").getPath()));
        assertFalse(docsSet.isSelectedPath(new File(docs, "b.tmp").getPath()));

        // the Oracle set's node: its server is changed there, then Save (Yes) keeps it and the schedule
        onEdt(new Runnable() { public void run() { backupTab.treePanel.selectNode(backupTab.treePanel.findSetNode("1602")); } });
        final OracleSettingsPanel oracle = (OracleSettingsPanel) component(backupTab.detailPanel, OracleSettingsPanel.class);
        onEdt(new Runnable() { public void run() {
            oracle.hostField.setText("localhost");
            oracle.dbUserField.setText("1600");
            oracle.sidField.setText("PROD");
        } });
        final MainFrame saving = main;
        // Save asks a question in a modal dialog, so the click is queued and answer presses Yes.
        SwingUtilities.invokeLater(new Runnable() { public void run() { saving.saveButton.doClick(); } });
        answer(JOptionPane.YES_OPTION);
        // The empty task returns only after the events queued before it, including the save, have
        // run.
        onEdt(new Runnable() { public void run() { } });
        // The saved profile is read from config/Profile.sys under the home folder.
        String saved = new String(Files.readAllBytes(new File(dir.toFile(), "home/config/Profile.sys").toPath()), "UTF-8");
        assertTrue(saved.contains("Host=\"localhost\"") && saved.contains("DbUser=\"1600\"") && saved.contains("InstanceName=\"PROD\""));
        main.dispose();

        // the next start logs on to the profile saved on the server, the schedule's days as chosen
        obm.main(new String[] { app.getPath(), new File(dir.toFile(), "home").getPath() });
        final BackupLauncher again = (BackupLauncher) find(BackupLauncher.class);
        // Only the password is typed, so the login name must already be filled in from the first
        // start.
        onEdt(new Runnable() { public void run() { again.passwordField.setText("right"); } });
        SwingUtilities.invokeLater(new Runnable() { public void run() { again.okButton.doClick(); } });
        main = (MainFrame) find(MainFrame.class);
        answerEncryption();
        // The sets are looked up again, because this start loaded them from the saved profile.
        schedule = (DatabaseSchedule) BackupSetUtil.getBackupSetById("1601").getWeeklySchedules().get(0);
        assertTrue(schedule.hasDay(1) && schedule.hasDay(4) && !schedule.hasDay(0) && !schedule.hasDay(2));
        assertEquals("localhost 1600 PROD", BackupSetUtil.getBackupSetById("1602").getHostAddress() + " "
            + BackupSetUtil.getBackupSetById("1602").getDbUser() + " " + BackupSetUtil.getBackupSetById("1602").getInstanceName());
        main.dispose();
    }

    /** OK on each encryption dialog the main window opens for a set that has no setting yet. */
    private static void answerEncryption() throws Exception {
        // Each pass waits 300 ms, lets the event queue catch up and presses OK on every encryption
        // dialog showing. The loop ends after a pass that finds none, since each OK may bring up
        // the next set's dialog.
        for (boolean shown = true; shown; ) {
            Thread.sleep(300);
            onEdt(new Runnable() { public void run() { } });
            shown = false;
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof EncryptSettingDialog && windows[i].isShowing()) {
                    final EncryptSettingDialog encryption = (EncryptSettingDialog) windows[i];
                    // Queued, because the dialog is modal and a blocking call would wait until it
                    // closed.
                    SwingUtilities.invokeLater(new Runnable() { public void run() { encryption.okButton.doClick(); } });
                    shown = true;
                }
            }
        }
    }

    /** Clicks the node of the type under the set's node in the backup tab's tree. */
    private static void selectNode(final MainPanel tab, final int type) throws Exception {
        onEdt(new Runnable() { public void run() {
            BackupTreeNode set = tab.treePanel.findSetNode("1601");
            for (int i = 0; i < set.getChildCount(); i++)
                if (((BackupTreeNode) set.getChildAt(i)).getType() == type) {
                    // The press lands at the centre of the node's row.
                    Rectangle row = tab.treePanel.tree.getPathBounds(new TreePath(((BackupTreeNode) set.getChildAt(i)).getPath()));
                    MouseEvent press = new MouseEvent(tab.treePanel.tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                        row.x + row.width / 2, row.y + row.height / 2, 1, false);
                    MouseListener[] listeners = tab.treePanel.tree.getMouseListeners();
                    // The press is handed to the tree's mouse listeners directly, so no real
                    // pointer or native event is needed. With no break, every child of that type
                    // gets pressed.
                    for (int j = 0; j < listeners.length; j++) listeners[j].mousePressed(press);
                }
        } });
    }
}
