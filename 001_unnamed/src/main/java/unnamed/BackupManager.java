/*
 * Static hub for the backup set UI: it adds and removes backup sets in the session profile, opens
 * the per-type setup dialogs, and starts or stops backup jobs. Starting flows from startBackupSet,
 * which picks a path by the set's application type; each of its four paths shows a
 * BackupConfirmDialog whose delta type selects recovery (2) or a backup thread (1), the guarded
 * path only after a credential is obtained. The shared runningJobs table maps a set id to its
 * BackupSetEvent, which isRunning, stopBackupSet and updateMenuState read to decide button states
 * and where to send an interrupt. Listeners on actionState hear of adds, removals, starts and
 * resets, and lazily built shared file choosers and message dialogs are handed out here too.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

public class BackupManager {

    /**
     * Id of the backup set selected in the main window; updateMenuState looks it up with
     * findSourceById, so it holds an id rather than a display name, and null means no selection.
     */
    private static String currentName = null;
    /**
     * Maps backup set id to the BackupSetEvent of its running job; startServerBackup,
     * startDatabaseBackup and startQuickBackup add entries, while stopBackupSet fires the stored
     * event but leaves the entry in place.
     */
    private static Hashtable runningJobs = new Hashtable();


    /**
     * Sends added, removed, changed and started notices carrying the affected set id to its
     * listeners.
     */
    public static final BackupSetNotifier actionState = new BackupSetNotifier();

    /**
     * Created on first use and then reused, so settings such as the dialog title or current
     * directory carry over between calls.
     */
    protected static JFileChooser defaultChooser = null;
    protected static RestrictedDirectoryChooser directoryChooser = null;



    /**
     * A null set or no loaded profile makes this a no-op; otherwise the set is appended to the
     * profile sources and listeners get its id. No check for an existing set with the same id is
     * made.
     */
    public final static void addBackupSet(BackupSet bset) {
        if (bset == null)
            return;

        Profile prof = BrandResources.getSession().getProfile();
        if (prof == null)
            return;

        prof.getSources().add(bset);

        actionState.fireAdded(bset.getBackupSetId());
    }






    /**
     * Removal passes three gates in order: the id must be in the profile, a running job must be
     * stopped (the user may refuse, which aborts), and the user must confirm the delete. The index
     * is found before the dialogs and used afterwards on the same source list.
     */
    public final static void removeBackupSet(String id) {
        int index = indexOfBackupSet(id);
        if (index == -1)
            return;

        if (!stopBackupSet(id)) {
            return;
        }

        Profile prof = BrandResources.getSession().getProfile();
        if (prof == null)
            return;

        ArrayList sources = prof.getSources();
        BackupSet bset = (BackupSet) sources.get(index);

        // Anything but Yes, including closing the dialog, keeps the set.
        if (JOptionPane.showConfirmDialog(BrandResources.getInstance(), UIRes.U.formatMessage("M_INF_CONFIRM_DEL", bset.getName()), UIRes.U.formatMessage("T_CONFIRM_DEL", UIRes.U.getMessage("C_BSET")), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        sources.remove(index);

        actionState.fireRemoved(id);
    }






    /**
     * Uses the application's default font so section titles match the rest of the UI.
     */
    public final static TitledBorder createTitledBorder(String title) {
        TitledBorder tb = new TitledBorder(title);
        tb.setTitleFont(LookAndFeelSetup.defaultFont);
        return tb;
    }








    /**
     * Fires a change with a null id, a notice not tied to any one set.
     */
    public final static void resetState() {
        actionState.fireChanged(null);
    }









    /**
     * Counts ids still registered in runningJobs; stopBackupSet does not remove entries, so a
     * stopped job keeps counting until its entry is removed.
     */
    public final static int runningCount() {
        return runningJobs.size();
    }






    /**
     * Linear scan comparing backup set ids; returns -1 for a null id, no profile or no match, and
     * the first position when ids repeat.
     */
    public final static int indexOfBackupSet(String code) {
        if (code == null)
            return -1;

        Profile prof = BrandResources.getSession().getProfile();
        if (prof == null)
            return -1;

        ArrayList sets = prof.getSources();

        for (int i = 0; i < sets.size(); i++) {
            if (code.equals(((BackupSet) sets.get(i)).getBackupSetId())) {
                return i;
            }
        }
        return -1;
    }




    public final static String getCurrentName() {
        return currentName;
    }




    /**
     * Refreshes the start and stop buttons at once so they reflect the new selection.
     */
    public final static void setCurrentName(String name) {
        currentName = name;
        updateMenuState();
    }




    /**
     * Checks whether the backup set with given id is running now
     * 
     * @param id
     *            the backup set id
     * @return <code>true</code> if the given id named backup set is really
     *         running
     */
    public final static boolean isRunning(String id) {
        if (id == null)
            return false;
        // A job counts as running exactly while its id is a key in runningJobs.
        return runningJobs.containsKey(id);
    }





    /**
     * Shows the backup dialog
     * 
     * @param newSet
     *            <code>true</code> for a new backup set
     * @param isModal
     *            let the dialog run in modal mode
     */
    public final static void newFileBackupSet(boolean newSet, boolean isModal) {
        BackupSetDialogBase ad = new BackupSetDialogBase(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }




    /**
     * Shows the System State Dialog
     * 
     * @param newSet
     *            <code>true</code> for a new backup set
     * @param isModal
     *            let the dialog run in modal mode
     */
    public final static void newSystemStateBackupSet(boolean newSet, boolean isModal){
        AddSystemStateDialog ad = new AddSystemStateDialog(BrandResources.getInstance());
        ad.setNewSet(newSet);	
        ad.setModal(isModal);
        ad.setVisible(true);
    }
    
    
    
    
    
    

    /**
     * Show the exchange dialog for add/edit
     * 
     * @param newSet
     *            <code>true</code> to add a new backup set
     * @param isModal
     *            modal mode
     */
    public final static void newExchangeBackupSet(boolean newSet, boolean isModal) {
        ExchangeNewBackupSetFrame ad = new ExchangeNewBackupSetFrame(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }


    
    
    /**
     * Show the exchange dialog for add/edit
     * 
     * @param newSet
     *            <code>true</code> to add a new backup set
     * @param isModal
     *            modal mode
     */
    public final static void newExchangeMailBackupSet(boolean newSet, boolean isModal) {
        NewExchangeBackupSetDialog ad = new NewExchangeBackupSetDialog(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }
    


    /**
     * Same flow as the other new*BackupSet helpers: build on the main window, flag new or edit,
     * set modality, then show.
     */
    public final static void newMssqlBackupSet(boolean newSet, boolean isModal) {
        SqlServerBackupSetDialog ad = new SqlServerBackupSetDialog(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }





    public final static void newMysqlBackupSet(boolean newSet, boolean isModal) {
        MySqlBackupSetPanel ad = new MySqlBackupSetPanel(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }





    public final static void newOracleBackupSet(boolean newSet, boolean isModal) {
        OracleBsetAddDialog ad = new OracleBsetAddDialog(BrandResources.getInstance());
        ad.setNewSet(newSet);
        ad.setModal(isModal);
        ad.setVisible(true);
    }


    



    /**
     * Shows the Lotus dialog
     * 
     * @param newSet
     *            <code>true</code> for a new backup set
     * @param isModal
     *            let the dialog run in modal mode
     */
    public final static void newLotusBackupSet(boolean newSet, boolean isModal) {
        NewLotusBackupSetDialog dialog = new NewLotusBackupSetDialog(BrandResources.getInstance());

        // The settings check runs before setVisible; when the dialog has no Lotus settings it is
        // disposed without being shown.
        if (dialog.getLotusSettings() == null) {
            dialog.dispose();
            return;
        }

        dialog.setNewSet(newSet);
        dialog.setModal(isModal);
        dialog.setVisible(true);
    }






    public final static void saveIfConfirmed(boolean confirm) throws IOException {
        // With confirm false the save runs without asking; with true, anything but Yes skips it.
        if (confirm) {
            if (BackupManager.confirmOnMain(UIRes.U.getMessage("M_INF_SAVE"), BrandResources.getTitle()) != JOptionPane.YES_OPTION)
                return;
        }

        // Save the current selected backup set
        saveCurrentBackupSet();
    }





    /**
     * Sends the profile's name and description through ProfileSaveTask, then writes the local
     * config file if the session has one. The job starters call this before registering a job, so
     * a failing save stops the job from being registered or started.
     */
    public final static void saveCurrentBackupSet() throws IOException {
        AppContext context = BrandResources.getSession();
        ProfileSaveTask task = new ProfileSaveTask(context, context.getProfile().getName(), context.getProfile().getDescription());
        task.sendProfile();
        PropertyConfigFile conf = context.getConfig();
        if (conf != null) {
            conf.save();
        }
    }


    
    
    
    public final static void showDialog(Component comp, String msg) {
        // Error-styled message owned by comp.
        showDialogOn(comp, msg, JOptionPane.ERROR_MESSAGE);
    }


    
    

    /**
     * A null comp falls back to the main window. The owner must be a Frame or a Dialog; for any
     * other component type no message is shown.
     */
    public final static void showDialogOn(Component comp, String msg,int msgtype){
        if (comp == null)
            comp = BrandResources.getInstance();

        if (comp instanceof java.awt.Frame)
            new MessageDialog((Frame) comp, msg, msgtype).setVisible(true);
        else if (comp instanceof java.awt.Dialog)
            new MessageDialog((Dialog) comp, msg, msgtype).setVisible(true);
    }









    public final static void showErrorMessage(String msg) {
        showDialog(BrandResources.getInstance(), msg);
    }




    public final static void showInfoMessage(Component comp, String msg) {
        // Plain option pane with the localized info title; unlike showDialog it takes any
        // component as parent.
        JOptionPane.showMessageDialog(comp, msg, UIRes.U.getMessage("V_INFO"), JOptionPane.INFORMATION_MESSAGE);
    }











    public final static void showInfoOnMain(String msg) {
        showInfoMessage(BrandResources.getInstance(), msg);
    }




    public final static int confirm(Component comp, String msg, String title) {
        // Returns the JOptionPane result, e.g. YES_OPTION, NO_OPTION, or CLOSED_OPTION when the
        // window is closed.
        return JOptionPane.showConfirmDialog(comp, msg, title, JOptionPane.YES_NO_OPTION);
    }






    /**
     * Ask for user to confirm something on the BackupManager main window
     */
    public final static int confirmOnMain(String msg, String title) {
        return confirm(BrandResources.getInstance(), msg, title);
    }








    // returns null when the backup cannot be started
    protected static final String promptCredentials(BackupSet bset) {
        if (bset == null)
            return null;

        // FILE sets yield null, so startGuardedBackup never starts them; System State needs no
        // credential and gets an empty string.
        String type = bset.getApplicationType();
        if ("FILE".equals(type))
            return null;

        if ("System State".equals(type))
            return "";

        CredentialDialog pd = null;
        String creditial = null;

        // Lotus Notes and MySQL get the fixed value DATABASE without a dialog; the other matched
        // types show a dialog. A type matching no branch returns null.
        if ("Lotus Domino".equals(type)) {
            pd = new LotusDominoCredentialDialog(BrandResources.getInstance(), bset);
        }
        else if ("Lotus Notes".equals(type)) {
            creditial = "DATABASE";
        }
        else if ("Microsoft Exchange Server".equals(type)) {
            pd = new ExchangeBackupTypePanel(BrandResources.getInstance(), bset);
        }
        else if ("Microsoft SQL Server".equals(type)) {
            pd = new SqlServerCredentialDialog(BrandResources.getInstance(), bset);
        }
        else if ("MySQL".equals(type)) {
            creditial = "DATABASE";
        }
        else if ("Oracle Database Server".equals(type)) {
            pd = new OracleCredentialDialog(BrandResources.getInstance(), bset);
        }

        // The credential is read after setVisible returns, so a null from the dialog also cancels
        // the start.
        if (pd != null) {
            pd.setVisible(true);
            creditial = pd.getCredential();
            pd.dispose();
        }

        return creditial;
    }








    /**
     * Start the backup set with the given name; status events go to the
     * listener.
     * 
     * @param name
     *            backup set name to be started
     */
    public final static void startBackupSet(String name, ButtonActionHandler listener) {
        // The first argument is looked up as a backup set id; null arguments, no profile or an
        // unknown id do nothing.
        if (name == null || listener == null)
            return;

        BackupSet bset = null;

        Profile prof = BrandResources.getSession().getProfile();
        if (prof == null)
            return;

        bset = prof.findSourceById(name);
        if (bset == null)
            return;



        String type = bset.getApplicationType();


        // Credential-based application types go through startGuardedBackup, the two Exchange Mail
        // variants have their own threads, and every other type, FILE included, uses the generic
        // worker.
        if ("Lotus Domino".equals(type) || "Lotus Notes".equals(type) ||
            "Microsoft Exchange Server".equals(type) || "Microsoft SQL Server".equals(type) || "MySQL".equals(type) || "Oracle Database Server".equals(type) || "System State".equals(type)) {
            startGuardedBackup(bset, listener);
        }
        else if ("Microsoft Exchange Mail".equals(type)) {
            startExchangeMailBackup(bset, listener);
        }
        else if ("Microsoft Exchange Mail (MAPI)".equals(type)) {
            startMapiMailBackup(bset, listener);
        }
        else {
            startDefaultBackup(bset, listener);
        }
    }








    /**
     * Start a thread to backup an Exchange Mail (MAPI) backup set
     * 
     * @param bset
     *            backup set to start
     */
    protected static final void startMapiMailBackup(BackupSet bset, ButtonActionHandler listener) {
        BackupConfirmDialog dg = new BackupConfirmDialog(BrandResources.getInstance(), bset);
        dg.setVisible(true);

        // The delta type picks the action: 2 opens recovery with an empty password, 1 starts a
        // BackgroundRunner with the chosen backup type, and any other value starts nothing.
        int deltaOption = dg.getDeltaType();
        String bsetType = dg.getBackupType();;
        dg.dispose();

        if (deltaOption == 2) {
            startRecovery(bset, "");
        }
        else if (deltaOption == 1) {
            BackgroundRunner wt = new BackgroundRunner(bset, listener, bsetType);
            wt.start();
        }
    }








    public final static void startServerBackup(BackupSet bset, ButtonActionHandler listener, String bsetType) {
        // A null timestamp from BackupTask2 aborts silently. The profile is saved before the id is
        // registered, so a save failure is shown as an error and leaves nothing in runningJobs.
        String bsetId = bset.getBackupSetId();

        BackupSetEvent event = new BackupSetEvent();
        event.addListener(new BackupLogListener4(bsetId, listener));
        String backupTime = BackupTask2.getTimestamp();

        if (backupTime == null)
            return;

        try {
            MSExchangeMailBackupTask task = new MSExchangeMailBackupTask(BrandResources.getSession(), bsetId, backupTime, event);

            saveCurrentBackupSet();

            // Registered before the thread starts so isRunning and stopBackupSet can see the job
            // and reach its event from the moment the task runs.
            runningJobs.put(bsetId, event);
            updateMenuState();

            (new Thread(task)).start();

            // Listeners are told only after the thread has been launched.
            actionState.fireStarted(bsetId);
        }
        catch (Exception e) {
            showErrorMessage(e.getMessage());
            return;
        }
    }





    /**
     * start Exchange Mail Backup thread
     * 
     * @param bset
     *            backup set to start
     */
    protected static final void startExchangeMailBackup(BackupSet bset, ButtonActionHandler listener) {
        BackupConfirmDialog dg = new BackupConfirmDialog(BrandResources.getInstance(), bset);
        dg.setVisible(true);

        // Same choice as for MAPI mail: 2 recovers with an empty password, 1 runs
        // ExchangeMailBackupThread, anything else does nothing.
        int deltaOption = dg.getDeltaType();
        String bsetType = dg.getBackupType();
        dg.dispose();

        if (deltaOption == 2) 
            startRecovery(bset, "");
        else if (deltaOption == 1) {
            ExchangeMailBackupThread wt = new ExchangeMailBackupThread(bset, listener, bsetType);
            wt.start();
        }
    }






    public final static void startDatabaseBackup(BackupSet bset, ButtonActionHandler listener, String bsetType) {
        // Same sequence as startServerBackup, but runs an UploadMsExchangeTask.
        String id = bset.getBackupSetId();
        BackupSetEvent event = new BackupSetEvent();
        event.addListener(new BackupLogListener4(id, listener));
        String backupTime = BackupTask2.getTimestamp();

        if (backupTime == null)
            return;

        try {
            UploadMsExchangeTask task = new UploadMsExchangeTask(BrandResources.getSession(), id, backupTime, event);

            saveCurrentBackupSet();
            runningJobs.put(id, event);
            updateMenuState();

            new Thread(task).start();

            actionState.fireStarted(id);
        }
        catch (Exception e) {
            showErrorMessage(e.getMessage());
            return;
        }

    }






    /**
     * Start a thread to backup generic type of source
     * 
     * @param bset
     *            backup set to start
     */
    protected static final void startDefaultBackup(BackupSet bset, ButtonActionHandler listener) {
        BackupConfirmDialog dg = new BackupConfirmDialog(BrandResources.getInstance(), bset);
        dg.setVisible(true);
        // 2 recovers with an empty password, 1 runs a WorkerThread with the chosen backup type,
        // any other value does nothing.
        int deltaOption = dg.getDeltaType();
        String bsetType = dg.getBackupType();
        dg.dispose();

        if (deltaOption == 2) {
            startRecovery(bset, "");
        }
        else if (deltaOption == 1) {
            WorkerThread wt = new WorkerThread(bset, listener, bsetType);
            wt.start();
        }
    }






    public final static void startRecovery(BackupSet bset, String pass) {
        // The recovery window is launched on its own thread; pass is the credential passed on,
        // empty for types without one.
        WindowLaunchThread th = new WindowLaunchThread(bset, pass);
        th.start();
    }








    public final static void startQuickBackup(BackupSet bset, ButtonActionHandler listener, String type) {
        // Unlike the other starters no timestamp is fetched; the type string goes straight to
        // BackupSetCmd, and the event listener is TaskLogListener2.
        String id = bset.getBackupSetId();

        BackupSetEvent event = new BackupSetEvent();
        event.addListener(new TaskLogListener2(id, listener));

        BackupSetCmd task = new BackupSetCmd(BrandResources.getSession(), id, event, type);

        try {
            saveCurrentBackupSet();
            runningJobs.put(id, event);
            updateMenuState();

            (new Thread(task)).start();
            actionState.fireStarted(id);
        }
        catch (Exception e) {
            showErrorMessage(e.getMessage());
            return;
        }
    }





    /**
     * Start a backup job according to the backup set,
     */
    protected final static void startGuardedBackup(BackupSet bset, ButtonActionHandler listener) {
        // A null credential ends the start before any dialog; otherwise the same credential goes
        // to recovery (2) or the backup job (1).
        String credential = promptCredentials(bset);
        if (credential == null)
            return;

        BackupConfirmDialog dg = new BackupConfirmDialog(BrandResources.getInstance(), bset);

        dg.setVisible(true);
        int deltaOption = dg.getDeltaType();
        String bsetType = dg.getBackupType();
        dg.dispose();

        if (deltaOption == 2) 
            startRecovery(bset, credential);
        else if (deltaOption == 1) {
            // A null timestamp aborts before the event is built; startBackupJob then fetches its
            // own timestamp again.
            String backupTime = BackupTask2.getTimestamp();

            if (backupTime == null)
                return;

            BackupSetEvent event = new BackupSetEvent();
            event.addListener(new FileLogListener(listener));
            startBackupJob(bset, listener, credential, event, bsetType);

        }
    }








    /**
     * Runs BackupSetRunner4 with the credential, event and backup type; failures while creating or
     * starting it are shown to the user rather than thrown.
     */
    protected final static void startBackupJob(BackupSet bset, ButtonActionHandler listener, String credential, BackupSetEvent event, String bsetType) {
        String id = bset.getBackupSetId();
        String backupTime = BackupTask2.getTimestamp();

        if (backupTime == null)
            return;

        try {
            AppContext context = BrandResources.getSession();
            (new BackupSetRunner4(bset, context, id, backupTime, credential, event, bsetType)).start();
        }
        catch (Exception e) {
            showErrorMessage(e.getMessage());
            return;
        }
    }






    /**
     * Output given string
     * 
     * @param s
     *            the string to be displayed
     */
    protected final static void logMessage(String s) {
        BrandResources.getInstance().logMessage(s);
    }








    /**
     * Stop all running backup set. If the user agrees, stop all running jobs
     * 
     * @return true if all on going activities are stopped
     */
    public final static boolean isAllStopped() {
        if (runningJobs == null)
            return true;

        // Asks about each running job in turn and returns at the first refusal, so later jobs are
        // not asked about and keep running.
        Enumeration e = runningJobs.keys();
        while (e.hasMoreElements()) {
            String id = e.nextElement().toString();
            if (!stopBackupSet(id))
                return false;
        }

        return true;
    }






    /**
     * Stop the running backup set with given backup set id
     * 
     * @param id
     *            backup set id
     * @return true if the backup set id is stopped, false otherwise
     */
    public final static boolean stopBackupSet(String id) {
        // A null id or a job that is not running counts as already stopped.
        if (id == null || !isRunning(id))
            return true;

        // The dialog shows the set's name when the profile has the set, otherwise the raw id.
        String name = id;

        Profile prof = BrandResources.getSession().getProfile();
        if (prof != null) {
            BackupSet source = prof.findSourceById(id);
            if (source != null) {
                name = source.getName();
            }
        }

        // Cancel or closing the dialog keeps the job running.
        if (JOptionPane.showConfirmDialog(BrandResources.getInstance(), UIRes.U.formatMessage("M_INF_CONFIRM_STOP", name), UIRes.U.getMessage("T_CONFIRM_STOP"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return false;
        }

        // The job is interrupted by firing on its stored event; the runningJobs entry stays.
        BackupSetEvent event = (BackupSetEvent) runningJobs.get(id);
        if (event != null)
            event.fireInterruptedByUserEvent("User Interrupted!");

        return true;
    }









    /**
     * Update the menu of BackupManager
     */
    public final static void updateMenuState() {
        // Start is enabled only for a selected, existing, idle set and stop only for a selected,
        // existing, running one; with no main window or no profile the buttons are left as they
        // are.
        MainFrame bmf = BrandResources.getInstance();
        if (bmf == null)
            return;

        Profile prof = BrandResources.getSession().getProfile();

        if (prof == null)
            return;


        if (currentName == null || prof.findSourceById(currentName) == null) {
            bmf.startBackupButton.setEnabled(false);
            bmf.stopBackupButton.setEnabled(false);
        }
        else {
            if (isRunning(currentName)) {
                bmf.startBackupButton.setEnabled(false);
                bmf.stopBackupButton.setEnabled(true);
            }
            else {
                bmf.startBackupButton.setEnabled(true);
                bmf.stopBackupButton.setEnabled(false);
            }
        }
    }




    /**
     * Get the restricted directory chooser for browsing
     * 
     * @param file
     *            the current file object
     * @param root
     *            the root file object
     * @return RestrictedDirectoryChooser the restricted
     *         <code>JFileChooser</code>
     */
    public final static JFileChooser directoryChooser(File file, File root) {
        // The chooser is built once with the root from the first call; later root arguments serve
        // only as the fallback directory. file must not be null.
        if (directoryChooser == null)
            directoryChooser = new RestrictedDirectoryChooser(root);

        // Walks up to the nearest existing directory, e.g. /data/x/missing.txt ends at /data/x if
        // that exists, or at null when no ancestor exists.
        while (!file.exists() || !file.isDirectory()) {
            file = file.getParentFile();
            if (file == null)
                break;
        }

        // A start directory outside the chooser's root, or none at all, falls back to root.
        if (file == null || !directoryChooser.isWithinRoot(file.getPath())) {
            file = root;
        }

        directoryChooser.setCurrentDirectory(file);
        return directoryChooser;
    }








    protected final static JFileChooser getDefaultChooser() {
        if (defaultChooser == null)
            defaultChooser = new RestrictedDirectoryChooser();

        return defaultChooser;
    }





    /**
     * Get the default directory chooser for browsing
     * 
     * @param file
     *            the current file object
     * @return JFileChooser the default <code>JFileChooser</code>
     */
    public final static JFileChooser chooserForFile(File file) {
        // Shares one chooser across callers; file must not be null.
        JFileChooser fc = getDefaultChooser();

        while (!file.exists() || !file.isDirectory()) {
            file = file.getParentFile();
            if (file == null)
                break;
        }

        // With no existing ancestor, the user's home or its nearest existing parent is used; if
        // that fails too, setCurrentDirectory(null) makes JFileChooser use its default directory.
        if (file == null) {
            file = new File(System.getProperty("user.home"));
            while (!file.exists() || !file.isDirectory()) {
                file = file.getParentFile();
                if (file == null)
                    break;
            }
        }

        fc.setCurrentDirectory(file);
        return fc;
    }




    public final static JFileChooser chooserForPath(String path) {
        return chooserForFile(new File(path));
    }








    public final static JFileChooser titledChooser(String dir, String title) {
        JFileChooser chooser = chooserForPath(dir);
        // The title is set on the shared chooser, so it stays for later chooserForFile or
        // chooserForPath callers unless they change it.
        chooser.setDialogTitle(title);

        return chooser;
    }





    /**
     * Returns the live table itself, so package code sees and changes the same entries the manager
     * uses.
     */
    static final Hashtable getRunningJobs() {
        return runningJobs;
    }
}
