package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Computes the new, updated and deleted items of a mail backup set by walking the previous and
 * current trees in parallel, and tracks which mailboxes appear, disappear or already exist so a
 * summary can be logged.
 */
public class MailBackupTask extends ChangeFileGenerator {
    /**
     * Orders the mailbox codes printed in the summary lists.
     */
    protected Comparator fileComparator = new MailboxComparator(this);

    // existing mailboxes, each value is the mailbox's code
    private HashMap existingMailboxes = new HashMap();

    // new mailboxes, each key is the mailbox's name and value is its code
    private HashMap newMailboxes = new HashMap();

    // deleted mailboxes, each key is the mailbox's name and value is its code
    private HashMap deletedMailboxes = new HashMap();

    // owner path of the user folder currently being processed
    private String currentUserPath = "";

    // remaining mailbox quota
    private int remainingQuota = 0;

    // mailboxes to be skipped, keyed by user path
    private HashMap skippedMailboxes = new HashMap();

    /**
     * Constructor
     * @param source BackupSet - the backup set for the generator
     * @param event BackupSetEvent
     * @param processDeleted boolean - not used
     * @throws BackupException3 - thrown by the superclass constructor
     */
    public MailBackupTask(BackupSet source, BackupSetEvent event, boolean processDeleted)
        throws BackupException3 {
        // processDeleted is ignored; deletions are always collected unless isDeleteTracked is
        // overridden.
        super(source, event);
    }

    /**
     * Generates the list of the new and deleted files and logs the mailbox summary
     * @param lastTree FileEntry - the previous file tree
     * @param currentTree FileEntry - current file system
     * @throws IOException
     */
    public final void generateChangeFile(FileEntry lastTree, FileEntry currentTree)
        throws IOException {
        // The listener is attached only for the duration of the scan and always detached in the
        // finally block, even when the scan throws or is cancelled.
        event.addListener(listener);
        try {
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_NEW_FILES_LIST"));
            // New items must be found before deleted ones because this pass sets currentUserPath
            // and fills skippedMailboxes, which addDeletedMailbox consults.
            backupNewItems(lastTree, currentTree);

            event.fireLogInfoEvent(res.getMessage("BS_GOT_NEW_FILES_LIST"));
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_DELETED_FILES_LIST"));
            collectDeletedFiles(lastTree, currentTree);

            event.fireLogInfoEvent(res.getMessage("BS_GOT_DELETED_FILES_LIST"));
            // A cancelled scan leaves the lists partial, so no summary is logged.
            if (cancelled) {
                return;
            }

            String sp = res.formatMessage("BS_NO_OF_MAILBOX_REMAIN", new Integer(remainingQuota));
            event.fireLogInfoEvent(sp);

            // A mailbox reported as new is dropped from the existing map so it is not counted
            // twice; this relies on both maps sharing the same keys.
            for (Iterator it = newMailboxes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();

                existingMailboxes.remove(key);
            }

            sp = res.getMessage("BS_EXIST_MAILBOX");
            event.fireLogInfoEvent(sp + " = " + (existingMailboxes.size()));

            ArrayList arrayList = sortedValues(existingMailboxes);
            for (int i = 0; i < arrayList.size(); i++) {
                sp = (String) arrayList.get(i);
                event.fireLogInfoEvent(sp);
            }

            sp = res.formatMessage("MAIL_NEW_MAILBOX", new Integer(newMailboxes.size()));
            event.fireLogInfoEvent(sp);

            arrayList = sortedValues(newMailboxes);
            for (int i = 0; i < arrayList.size(); i++) {
                sp = (String) arrayList.get(i);
                event.fireLogInfoEvent(sp);
            }

            sp = res.formatMessage("MAIL_DELETE_MAILBOX", new Integer(deletedMailboxes.size()));
            event.fireLogInfoEvent(sp);

            arrayList = sortedValues(deletedMailboxes);
            for (int i = 0; i < arrayList.size(); i++) {
                sp = (String) arrayList.get(i);
                event.fireLogInfoEvent(sp);
            }

            sp = res.formatMessage("MAIL_NEW_MAIL", new Integer(newFileCount));
            event.fireLogInfoEvent(sp);

            sp = res.formatMessage("MAIL_UPDATE_MAIL", new Integer(updatedFileCount));
            event.fireLogInfoEvent(sp);

            sp = res.formatMessage("MAIL_DELETE_MAIL", new Integer(deletedFileCount));
            event.fireLogInfoEvent(sp);

        }
        finally {
            event.removeListener(listener);
        }
    }

