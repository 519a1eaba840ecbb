/*
 * Compares a mail tree built from ConfigItem nodes with a tree of RemoteFileTree nodes and records
 * differences for a MailBackupTask. backupNewItems walks the ConfigItem side and queues leaves
 * with no active counterpart in newFiles. collectDeletedFiles walks the RemoteFileTree side and
 * queues missing leaves in deletedFiles. Both recurse one level at a time and pair child
 * containers by comment, applying MAPINodes.getDisplayPath to the ConfigItem-side name. They share
 * the cancelled flag and gcCounter. isExcluded and isAncestorOfFilter check a path against the
 * source's filters and its selected or deselected paths through isPathPrefix, honouring
 * AppConfig.isCaseInsensitive.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MAPIMailBackupTask extends MailBackupTask {
    public MAPIMailBackupTask(BackupSet set, BackupSetEvent event, boolean flag)
            throws BackupException3 {
        super(set, event, flag);
    }

    /**
     * Children whose isValid() is true act as containers: each is recursed into, paired with the
     * remote child whose comment equals its display path, or with null when none matches. Other
     * children are leaves, added to newFiles and counted when no active remote child has the same
     * path. A null remoteEntry marks a subtree absent remotely, so every leaf under it is new.
     */
    protected final void backupNewItems(FileEntry remoteEntry, FileEntry localEntry)
            throws IOException {
        // Checked on entry to every call, so after cancellation each nested call returns at once.
        if (cancelled)
            return;

        // Run garbage collection once every 64 calls
        if ((++gcCounter & 0x3f) == 0) {
            // gcCounter is shared with collectDeletedFiles; masking keeps the low six bits, e.g.
            // 63 becomes 64 and 64 & 63 == 0, so collection runs on shared calls 64, 128 and so
            // on.
            System.gc();
            System.runFinalization();
        }

        Collection localChildren = localEntry.listChildren();
        Collection remoteChildren;
        // The remote listing is skipped when there is no remote node or nothing local to compare;
        // a null remoteChildren then sends every child down the not-found branches.
        if (remoteEntry == null || localChildren.isEmpty()) {
            remoteChildren = null;
        } else {
            remoteChildren = remoteEntry.listChildren();
        }

        BackupFileInfo localChild;
        for (Iterator iterator = localChildren.iterator(); iterator.hasNext(); ) {
            localChild = (BackupFileInfo) iterator.next();
            DebugLog.logInfo("MAPIMailLocalChangeFile", (new StringBuffer()).append("sLocalFilename: ")
                    .append(localChild.getPath()).toString());
            if (localChild.isValid()) {
                // The recursion node keeps the raw local comment, while matching uses its display
                // form against remote comments.
                FileEntry childEntry = new ConfigItem(localEntry.getParent(), localChild.getComment());
                String displayPath = MAPINodes.getDisplayPath(localChild.getComment());
                if (remoteChildren != null) {
                    boolean found = false;
                    Iterator remoteIterator = remoteChildren.iterator();
                    // Linear search from the start for each local child, so a level with n local
                    // and m remote children costs up to n*m comparisons.
                    do {
                        if (!remoteIterator.hasNext())
                            break;
                        BackupFileInfo remoteChild = (BackupFileInfo) remoteIterator.next();
                        if (!remoteChild.isValid() || !remoteChild.getComment().equals(displayPath))
                            continue;
                        // Only the first matching remote child is paired; later children with the
                        // same comment are not visited.
                        backupNewItems(new RemoteFileTree(remoteEntry.getParent(), remoteChild.getComment(), event),
                                childEntry);
                        found = true;
                        break;
                    } while (true);
                    if (!found)
                        backupNewItems(null, childEntry);
                } else {
                    backupNewItems(null, childEntry);
                }
            } else {
                // Leaves match on getPath rather than getComment, and only against remote children
                // whose isActive() is true, so inactive remote entries count as absent.
                String displayPath = MAPINodes.getDisplayPath(localChild.getPath());
                if (remoteChildren == null) {
                    DebugLog.logInfo("MAPIMailLocalChangeFile",
                            (new StringBuffer()).append("cRemoteChildren==null, sLocalFilename not found: ")
                                    .append(displayPath).toString());
                    newFiles.add(displayPath, localChild.getParent());
                    newFileCount++;
                } else {
                    boolean found = false;
                    Iterator remoteIterator = remoteChildren.iterator();
                    do {
                        if (!remoteIterator.hasNext())
                            break;
                        BackupFileInfo remoteChild = (BackupFileInfo) remoteIterator.next();
                        if (!remoteChild.isActive()
                                || !displayPath.equals(remoteChild.getPath()))
                            continue;
                        found = true;
                        break;
                    } while (true);
                    if (!found) {
                        DebugLog.logInfo("MAPIMailLocalChangeFile",
                                (new StringBuffer()).append("sLocalFilename not found: ").append(displayPath)
                                        .toString());
                        newFiles.add(displayPath, localChild.getParent());
                        newFileCount++;
                    }
                }
            }
        } // end for loop
    }

    /**
     * Works like backupNewItems with the sides swapped: sourceEntry's children are looked up among
     * localEntry's children, and the display conversion runs on the localEntry side's comment.
     * Leaves with no active counterpart go to deletedFiles because isDeleteTracked returns true
     * here. A null localEntry means the whole subtree has no counterpart.
     */
    protected final void collectDeletedFiles(FileEntry sourceEntry, FileEntry localEntry)
            throws IOException {
        if (cancelled)
            return;

        // Run garbage collection once every 64 calls
        if ((++gcCounter & 0x3f) == 0) {
            System.gc();
            System.runFinalization();
        }

        Collection localChildren = sourceEntry.listChildren();
        Collection remoteChildren;
        if (localEntry == null || localChildren.isEmpty()) {
            remoteChildren = null;
        } else {
            remoteChildren = localEntry.listChildren();
        }

        BackupFileInfo localChild;
        for (Iterator iterator = localChildren.iterator(); iterator.hasNext(); ) {
            localChild = (BackupFileInfo) iterator.next();
            if (localChild.isValid()) {
                FileEntry childEntry = new RemoteFileTree(sourceEntry.getParent(),
                        localChild.getComment(), event);
                String childPath = localChild.getComment();
                if (remoteChildren != null) {
                    boolean found = false;
                    Iterator remoteIterator = remoteChildren.iterator();
                    do {
                        if (!remoteIterator.hasNext())
                            break;
                        BackupFileInfo remoteChild = (BackupFileInfo) remoteIterator.next();
                        if (!remoteChild.isValid())
                            continue;
                        String remotePath = remoteChild.getComment();
                        // The source comment is compared as is, so it matches only when it already
                        // equals the counterpart's display form.
                        if (!localChild.getComment().equals(MAPINodes.getDisplayPath(remoteChild.getComment())))
                            continue;
                        // The counterpart is rebuilt from its raw comment, not the display form,
                        // for listing the next level.
                        collectDeletedFiles(childEntry, new ConfigItem(localEntry.getParent(), remotePath));
                        found = true;
                        break;
                    } while (true);
                    if (!found) {
                        boolean isExcluded = isExcluded(childPath) || isAncestorOfFilter(childPath);
                        // An unmatched container that passes either filter check and is a network
                        // root is logged as a warning to both the local and server logs. The
                        // return ends this whole call, so later siblings at this level are not
                        // examined and nothing below that container is recorded.
                        if (isExcluded && (ChangeFileGenerator.isNetworkRoot(childPath))) {
                            String message = ChangeFileGenerator.res.getMessage(
                                    "BS_SKIPPING_EMPTY_NETWORK_DRIVE", childPath);
                            event.fireLogWarnEvent(message);
                            event.fireLogServerWarnEvent(message);
                            return;
                        } else {
                            collectDeletedFiles(childEntry, null);
                        }
                    }
                } else {
                    boolean isExcluded = isExcluded(childPath) || isAncestorOfFilter(childPath);
                    // Same handling as above for the case with no counterpart listing at all.
                    if (isExcluded && (ChangeFileGenerator.isNetworkRoot(childPath))) {
                        String message = ChangeFileGenerator.res.getMessage(
                                "BS_SKIPPING_EMPTY_NETWORK_DRIVE", childPath);
                        event.fireLogWarnEvent(message);
                        event.fireLogServerWarnEvent(message);
                        return;
                    } else {
                        collectDeletedFiles(childEntry, null);
                    }
                }
            } else {
                String itemPath = localChild.getPath();
                if (remoteChildren == null) {
                    // With no counterpart listing, every leaf at this level is recorded as
                    // deleted.
                    if (isDeleteTracked()) {
                        deletedFiles.add(itemPath, localChild.getParent());
                        deletedFileCount++;
                    }
                } else {
                    boolean found = false;
                    Iterator remoteIterator = remoteChildren.iterator();
                    do {
                        if (!remoteIterator.hasNext())
                            break;
                        BackupFileInfo remoteChild = (BackupFileInfo) remoteIterator.next();
                        // The counterpart's path is converted to display form and compared with
                        // the source leaf's raw path, the reverse of the leaf check in
                        // backupNewItems.
                        if (!remoteChild.isActive()
                                || !MAPINodes.getDisplayPath(remoteChild.getPath()).equals(itemPath))
                            continue;
                        found = true;
                        break;
                    } while (true);
                    if (!found && isDeleteTracked()) {
                        deletedFiles.add(itemPath, localChild.getParent());
                        deletedFileCount++;
                    }
                }
            }
        } // end for loop
    }

    /**
     * Always true and final, so the deletedFiles branches in collectDeletedFiles run whenever a
     * leaf lacks a counterpart.
     */
    protected final boolean isDeleteTracked() {
        return true;
    }

    /**
     * Returns true when BackupFilter.resolveFilter gives 0 and false when it gives 1. For any
     * other result it takes the longest selected or deselected display path found in the
     * getParentPath chain starting at s, and returns true only if that path came from the selected
     * list. With no such match the result is false.
     */
    public final boolean isExcluded(String s) {
        File file = new File(s);
        ArrayList filters = source.getFilters();
        ArrayList selectedPaths = source.getSelectedPaths();
        ArrayList deselectedPaths = source.getDeselectedPaths();
        int state = BackupFilter.resolveFilter(filters, file);
        if (state == 0) {
            return true;
        } else if (state == 1) {
            return false;
        }

        // Carries the best match across both loops; a candidate replaces it only when strictly
        // longer, so an empty path never matches.
        String matchedPath = "";
        boolean included = false;
        // Step 1. Seek completely matched item between backup path and local path
        for (int i = 0; i < selectedPaths.size(); i++) {
            String path = MAPINodes.getDisplayPath((String) selectedPaths.get(i));
            // If backup path is a prefix of local path, it matches
            if (isPathPrefix(s, path) && (s.length() >= path.length()) && (matchedPath.length() < path.length())) {
                String tempPath = s;
                do { // Match back the exact tree levels
                    if (AppConfig.isCaseInsensitive) {
                        // Names are compared case insensitively
                        if (tempPath.equalsIgnoreCase(path)) {
                            matchedPath = path;
                            included = true;
                            break;
                        }
                    } else { // Otherwise names are compared case sensitively
                        if (tempPath.equals(path)) {
                            matchedPath = path;
                            included = true;
                            break;
                        }
                    }
                    tempPath = FileUtil.getParentPath(tempPath);
                } while (tempPath != null);
            }
        }
        // Step 2. Seek completely matched item between deselected path and local path
        // and compare both results
        // Longer path prefix is to be used as the matched path
        for (int i = 0; i < deselectedPaths.size(); i++) {
            String path = MAPINodes.getDisplayPath((String) deselectedPaths.get(i));
            // If deselected path is a prefix of local path, it matches
            if (isPathPrefix(s, path) && (s.length() >= path.length()) && (matchedPath.length() < path.length())) {
                String tempPath = s;
                do {
                    if (AppConfig.isCaseInsensitive) {
                        // Names are compared case insensitively
                        if (tempPath.equalsIgnoreCase(path)) {
                            matchedPath = path;
                            included = false;
                            break;
                        }
                    } else { // Otherwise names are compared case sensitively
                        if (tempPath.equals(path)) {
                            matchedPath = path;
                            included = false;
                            break;
                        }
                    }
                    tempPath = FileUtil.getParentPath(tempPath);
                } while (tempPath != null);
            }
        }
        return included;
    }

    /**
     * Returns true when s is strictly shorter than some selected or deselected display path and
     * equals a value in that path's getParentPath chain. The length check means s equal to a
     * filter path itself does not count. Either list can produce the match.
     */
    public final boolean isAncestorOfFilter(String s) {
        new File(s);
        ArrayList selectedPaths = source.getSelectedPaths();
        ArrayList deselectedPaths = source.getDeselectedPaths();
        for (int i = 0; i < selectedPaths.size(); i++) {
            String path = MAPINodes.getDisplayPath((String) selectedPaths.get(i));
            if (isPathPrefix(path, s) && path.length() > s.length()) {
                String tempPath = path;
                do {
                    if (AppConfig.isCaseInsensitive) {
                        if (tempPath.equalsIgnoreCase(s)) {
                            return true;
                        }
                    } else {
                        if (tempPath.equals(s)) {
                            return true;
                        }
                    }
                    tempPath = FileUtil.getParentPath(tempPath);
                } while (tempPath != null);
            }
        }
        for (int i = 0; i < deselectedPaths.size(); i++) {
            String path = MAPINodes.getDisplayPath((String) deselectedPaths.get(i));
            if (isPathPrefix(path, s) && path.length() > s.length()) {
                String tempPath = path;
                do {
                    if (AppConfig.isCaseInsensitive) {
                        if (tempPath.equalsIgnoreCase(s)) {
                            return true;
                        }
                    } else {
                        if (tempPath.equals(s)) {
                            return true;
                        }
                    }
                    tempPath = FileUtil.getParentPath(tempPath);
                } while (tempPath != null);
            }
        }
        return false;
    }

    /**
     * True when s is a character-by-character prefix of path. A null argument or an s longer than
     * path gives false, and an empty s gives true. In case-insensitive mode only ASCII letters
     * fold: 'M' (77) plus ' ' (32) is 109, 'm', so those match, while any other differing
     * characters fail.
     */
    private final boolean isPathPrefix(String path, String s) { // filter prefix
        if ((path == null) || (s == null) || (s.length() > path.length())) {
            return false;
        }
        int i = 0;
        char fullPathChar[] = path.toCharArray();
        char filterChar[] = s.toCharArray();
        int fullPathLen = path.length();
        int filterLen = s.length();
        for (; (i < fullPathLen) && (i < filterLen); i++) {
            char c = fullPathChar[i];
            char c2 = filterChar[i];
            if (c != c2) {
                if (AppConfig.isCaseInsensitive) {
                    if ((!(c + ' ' == c2 && 'A' <= c && c <= 'Z' && 'a' <= c2 && c2 <= 'z'))
                            && (!(c2 + ' ' == c && 'A' <= c2 && c2 <= 'Z' && 'a' <= c && c <= 'z'))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }
}
