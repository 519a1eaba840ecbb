/*
 * Compares a previous and a current file tree to fill the inherited newFiles and deletedFiles
 * lists and counters, and tracks mailboxes per user folder. Entries that report isValid are
 * handled as folders and recursed into; the rest are files. A folder with status USER_TYPE sets
 * currentUserPath, and files under that path are queued as new mailboxes, subject to the excluded
 * map and the quota that setMailboxState supplies before a scan. USER_TYPE folders missing from
 * the current tree are queued as deleted mailboxes. generateChangeFile runs the new-file pass,
 * then the deleted-file pass, then logs mailbox and mail summaries, while prepareChangeFile logs
 * only mail counts.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Scan new and deleted files for caller to generate change file
 */
public class MailBackupScanner extends ChangeFileGenerator {
    /**
     * Mailboxes from the previous run, as given to setMailboxState. generateChangeFile removes
     * keys that are also in newMailboxes and logs the rest by file name.
     */
    private HashMap existingMailboxes = new HashMap();
    /**
     * Keyed by the last name component of currentUserPath, so every new file under one user folder
     * collapses into one entry, e.g. all files under root/u1 map to key u1. The value is the
     * file's parent.
     */
    private HashMap newMailboxes = new HashMap();
    /**
     * Keyed by the last name component of a removed USER_TYPE folder path.
     */
    private HashMap deletedMailboxes = new HashMap();
    /**
     * Empty until the new-file pass meets a USER_TYPE folder with a parent. While it is empty, no
     * new mailbox is queued.
     */
    private String currentUserPath = "";

    /**
     * Only a negative value blocks: 0 still lets a mailbox be queued, while -1 deselects the user
     * and rejects the file. Nothing in this class changes it except setMailboxState.
     */
    private int mailboxQuotaLeft = 0;
    /**
     * Keys are user paths. A present key stops both new and deleted mailbox queueing for that
     * user.
     */
    private HashMap excludedMailboxes = new HashMap();

    private ArrayList pendingItems = new ArrayList();

    public MailBackupScanner(BackupSet backupSet, BackupSetEvent event) throws BackupException3 {
        super(backupSet, event);
    }

    /**
     * Generate change file entries for <CODE>FileTable</CODE> table.
     */
    public final void generateChangeFile(FileEntry prevRoot, FileEntry curRoot) throws IOException {
        // The listener is attached for both passes and removed in finally, so an IOException or a
        // cancel still detaches it.
        event.addListener(listener);
        try {
            event.fireLogInfoEvent(res.getString("BS_GETTING_NEW_FILES_LIST"));
            scanNewFiles(prevRoot, curRoot);

            event.fireLogInfoEvent(res.getString("BS_GOT_NEW_FILES_LIST"));
            event.fireLogInfoEvent(res.getString("BS_GETTING_DELETED_FILES_LIST"));
            // Must follow the new-file pass. queueDeletedMailbox tests excludedMailboxes against
            // currentUserPath as that pass left it, so swapping the passes changes which deletions
            // are skipped.
            collectDeletedFiles(prevRoot, curRoot);

            // A cancel during either pass returns right after this message and skips every summary
            // below. The lists keep whatever the passes had already added.
            event.fireLogInfoEvent(res.getString("BS_GOT_DELETED_FILES_LIST"));
            // check if cancelled
            if (cancelled)
                return;

            // need to check the deleted mailboxes, exists mailboxes and new mailboxes
            String message = res.format("BS_NO_OF_MAILBOX_REMAIN", new Integer(mailboxQuotaLeft));
            event.fireLogInfoEvent(message);

            message = res.getString("BS_EXIST_MAILBOX");
            event.fireLogInfoEvent(message);

            // remove [mailbox, path] from existingMailbox if found in newMailbox
            for (Iterator it = newMailboxes.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String mailboxPath = (String) entry.getKey();
                String mailboxName = mailboxPath;

                // Removal matches only when the caller's keys use the same form as the
                // newMailboxes keys, the last name component. Afterwards existingMailboxes holds
                // only mailboxes not seen as new.
                existingMailboxes.remove(mailboxName);
            }

            for (Iterator it = existingMailboxes.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String mailboxPath = (String) entry.getKey();
                // Only the last name component is logged, e.g. root/u1 prints u1.
                File tempFile = new File(mailboxPath);
                event.fireLogInfoEvent(tempFile.getName());
            }

            // The count is of distinct keys, so ten new files under one user count as one mailbox.
            message = res.format("MAIL_NEW_MAILBOX", new Integer(newMailboxes.size()));
            event.fireLogInfoEvent(message);

            for (Iterator it = newMailboxes.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String newMailboxFound = (String) entry.getKey();
                event.fireLogInfoEvent(newMailboxFound);
            }

            message = res.format("MAIL_DELETE_MAILBOX", new Integer(deletedMailboxes.size()));
            event.fireLogInfoEvent(message);

            for (Iterator it = deletedMailboxes.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String mailboxPath = (String) entry.getKey();

                File tempFile = new File(mailboxPath);
                event.fireLogInfoEvent(tempFile.getName());
            }

            // newFileCount and deletedFileCount are inherited counters that the two passes fill.
            message = res.format("MAIL_NEW_MAIL", new Integer(newFileCount));
            event.fireLogInfoEvent(message);

            message = res.format("MAIL_DELETE_MAIL", new Integer(deletedFileCount));
            event.fireLogInfoEvent(message);
        } finally {
            event.removeListener(listener);
        }
    }