    /**
     * Adds items which exist in the current tree but not in the previous tree,
     * and marks changed items as updated
     * @param last FileEntry - the previous file tree, may be null
     * @param entry FileEntry - the current file tree
     * @throws IOException
     */
    protected void backupNewItems(FileEntry last, FileEntry entry)
        throws IOException {
        if (cancelled) {
            return;
        }

        // The counter is masked with 0x3F, so the collector runs when it reaches 64, 128 and so
        // on, once per 64 directories visited across both passes.
        if (((++gcCounter) & 0x3F) == 0) {
            // invoke garbage collect and run Finalization every 64 cycles
            System.gc();
            System.runFinalization();
        }

        Collection curr = (Collection) entry.listChildren();
        // With no previous tree or no current children there is nothing to compare, so prev stays
        // null and every child is treated as new.
        Collection prev = ( (last != null) && (!curr.isEmpty())) ? last.listChildren() : null;
        COLLECTION: for (Iterator it = curr.iterator(); it.hasNext(); ) {
            BackupFileInfo info = (BackupFileInfo) it.next();
            // Valid entries are folders whose comment holds their path; other entries are mail
            // items keyed by path and description.
            if (info.isValid()) {
                FileEntry currEntry = new ConfigItem(entry.getParent(), info.getComment());
                String path = info.getComment();
                File prefix = (new File(path)).getParentFile();
                // A user folder with a parent sets the owner context used by addNewMailbox for
                // everything below it until the next user folder.
                if ( (prefix != null) && ("USER_TYPE".equals(info.getStatus()))) {
                    // remember the owner of the current user folder
                    currentUserPath = info.getOwner();
                }
                if (prev == null) {
                    // require no comparison on the previous level
                    try {
                        if ("USER_TYPE".equals(info.getStatus())) {
                            addNewMailbox(currentUserPath, info);
                        }
                    }
                    catch (Exception ex) {
                        event.fireLogWarnEvent(ex.getMessage());
                        continue COLLECTION;
                    }
                    this.newFiles.add(path, info.getParent());

                    ++newDirCount;

                    // Everything under a new folder is new, so the recursion passes null for the
                    // previous level.
                    backupNewItems(null, currEntry);
                }
                else {
                    for (Iterator it2 = prev.iterator(); it2.hasNext(); ) {
                        BackupFileInfo info2 = (BackupFileInfo) it2.next();
                        if (info2.isValid()) {
                            String path2 = info2.getComment();
                            // Found in both trees, the user folder is recorded as skipped so later
                            // calls neither count it as new nor report it as deleted.
                            if (info2.getComment().equals(path)) {
                                // corresponding path found in the previous tree
                                if ( (prefix != null) && ("USER_TYPE".equals(info2.getStatus())) &&
                                    (info2.getComment().indexOf(currentUserPath) != -1)) {
                                    // the user folder already exists, so it is not a new mailbox
                                    skippedMailboxes.put(currentUserPath, "");
                                }
                                RemoteFileTree lastEntry = new RemoteFileTree(last.getParent(), path2, event);
                                backupNewItems(lastEntry, currEntry);
                                continue COLLECTION;
                            }
                        }
                    }

                    // corresponding path was not found in the previous tree
                    try {
                        if ("USER_TYPE".equals(info.getStatus())) {
                            addNewMailbox(currentUserPath, info);
                        }
                    }
                    catch (Exception ex) {
                        event.fireLogWarnEvent(ex.getMessage());
                        continue COLLECTION;
                    }

                    this.newFiles.add(path, info.getParent());
                    ++newDirCount;
                    backupNewItems(null, currEntry);
                }
            }
            else {
                String path = info.getPath();
                String description = info.getDescription();
                if (prev == null) {
                    // require no comparison on the previous level
                    this.newFiles.add(path, info.getParent());

                    ++newFileCount;
                }
                else {
                    for (Iterator it2 = prev.iterator(); it2.hasNext(); ) {
                        BackupFileInfo info2 = (BackupFileInfo) it2.next();
                        // A previous item matches only when it is active and both its path and its
                        // description are equal.
                        if ( (info2.isActive()) &&
                            (info2.getPath().equals(path)) &&
                            (info2.getDescription().equals(description))) {
                            // matched mail notes are left as they are,
                            // other items are updated when their length differs
                            if (!info2.getStatus().equals("IPM.Note")) {
                                Logger.logComparison(new Long(info2.getLength()).toString(), new Long(info.getLength()).toString());

                                // Only a length change marks an item as updated; it then takes
                                // over the index, count, timestamp and label of its previous copy
                                // so it stays linked to the stored version.
                                if (info2.getLength() != info.getLength()) {
                                    info.setIndex(info2.getIndex());
                                    info.setCount(info2.getCount());
                                    info.setTimestamp(info2.getTimestamp());
                                    info.setLabel(info2.getLabel());

                                    this.updatedFiles.add(path, info.getParent());
                                    ++updatedFileCount;
                                }
                            }
                            // A matched item is never also reported as new, whether or not it was
                            // updated.
                            continue COLLECTION;
                        }
                    }

                    // item was not found in the previous tree
                    newFiles.add(path, info.getParent());
                    ++newFileCount;
                }
            }
        }
    }

    /**
     * Collects items which exist in the previous tree but not in the current tree
     * @param last FileEntry - the previous file tree
     * @param entry FileEntry - the current file tree, may be null
     * @throws IOException
     */
    protected void collectDeletedFiles(FileEntry last, FileEntry entry)
        throws IOException {
        if (cancelled) {
            // response to cancel requests
            return;
        }

        if (((++gcCounter) & 0x3F) == 0) {
            // invoke garbage collect and run Finalization every 64 cycles
            System.gc();
            System.runFinalization();
        }

        Collection prev = (Collection) last.listChildren();
        // With no current tree or no previous children, curr stays null and every previous child
        // is treated as deleted.
        Collection curr = ( (entry != null) && (!prev.isEmpty())) ? entry.listChildren() : null;

        COLLECTION: for (Iterator it = prev.iterator(); it.hasNext(); ) {
            BackupFileInfo info = (BackupFileInfo) it.next();
            if (info.isValid()) {
                RemoteFileTree lastEntry = new RemoteFileTree(last.getParent(), (
                    (BackupFileInfo) info).getComment(), event);
                String path = ( (BackupFileInfo) info).getComment();

                if (curr == null) {
                    // require no comparison on the previous level
                    File file = new File(path);

                    // a selected network drive which is not available stops the collection,
                    // so that its files are not reported as deleted
                    if ( (source.isSelectedPath(path) || source.isPartialPath(path) || source.isFiltered(file))
                        && (isNetworkRoot(path))) {
                        if ( (!file.exists())) {
                            String sp = res.formatMessage("BS_SKIPPING_EMPTY_NETWORK_DRIVE", path);

                            event.fireLogWarnEvent(sp);
                            event.fireLogServerWarnEvent(sp);
                            return;
                        }
                    }

                    File prefix = file.getParentFile();
                    if ( (prefix != null) && ("USER_TYPE".equals(info.getStatus()))) {
                        addDeletedMailbox(path, info);
                    }
                    // The children are collected before the folder itself, so deleted entries are
                    // listed children first.
                    collectDeletedFiles(lastEntry, null);
                    this.deletedFiles.add(path, info.getParent());
                    ++deletedDirCount;
                }
                else {
                    for (Iterator it2 = curr.iterator(); it2.hasNext(); ) {
                        BackupFileInfo info2 = (BackupFileInfo) it2.next();
                        if (info2.isValid()) {
                            String path2 = ( (BackupFileInfo) info2).getComment();
                            if ( ( (BackupFileInfo) info).getComment().equals(path2)) {
                                FileEntry currEntry = new ConfigItem(entry.getParent(), path2);
                                collectDeletedFiles(lastEntry, currEntry);
                                continue COLLECTION;
                            }
                        }
                    }

                    // corresponding path was not found in the current tree
                    File file = new File(path);

                    // a selected network drive which is not available stops the collection,
                    // so that its files are not reported as deleted
                    if ( (source.isSelectedPath(path) || source.isPartialPath(path) || source.isFiltered(file))
                        && (isNetworkRoot(path))) {
                        if ( (!file.exists())) {
                            String sp = res.formatMessage("BS_SKIPPING_EMPTY_NETWORK_DRIVE", path);

                            event.fireLogWarnEvent(sp);
                            event.fireLogServerWarnEvent(sp);
                            return;
                        }
                    }

                    // check if it is a deletion of mailbox
                    File prefix = file.getParentFile();
                    if ( (prefix != null) && ("USER_TYPE".equals(info.getStatus()))) {
                        addDeletedMailbox(path, info);
                    }
                    collectDeletedFiles(lastEntry, null);

                    this.deletedFiles.add(path, info.getParent());

                    ++deletedDirCount;
                }
            }
            else {
                String path = info.getPath();
                if (curr == null) {
                    // require no comparison on the previous level
                    if (isDeleteTracked()) {
                        this.deletedFiles.add(path, info.getParent());

                        ++deletedFileCount;
                    }
                }
                else {
                    for (Iterator it2 = curr.iterator(); it2.hasNext(); ) {
                        BackupFileInfo info2 = (BackupFileInfo) it2.next();
                        // Deleted items are matched on path only, unlike new items, which also
                        // compare the description.
                        if ( (info2.isActive()) &&
                            (info2.getPath().equals(path))) {
                            continue COLLECTION;
                        }
                    }

                    // item not found in the current tree
                    if (isDeleteTracked()) {
                        this.deletedFiles.add(path, info.getParent());
                        ++deletedFileCount;
                    }
                }
            }
        }
    }