    /**
     * Scan for any new or modified files.
     */
    protected void scanNewFiles(FileEntry prevDir, FileEntry curDir) throws IOException {
        // exit loop if cancelled
        if (cancelled)
            return;

        // periodic release of memory/resources during 'deep' recursing
        if ((++gcCounter & 0x3f) == 0) {
            // gcCounter is shared by both passes. Its low six bits are zero at 64, 128 and so on,
            // so every 64th call forces a collection and finalization.
            System.gc();
            System.runFinalization();
        }

        Collection newChildren = curDir.listChildren();
        // null means every child is new. An empty current folder also yields null, so the previous
        // folder is not listed at all.
        Collection oldChildren = ((prevDir == null || newChildren.isEmpty()) ? null : prevDir.listChildren());
        for (Iterator i = newChildren.iterator(); i.hasNext();) {
            BackupFileInfo f = (BackupFileInfo) i.next();
            if (f.isValid()) {
                // e is the current child passed down when recursing.
                FileEntry e = new ConfigItem(curDir.getParent(), f.getComment());
                String fn = f.getComment();
                File parentFile = new File(fn).getParentFile();
                // remember the user folder the following mailboxes belong to
                if (parentFile != null && ("USER_TYPE").equals(f.getStatus())) {
                    // Only a USER_TYPE folder that has a parent path sets the user. Its owner
                    // value becomes the prefix that queueNewMailbox matches files against.
                    currentUserPath = f.getOwner();
                }

                // if no previous children, treat everything as new
                if (oldChildren == null) {
                    newFiles.add(fn, f.getParent());
                    newDirCount++;
                    // A new folder is recorded and its whole subtree is scanned with no previous
                    // side, so everything under it is new.
                    scanNewFiles(null, e);
                } else {
                    // start search from beginning of list,
                    // assuming this will stop before the end most of the time
                    Iterator j = oldChildren.iterator();

                    boolean found = false;
                    // A linear search per child, so a folder with n current and m previous entries
                    // costs up to n × m comparisons. Folders match on getComment.
                    while (j.hasNext()) {
                        BackupFileInfo aipTemp = (BackupFileInfo) j.next();
                        if (aipTemp.isValid()) {
                            String pfn = aipTemp.getComment();
                            if (aipTemp.getComment().equals(fn)) {
                                if (parentFile != null && ("USER_TYPE").equals(aipTemp.getStatus())) {
                                    // A USER_TYPE folder that existed before and whose comment
                                    // contains currentUserPath is marked excluded, so its files
                                    // are not queued as new mailboxes.
                                    if (aipTemp.getComment().indexOf(currentUserPath) != -1)
                                        excludedMailboxes.put(currentUserPath, "");
                                }
                                // Recurses into the matching previous folder and the current one
                                // together.
                                scanNewFiles(new RemoteFileTree(prevDir.getParent(), pfn, event), e);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        newFiles.add(fn, f.getParent());
                        newDirCount++;
                        scanNewFiles(null, e);
                        continue;
                    }
                }
            } else {
                // Files match only active previous entries with the same path and the same
                // description, so a changed description makes the file new.
                String fileName = f.getPath();
                String fn = f.getDescription();

                // no previous entries
                if (oldChildren == null) {
                    try {
                        // queueNewMailbox runs before the file is recorded. If it throws, the
                        // message becomes a warning and the file is neither added nor counted.
                        queueNewMailbox(currentUserPath, f);
                    } catch (Exception me) {
                        event.fireLogWarnEvent(me.getMessage());
                        continue;
                    }

                    newFiles.add(fileName, f.getParent());
                    newFileCount++;
                } else {
                    // start search from beginning of list,
                    // assuming this will stop before the end most of the time
                    Iterator j = oldChildren.iterator();

                    boolean found = false;
                    while (j.hasNext()) {
                        BackupFileInfo aipTemp = (BackupFileInfo) j.next();
                        if (aipTemp.isActive()) {
                            String pfn = aipTemp.getPath();
                            if (pfn.equals(fileName) && aipTemp.getDescription().equals(fn)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        try {
                            queueNewMailbox(currentUserPath, f);
                        } catch (Exception me) {
                            event.fireLogWarnEvent(me.getMessage());
                            continue;
                        }

                        newFiles.add(fileName, f.getParent());
                        newFileCount++;
                    }
                }
            }
        }
    }

    /**
     * Collect any deleted files.
     */
    protected void collectDeletedFiles(FileEntry prevDir, FileEntry curDir) throws IOException {
        // exit loop if cancelled
        if (cancelled)
            return;

        // periodic release of memory/resources during 'deep' recursing
        if ((++gcCounter & 0x3f) == 0) {
            System.gc();
            System.runFinalization();
        }

        // prevDir is listed unconditionally, so it must not be null. A null curDir means the whole
        // previous subtree is gone.
        Collection oldChildren = prevDir.listChildren();
        // null marks every previous child as deleted. That happens when curDir is null or the
        // previous folder is empty.
        Collection newChildren = (curDir == null ? null : (oldChildren.isEmpty() ? null : curDir.listChildren()));
        for (Iterator i = oldChildren.iterator(); i.hasNext();) {
            BackupFileInfo f = (BackupFileInfo) i.next();
            if (f.isValid()) {
                RemoteFileTree oldChild = new RemoteFileTree(prevDir.getParent(), f.getComment(), event);
                String fn = f.getComment();

                // if no current children, treat everything as deleted
                if (newChildren == null) {
                    // first, check if NAS/SAN drive is available
                    File root = new File(fn);
                    boolean isSelected =
                        (source.isSelectedPath(fn) || source.isPartialPath(fn) || source.isFiltered(root));
                    // A selected network root that no longer exists is treated as unreachable
                    // rather than deleted. A warning goes locally and to the server, and the
                    // return also abandons this folder's remaining entries.
                    if (isSelected && ChangeFileGenerator.isNetworkRoot(fn)) {
                        if (!root.exists()) {
                            String errMsg = res.format("BS_SKIPPING_EMPTY_NETWORK_DRIVE", fn);
                            event.fireLogWarnEvent(errMsg);
                            event.fireLogServerWarnEvent(errMsg);

                            // skip backup for this network
                            return;
                        }
                    }
                    File tempFileEx = new File(fn);
                    if (tempFileEx.getParentFile() != null) {
                        // A vanished USER_TYPE folder with a parent path is queued as a deleted
                        // mailbox.
                        if (("USER_TYPE").equals(f.getStatus())) {
                            queueDeletedMailbox(fn, f);
                        }
                    }
                    // The subtree is collected before the folder itself is added, so children
                    // precede their parent in deletedFiles.
                    collectDeletedFiles(oldChild, null);
                    deletedFiles.add(fn, f.getParent());
                    deletedDirCount++;
                } else {
                    // start search from beginning of list,
                    // assuming this will stop before the end most of the time
                    Iterator j = newChildren.iterator();

                    boolean found = false;

                    while (j.hasNext()) {
                        BackupFileInfo aipTemp = (BackupFileInfo) j.next();
                        if (aipTemp.isValid()) {
                            String pfn = aipTemp.getComment();
                            if (f.getComment().equals(pfn)) {
                                // A folder present in both trees is compared one level deeper.
                                collectDeletedFiles(oldChild, new ConfigItem(curDir.getParent(), pfn));
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // if directory not found in current list, check if NAS/SAN drive is available
                        File rootTemp = new File(fn);
                        boolean isSelectedTemp =
                            (source.isSelectedPath(fn) || source.isPartialPath(fn) || source.isFiltered(rootTemp));
                        // The same network-root check as above, applied when a folder is missing
                        // from a non-empty current list.
                        if (isSelectedTemp && ChangeFileGenerator.isNetworkRoot(fn)) {
                            if (!rootTemp.exists()) {
                                String errMsg = res.format("BS_SKIPPING_EMPTY_NETWORK_DRIVE", fn);
                                event.fireLogWarnEvent(errMsg);
                                event.fireLogServerWarnEvent(errMsg);
                                // skip backup for this network
                                return;
                            }
                        }

                        File tempFileEx = new File(fn);
                        if (tempFileEx.getParentFile() != null) {
                            if (("USER_TYPE").equals(f.getStatus())) {
                                queueDeletedMailbox(fn, f);
                            }
                        }
                        collectDeletedFiles(oldChild, null);
                        deletedFiles.add(fn, f.getParent());
                        deletedDirCount++;
                    }
                }
            } else {
                String fn = f.getPath();

                // no new children, everything deleted
                if (newChildren == null) {
                    // isDeleteTracked gates only file deletions; folder deletions are always
                    // recorded.
                    if (isDeleteTracked()) {
                        deletedFiles.add(fn, f.getParent());
                        deletedFileCount++;
                    }
                } else {
                    // start search from beginning of list,
                    // assuming this will stop before the end most of the time
                    Iterator j = newChildren.iterator();

                    boolean found = false;
                    while (j.hasNext()) {
                        BackupFileInfo aipTemp = (BackupFileInfo) j.next();
                        if (aipTemp.isActive()) {
                            // Unlike the new-file pass, a file counts as present when any active
                            // current entry has the same path, whatever its description.
                            if (aipTemp.getPath().equals(fn)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        if (isDeleteTracked()) {
                            deletedFiles.add(fn, f.getParent());
                            deletedFileCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Not final, so a subclass can override it to stop file deletions from being recorded.
     */
    protected boolean isDeleteTracked() {
        // always true
        return true;
    }

    /**
     * Example: with currentUserPath root/u1 and a file owner root/u1/x, newMailboxes gets key u1,
     * and an owner outside root/u1 is ignored silently. When the quota is negative, the user is
     * deselected in source and the method throws, which the caller turns into a warning.
     */
    private final void queueNewMailbox(String currentUserPath, BackupFileInfo fBackup) throws Exception {
        if ("".equals(currentUserPath))
            return;

        String temp = fBackup.getOwner();
        if (temp.startsWith(currentUserPath)) {
            if (excludedMailboxes.containsKey(currentUserPath))
                return;

            if (mailboxQuotaLeft < 0) {
                source.deselectItem(currentUserPath);
                throw new Exception(res.format("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED", currentUserPath));
            }
            File tmpFile = new File(currentUserPath);
            newMailboxes.put(tmpFile.getName(), fBackup.getParent());
        }
    }

    /**
     * Stores the given maps themselves, not copies, so the removals in generateChangeFile change
     * the caller's oldMailboxes map. Call it before generating; otherwise the maps start empty and
     * the quota is 0.
     */
    public final void setMailboxState(HashMap excludedMailboxes, HashMap oldMailboxes, int quotaLeft) {
        this.excludedMailboxes = excludedMailboxes;
        this.existingMailboxes = oldMailboxes;
        this.mailboxQuotaLeft = quotaLeft;
    }

    /**
     * An empty mailboxPath is ignored. The exclusion test uses the field currentUserPath, not
     * mailboxPath.
     */
    private final void queueDeletedMailbox(String mailboxPath, BackupFileInfo f) {
        if ("".equals(mailboxPath))
            return;

        // if mailbox is not in excludedList, put it to deletedList
        if (excludedMailboxes.containsKey(currentUserPath))
            return;
        File tempFile = new File(mailboxPath);
        deletedMailboxes.put(tempFile.getName(), f.getParent());
    }

    /**
     * Runs the same two passes as generateChangeFile but logs only mail counts, leaving the
     * mailbox maps unreported.
     */
    public final void prepareChangeFile(FileEntry prevRoot, FileEntry curRoot) throws IOException {
        event.addListener(listener);
        try {
            event.fireLogInfoEvent(res.getString("BS_GETTING_NEW_FILES_LIST"));
            scanNewFiles(prevRoot, curRoot);

            event.fireLogInfoEvent(res.getString("BS_GOT_NEW_FILES_LIST"));
            event.fireLogInfoEvent(res.getString("BS_GETTING_DELETED_FILES_LIST"));
            collectDeletedFiles(prevRoot, curRoot);

            event.fireLogInfoEvent(res.getString("BS_GOT_DELETED_FILES_LIST"));
            // check if cancelled
            if (cancelled)
                return;

            String message = res.format("MAIL_NEW_MAIL", new Integer(newFileCount));
            event.fireLogInfoEvent(message);

            message = res.format("MAIL_DELETE_MAIL", new Integer(deletedFileCount));
            event.fireLogInfoEvent(message);
        } finally {
            event.removeListener(listener);
        }
    }
}