    /**
     * Tells if the path shall be add to the deleted files data
     * @return boolean - true for adding deleted files, false otherwise
     */
    protected boolean isDeleteTracked() {
        return true;
    }

    /**
     * Adds new mailbox to the list
     * @param path String
     * @param info BackupFileInfo
     * @throws Exception - thrown if the mailbox quota is exceeded
     */
    private final void addNewMailbox(String path, BackupFileInfo info) throws Exception {
        // An empty path means no user folder has been seen yet, so no mailbox is counted.
        if ("".equals(path)) {
            return;
        }
        if (info.getOwner().startsWith(path)) {
            if (skippedMailboxes.containsKey(path)) {
                return;
            }
            // Only a negative quota refuses a mailbox; zero still admits it, and the quota is
            // never decreased here.
            if (remainingQuota < 0) {
                throw new Exception(res.formatMessage("BS_PROCESS_MAILBOX_QUOTA_EXCEEDED", path));
            }
            // Keyed by the last path component, so two owners with the same folder name overwrite
            // each other.
            newMailboxes.put( (new File(path)).getName(),info.getCode());
        }
    }

    /**
     * The maps are used as given rather than copied, so the caller sees the removals made in
     * generateChangeFile.
     */
    public final void setMailboxState(HashMap skippedMailboxes, HashMap existingMailboxes, int remainingQuota) {
        this.skippedMailboxes = skippedMailboxes;
        this.existingMailboxes = existingMailboxes;

        this.remainingQuota = remainingQuota;
    }

    /**
     * Adds deleted mailbox to the list
     * @param path String
     * @param info BackupFileInfo
     */
    private final void addDeletedMailbox(String path, BackupFileInfo info) {
        if ("".equals(path)) {
            return;
        }
        if (skippedMailboxes.containsKey(path)) {
            return;
        }
        // Keyed by folder name, matching the key used for new mailboxes.
        deletedMailboxes.put( (new File(path)).getName(),info.getCode());
    }

    /**
     * Prepare the list of new or deleted file
     * @param lastTree FileEntry - the previous file tree
     * @param currentTree FileEntry - current file system
     * @throws IOException
     */
    public final void prepareChangeFile(FileEntry lastTree, FileEntry currentTree)
        throws IOException {
        event.addListener(listener);
        try {
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_NEW_FILES_LIST"));
            backupNewItems(lastTree, currentTree);

            event.fireLogInfoEvent(res.getMessage("BS_GOT_NEW_FILES_LIST"));
            event.fireLogInfoEvent(res.getMessage("BS_GETTING_DELETED_FILES_LIST"));
            collectDeletedFiles(lastTree, currentTree);

            event.fireLogInfoEvent(res.getMessage("BS_GOT_DELETED_FILES_LIST"));
            if (cancelled) {
                return;
            }

            String sp = res.formatMessage("MAIL_NEW_MAIL", new Integer(newFileCount));
            event.fireLogInfoEvent(sp);

            sp = res.formatMessage("MAIL_DELETE_MAIL", new Integer(deletedFileCount));
            event.fireLogInfoEvent(sp);
        }
        finally {
            event.removeListener(listener);
        }
    }

    /**
     * Returns the values of the map as a sorted list
     */
    public final ArrayList sortedValues(HashMap hm) {
        ArrayList arrayList = new ArrayList(hm.size());

        for (Iterator it = hm.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            String reason = (String) e.getValue();
            arrayList.add(reason);
        }

        Collections.sort(arrayList, fileComparator);
        return arrayList;
    }
}
