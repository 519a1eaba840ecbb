/*
 * Builds a catalogue of the backup set's files and folders in a RecordStore, in which each record
 * is filed under the path of the folder that holds it. ConfigItem both owns the store and serves
 * as a lightweight node that names one folder path in it. copyFrom files a sub-folder record under
 * that path, and writeTo files a file record there. buildTreeWithShadow walks each source path,
 * files its chain of ancestors under a "ROOT" node, and then recurses through the platform's
 * scanner. The static platform helpers and the shared entryCount and aborted fields tie the
 * scanners together. The store is opened with load, filled by a build, written with finish and
 * closed with release.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;
import com.ixdaria.afc.util.MacFileList;
import com.ixdaria.afc.util.MacFileList$MacFile;
import com.ixdaria.afc.util.WinFileList;
import com.ixdaria.afc.util.WinFileList$WinFile;
import com.ixdaria.afc.util.nix.NixFileList;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obc.core.bset.file.ShadowCopy;
import com.ixdaria.obc.core.bset.file.ShadowExpt;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A node that names a folder path in the shared store, along with the time and two extra strings
 * that copyFrom writes into a record. The builder instance and the nodes made during a scan all
 * point at the same store.
 */
public class ConfigItem implements FileEntry
{
    /**
     * Read once when the class loads; a shadow path is used for a root only when this is set and
     * the set is an auto-retry set.
     */
    private static final boolean shadowCopyEnabled = AppConfig.isShadowCopySupported;
    /**
     * Chooses the Ard listing call over Drd in scanWindowsDir and turns on the Windows attribute
     * string in getSecurityInfo.
     */
    private static final boolean windowsAttrsEnabled = AppConfig.isWindowsPostNt;
    /**
     * Sorts each folder listing so that records are filed and sub-folders are visited in a fixed
     * name order.
     */
    protected static final Comparator fileComparator = new NameComparator2();
    /**
     * True only on Mac at version 10.2 or later; an older Mac leaves this false, so
     * buildTreeWithShadow falls through to scanFileDir.
     */
    protected static boolean isMac = AppConfig.isMac && AppConfig.isOsVersionAtLeast(10, 2);
    private static ObcRes resources = AppContext.getResources();
    protected static WindowsUtil windowsUtil;
    protected static NixUtil nixUtil;
    protected static MacUtil macUtil;
    /**
     * Counts the records filed by all four add methods during the life of this instance; it is
     * never reset in this class, so it runs on across roots and builds.
     */
    protected int entryCount = 0;
    /**
     * Cleared at the start of each build and tested at the top of every scan and add method; once
     * it is true, each later call returns at once.
     */
    protected boolean aborted = false;
    /**
     * The record store that every node made from this one shares; close sets it to null.
     */
    protected RecordStore store;
    /**
     * The folder path this node stands for; it is the key under which copyFrom and writeTo file
     * records and under which findChild and iterator search.
     */
    private String treePath;
    /**
     * Returned by getPath and copied into folder records by copyFrom; during scans it carries the
     * OS attribute string, such as "OS=WINATTR=...SD=...".
     */
    private String extraInfo;
    private long lastModified;
    /**
     * Returned by getType; during scans it carries the drive type as a decimal string on Windows
     * and is empty elsewhere.
     */
    private String securityDescriptor;
    private long size;
    /**
     * Attached to the build's event at the start of buildTreeWithShadow and detached in its
     * finally block.
     */
    protected BackupSetListener2 listener = new LocalTreeListener(this);
    /**
     * Passed to the Windows listing and security calls; progressListener is added to it at the
     * start of every build.
     */
    protected ListenerRegistry ownerCache = new ListenerRegistry();
    protected BackupSetEvent event;
    protected static boolean isLinux;
    public AppEventListener progressListener = new LotusDominoConfig(this);

    static {
        // Only one helper is created per platform; the others stay null. windowsUtil exists only
        // when AppConfig.isWindowsNtFamily is set, so every call on it must sit behind a matching
        // flag.
        windowsUtil = null;
        nixUtil = null;
        macUtil = null;
        // Counts as Linux any OS that is not Mac, not Windows and not flagged as other. For
        // example, a Mac older than 10.2 gives isLinux false and ConfigItem.isMac false.
        isLinux = !AppConfig.isMac && !AppConfig.isWindows && !AppConfig.isOtherOs;
        if (AppConfig.isWindows) {
            if (AppConfig.isWindowsNtFamily) {
                windowsUtil = new WindowsUtil();
            }
        }
        else if (ConfigItem.isMac) {
            macUtil = new MacUtil();
        }
        else if (!AppConfig.isOtherOs) {
            // This branch also runs on a Mac older than 10.2, since AppConfig.isMac is true there
            // but ConfigItem.isMac is false, so such a Mac gets nixUtil.
            nixUtil = NixUtil.getInstance();
        }
    }

    public ConfigItem(final RecordStore store) {
        this(store, "");
    }

    public ConfigItem(final RecordStore store, final String s) {
        this(store, s, 0L);
    }

    /**
     * Makes a node with only a path and a time; both extra strings are empty and the size is zero,
     * so a folder record copied from it has empty OS and type fields.
     */
    public ConfigItem(final RecordStore store, final String s, final long n) {
        this(store, s, n, "", "", 0L);
    }

    /**
     * Takes the values in the same order that copyFrom reads them back: the extraInfo argument
     * becomes getPath and the securityDescriptor argument becomes getType.
     */
    public ConfigItem(final RecordStore store, final String treePath, final long lastModified, final String extraInfo, final String securityDescriptor, final long size) {
        this.store = store;
        this.treePath = treePath;
        this.lastModified = lastModified;
        this.extraInfo = extraInfo;
        this.securityDescriptor = securityDescriptor;
        this.size = size;
    }

    /**
     * Opens a store named "LocalTree" over the given file, with an empty FileItem2 as the record
     * type; copyFrom writes FileItem2 records and findChild casts what it reads back to that type.
     */
    public static RecordStore createLocalTree(final File file) throws BackupException3 {
        return new RecordStore(file, "LocalTree", new FileItem2(), 14);
    }

    /**
     * Three more names for createLocalTree; each returns a new store over the given file.
     */
    public static RecordStore createStore(final File file) throws BackupException3 { return createLocalTree(file); }
    public static RecordStore openRecordStore(final File file) throws BackupException3 { return createLocalTree(file); }
    public static RecordStore createRecordStore(final File file) throws BackupException3 { return createLocalTree(file); }

    /**
     * The test block job's (BackupSetRunner2) names for createLocalTree, load and
     * buildTreeWithShadow.
     */
    public static RecordStore openStore(final File file) throws BackupException3 {
        return createLocalTree(file);
    }

    /**
     * Another name for load; it opens the store before a scan.
     */
    public final void open() throws EOFException {
        this.load();
    }

    /**
     * The uploads' names (MssqlBackupTask and the mail uploads) for load, finish and release.
     */
    public void initialize() throws EOFException {
        this.load();
    }

    /**
     * save and commit both run finish, which writes the store's contents out.
     */
    public final void save() {
        this.finish();
    }

    public final void commit() {
        this.finish();
    }

    /**
     * Unlike cleanup, this one is not final, so a subclass can replace what dispose does; by
     * default it closes the store.
     */
    public void dispose() {
        this.release();
    }

    public final void cleanup() {
        this.release();
    }

    /**
     * Same as readFiles: it builds with the caller's ShadowCopy and returns the ROOT node.
     */
    public final ConfigItem buildLocalTree(final BackupSet set, final ShadowCopy shadowCopy, final BackupSetEvent event) throws ShadowExpt, IOException {
        return this.buildTreeWithShadow(set, shadowCopy, event);
    }

    /**
     * Returns the shared store, not a parent node.
     */
    public final RecordStore getParent() {
        return this.store;
    }

    /**
     * Returns the folder path of this node; copyFrom and findChild use it as the record's name.
     */
    public final String getName() {
        return this.treePath;
    }

    /**
     * Files a single file record under this node's folder path, so every file sits under the key
     * of the folder that holds it.
     */
    public final void writeTo(final BackupFileInfo backupFileInfo) throws IOException {
        this.store.updateEntry(this.treePath, backupFileInfo);
        Logger.debug("FileTreeLocal add file", backupFileInfo.getComment());
    }

    /**
     * Turns another node into a folder record filed under this node's path. The record's name is
     * the other node's path, its time is stored as a decimal string, and its two extra strings and
     * size come from getPath, getType and getSize. The other numeric and flag arguments are fixed.
     */
    public final void copyFrom(final FileEntry fileEntry) throws IOException {
        final FileItem2 fileItem2 = new FileItem2(fileEntry.getName(), (short)0, false, true, 0L, Long.toString(fileEntry.getTime()), 0L, 0L, 0L, 0L, 0L, "", "", "", "", "", "", fileEntry.getPath(), fileEntry.getType(), fileEntry.getSize(), "");
        this.store.updateEntry(this.treePath, fileItem2);
        Logger.debug("FileTreeLocal add dir", fileItem2.getComment());
    }

    /**
     * Walks each record under this node's path and returns a new node for the first valid record
     * whose name equals s. That node gets the record's length in its time slot and has empty
     * extras. It returns null when nothing matches, and the cost grows with the folder's record
     * count.
     */
    private final FileEntry findChild(final String s) throws IOException {
        final Iterator iterator = this.store.find(this.treePath).iterator();
        while (iterator.hasNext()) {
            final FileItem2 fileItem2 = (FileItem2)iterator.next();
            if (fileItem2.getComment().equals(s) && fileItem2.isValid()) {
                return new ConfigItem(this.store, s, fileItem2.getLength());
            }
        }
        return null;
    }

    /**
     * Returns what the store's find gives for this node's path: the records filed directly under
     * it.
     */
    public final Collection listChildren() throws IOException {
        return this.store.find(this.treePath);
    }

    public final void release() {
        this.close();
    }

    /**
     * Synchronized like load, finish and close, so these calls on one store do not interleave.
     */
    public final synchronized void flush() throws EOFException {
        this.store.save();
    }

    /**
     * Opens the tree's store, empty, for a new scan.
     */
    public final synchronized void load() throws EOFException {
        this.store.open();
    }

    /**
     * Writes what the scan put in the store to its files.
     */
    public final synchronized void finish() {
        this.store.finish();
    }

    /**
     * The file backup's name for buildTreeWithShadow: scans the set's sources into this tree.
     */
    public final ConfigItem readFiles(final BackupSet set, final ShadowCopy shadowCopy, final BackupSetEvent event) throws ShadowExpt, IOException {
        return this.buildTreeWithShadow(set, shadowCopy, event);
    }

    /**
     * Disposes of the store only once; later calls return early because the field is null. Any
     * method that uses the store cannot be used after this.
     */
    public final synchronized void close() {
        if (this.store == null) {
            return;
        }
        this.store.dispose();
        this.store = null;
    }

    /**
     * Makes a new ShadowCopy from the event and builds with it. Use buildTreeWithShadow to pass an
     * existing snapshot instead.
     */
    public ConfigItem buildTree(final BackupSet set, final BackupSetEvent backupSetEvent) throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary, ShadowExpt, IOException {
        return this.buildTreeWithShadow(set, new ShadowCopy(backupSetEvent), backupSetEvent);
    }

    /**
     * Returns a new "ROOT" node whose records list the top of each source's ancestor chain. The
     * ROOT node, the ancestors and the source folders all share this store. A ShadowExpt thrown by
     * scanWindowsDir when the snapshot is gone passes straight out of this method.
     */
    public final ConfigItem buildTreeWithShadow(final BackupSet set, final ShadowCopy shadowCopy, final BackupSetEvent event) throws ShadowExpt, IOException {
        this.event = event;
        final boolean autoRetry = set.isAutoRetry();
        this.aborted = false;
        // Paired with removeListener in the finally block, so the tree listener is detached even
        // when a scan throws.
        event.addListener(this.listener);
        this.ownerCache.addListener(this.progressListener);
        try {
            // The virtual top of the tree; each filesystem root reached by the ancestor walk is
            // filed under the "ROOT" key.
            final ConfigItem configItem = new ConfigItem(this.store, "ROOT", 0L);
            final List effectivePaths = set.getEffectivePaths();
            // Sorting makes the order of the roots fixed, so, for example, "/data/a" is always
            // scanned before "/data/b".
            Collections.sort(effectivePaths);
            // Setting aborted stops the loop before the next root; endBuild still runs afterwards.
            for (int i = 0; i < effectivePaths.size() && !this.aborted; ++i) {
                final String rootPath = (String)effectivePaths.get(i);
                Logger.debug("FileTreeLocal Roots", rootPath);
                String securityInfo = "";
                File file = new File(rootPath);
                // The time always comes from the source path itself, even when a shadow path is
                // scanned.
                long lastModified = file.lastModified();
                if (AppConfig.isWindows) {
                    // Drive type of the volume that holds the root, kept as a decimal string and
                    // stored in the node's type slot.
                    securityInfo = Integer.toString(RootPaths.getDriveType(this.getVolumeRoot(rootPath)));
                }
                File file2;
                // A shadow path is used only when both conditions hold; otherwise the live path is
                // scanned.
                if (autoRetry && ConfigItem.shadowCopyEnabled) {
                    String volumeToShadowPath = shadowCopy.VolumeToShadowPath(rootPath);
                    // For a drive root such as "C:\\", a backslash child is added to the shadow
                    // path, so the scan starts at the top folder of that snapshot volume.
                    if (rootPath.endsWith(":\\")) {
                        file2 = new File(volumeToShadowPath, "\\");
                    }
                    else {
                        file2 = new File(volumeToShadowPath);
                    }
                    // A missing shadow path skips this root. When the live path exists and differs
                    // from the shadow path, the warning names both, as "C:\\data -> " followed by
                    // the shadow path.
                    if (!FileUtil.exists(file2)) {
                        String s = rootPath;
                        if (FileUtil.exists(file) && !rootPath.equals(file2.getPath())) {
                            s = new StringBuffer().append(rootPath).append(" -> ").append(file2.getPath()).toString();
                        }
                        final String message = ConfigItem.resources.pD("BS_FILE_DOES_NOT_EXIST", s);
                        event.fireLogWarnEvent(message);
                        event.fireLogServerWarnEvent(message);
                        continue;
                    }
                }
                else {
                    // Without a snapshot, a live path that is missing is warned about once, both
                    // locally and to the server, and then skipped.
                    file2 = new File(rootPath);
                    if (!FileUtil.exists(file2)) {
                        final String message = ConfigItem.resources.pD("BS_FILE_DOES_NOT_EXIST", file2.getPath());
                        event.fireLogWarnEvent(message);
                        event.fireLogServerWarnEvent(message);
                        continue;
                    }
                }
                String securityInfo2 = "";
                try {
                    // lets the not-found handler below compile
                    if (false) {
                        throw (FileNotFoundException) null;
                    }
                    // Attribute string for the live source path; it goes into the source node's
                    // getPath slot.
                    securityInfo2 = this.getSecurityInfo(rootPath);
                }
                catch (FileNotFoundException ex) {
                    final String message = ConfigItem.resources.pD("BS_FILE_DOES_NOT_EXIST", rootPath);
                    event.fireLogWarnEvent(message);
                    event.fireLogServerWarnEvent(message);
                    continue;
                }
                // The node for the source folder itself. Its records are written by the platform
                // scanner, and the ancestor walk below links it upward.
                final ConfigItem configItem2 = new ConfigItem(this.store, rootPath, lastModified, securityInfo2, securityInfo, 0L);
                ConfigItem configItem3 = configItem2;
                // Climbs from the source to the filesystem root and files each step under its
                // parent when it is not already there. For example, "/home/u/docs" files docs
                // under "/home/u", then "/home/u" under "/home", then "/home" under "/". A later
                // root, "/home/u/pics", adds only pics under "/home/u", because the higher links
                // already exist.
                while (true) {
                    final File parentFile = file.getParentFile();
                    if (parentFile == null) {
                        break;
                    }
                    final String absolutePath = parentFile.getAbsolutePath();
                    // Looks up the parent among records filed under this builder's own path. When
                    // nothing is found, a fresh node is made with the parent's time and attribute
                    // string.
                    ConfigItem child = (ConfigItem)this.findChild(absolutePath);
                    String securityInfo3 = "";
                    try {
                        // lets the not-found handler below compile
                        if (false) {
                            throw (FileNotFoundException) null;
                        }
                        securityInfo3 = this.getSecurityInfo(absolutePath);
                    }
                    catch (FileNotFoundException ex2) {
                        final String message = ConfigItem.resources.pD("BS_FILE_DOES_NOT_EXIST", file2.getPath());
                        event.fireLogWarnEvent(message);
                        event.fireLogServerWarnEvent(message);
                        continue;
                    }
                    if (child == null) {
                        child = new ConfigItem(this.store, absolutePath, parentFile.lastModified(), securityInfo3, securityInfo, 0L);
                    }
                    if (child.findChild(configItem3.getName()) == null) {
                        child.copyFrom(configItem3);
                    }
                    // Moves up one level, so the next pass links this parent under its own parent.
                    configItem3 = child;
                    file = parentFile;
                }
                // The top of the chain, such as "/" or "C:\\", is filed under ROOT only once,
                // however many sources share it.
                if (configItem.findChild(configItem3.getName()) == null) {
                    configItem.copyFrom(configItem3);
                }
                // Linux, Mac and plain scans start from the live path. Only the Windows scan
                // starts from the shadow or live path chosen above.
                final File file3 = new File(rootPath);
                if (AppConfig.isWindowsNtFamily) {
                    final WinFileList$WinFile winFile;
                    // The native WinFile is used only when the helper exists and the path is
                    // neither a known root nor a network share. Otherwise a WinFile is built from
                    // java.io.File data: directory flag, length and time.
                    if (ConfigItem.windowsUtil != null && !this.isKnownRoot(shadowCopy.ShadowPathToVolume(file2.getAbsolutePath())) && !this.isNetworkPath(file2.getAbsolutePath())) {
                        winFile = ConfigItem.windowsUtil.File(file2.getAbsolutePath());
                    }
                    else {
                        winFile = new WinFileList$WinFile(file2.getAbsolutePath(), file2.isDirectory(), file2.length(), file2.lastModified());
                    }
                    this.scanWindowsDir(winFile, configItem2, set, shadowCopy, event);
                }
                else if (ConfigItem.isLinux) {
                    final String absolutePath2 = file3.getAbsolutePath();
                    // Link status comes from nixUtil, so scanLinuxDir can apply its symbolic link
                    // rules to the source folder itself.
                    this.scanLinuxDir(new LinuxFile(absolutePath2, file3.isDirectory(), ConfigItem.nixUtil.isLink(absolutePath2), file3.length(), file3.lastModified()), configItem2, set, event);
                }
                else if (ConfigItem.isMac) {
                    this.scanMacDir(new MacFileList$MacFile(file3.getAbsolutePath(), file3.isDirectory(), file3.length(), file3.lastModified()), configItem2, set, event);
                }
                else {
                    // Used when no native helper applies, for example on an "other" OS or a Mac
                    // older than 10.2.
                    this.scanFileDir(file3, configItem2, set, event);
                }
            }
            Logger.debug("FileLocalTree", "End buildTree");
            // Runs after every root, also when the loop ended early because aborted was set.
            this.store.endBuild();
            return configItem;
        }
        finally {
            event.removeListener(this.listener);
        }
    }

    /**
     * Records the given folder's entries under fileEntry and then recurses into each kept
     * sub-folder. A whole folder level is filed before any deeper level, and names are visited in
     * fileComparator order. If the given item is a file, it is filed as one record.
     */
    private final void scanWindowsDir(final WinFileList$WinFile winFile, final FileEntry fileEntry, final BackupSet backupSet, final ShadowCopy shadowCopy, final BackupSetEvent backupSetEvent) throws ShadowExpt, IOException {
        if (this.aborted) {
            return;
        }
        final boolean autoRetry = backupSet.isAutoRetry();
        final String path = winFile.getPath();
        String shadowPathToVolume = path;
        // Snapshot paths are mapped back to volume form, so filters and selection see the user's
        // paths and records are keyed by them, not by snapshot paths.
        if (autoRetry) {
            shadowPathToVolume = shadowCopy.ShadowPathToVolume(path);
        }
        backupSetEvent.fireShowMainWindowStatus(ConfigItem.resources.pD("BS_LOCAL_BROWSING_DIR", shadowPathToVolume));
        final ArrayList filters = backupSet.getFilters();
        final boolean matchesAnyPath = BackupFilter.matchesAnyPath(filters, shadowPathToVolume);
        final boolean selectedPath = backupSet.isSelectedPath(shadowPathToVolume);
        final boolean partialPath = backupSet.isPartialPath(shadowPathToVolume);
        // A folder is pruned unless a filter matches its path or the set reports it as selected or
        // partial. Nothing below a pruned folder is listed.
        if (!matchesAnyPath && !(selectedPath | partialPath)) {
            return;
        }
        final WinFileList vList = new WinFileList();
        if (winFile.isDir()) {
            try {
                // Both listing calls fill vList and share ownerCache; which one runs depends on
                // the attribute flag and isAvailable.
                if (ConfigItem.windowsAttrsEnabled && backupSet.isAvailable()) {
                    ConfigItem.windowsUtil.Ard(path, true, true, vList, this.ownerCache);
                }
                else {
                    ConfigItem.windowsUtil.Drd(path, vList, this.ownerCache);
                }
                Collections.sort(vList, ConfigItem.fileComparator);
                // Holds one node for each kept sub-folder, in the same order in which those
                // sub-folders go into list. The second loop pairs them by position, so a folder
                // added to list without a node here would shift every later pairing.
                final Vector<FileEntry> vector = new Vector<FileEntry>(10, 10);
                final WinFileList list = new WinFileList();
                for (final WinFileList$WinFile winFile2 : (Iterable<WinFileList$WinFile>) vList) {
                    if (this.aborted) {
                        return;
                    }
                    final String path2 = winFile2.getPath();
                    String shadowPathToVolume2 = path2;
                    if (autoRetry) {
                        shadowPathToVolume2 = shadowCopy.ShadowPathToVolume(path2);
                    }
                    // A sub-folder that passes the filter or selection test is filed at once, with
                    // an attribute string. For example, attribute 16 and descriptor "X" give
                    // "OS=WINATTR=16SD=X".
                    if (winFile2.isDir()) {
                        final boolean matchesAnyPath2 = BackupFilter.matchesAnyPath(filters, shadowPathToVolume2);
                        final boolean selectedPath2 = backupSet.isSelectedPath(shadowPathToVolume2);
                        final boolean partialPath2 = backupSet.isPartialPath(shadowPathToVolume2);
                        if (!matchesAnyPath2 && !(selectedPath2 | partialPath2)) {
                            continue;
                        }
                        String s = "";
                        final String securityDescriptor = winFile2.getSecurityDescriptor();
                        final String osInfo = new StringBuffer().append("OS=WINATTR=").append(winFile2.getFileAttr()).append("SD=").append(securityDescriptor).toString();
                        String s2 = "";
                        if (AppConfig.isWindows) {
                            // Each sub-folder gets its own volume's drive type, looked up from its
                            // volume-form path.
                            s2 = Integer.toString(RootPaths.getDriveType(this.getVolumeRoot(shadowPathToVolume2)));
                        }
                        final ConfigItem configItem = new ConfigItem(this.store, shadowPathToVolume2, winFile2.getLastModified(), osInfo, s2, 0L);
                        fileEntry.copyFrom(configItem);
                        vector.add(configItem);
                        list.add(winFile2);
                    }
                    else {
                        // Files are filed only when the path itself is selected; a filter match
                        // alone does not add a file.
                        if (!backupSet.isSelectedPath(shadowPathToVolume2)) {
                            continue;
                        }
                        this.addWindowsFile(winFile2, shadowPathToVolume2, fileEntry, backupSet, backupSetEvent);
                        list.add(winFile2);
                    }
                }
                final Iterator<FileEntry> iterator2 = vector.iterator();
                // Files in list are passed over here, because only entries that are folders take
                // the next node from iterator2.
                for (final WinFileList$WinFile winFile3 : (Iterable<WinFileList$WinFile>) list) {
                    if (winFile3.isDir() && iterator2.hasNext()) {
                        if (this.aborted) {
                            return;
                        }
                        this.scanWindowsDir(winFile3, (ConfigItem)iterator2.next(), backupSet, shadowCopy, backupSetEvent);
                    }
                }
                vList.clear();
            }
            catch (IOException ex) {
                if (autoRetry && !shadowCopy.isSnapShotExist()) {
                    throw new ShadowExpt(ConfigItem.resources.YP("SC_MISSING"));
                }
                backupSetEvent.fireLogWarnEvent(new StringBuffer().append("\"").append(shadowPathToVolume).append("\" ").append(ex.getMessage()).toString());
            }
        }
        else {
            // A root that is a file, not a folder, is filed as a single record under its own node.
            this.addWindowsFile(winFile, shadowPathToVolume, fileEntry, backupSet, backupSetEvent);
        }
        Logger.debug("FileTreeLocal", "checking shadow copy ");
    }

    /**
     * Scanner based on java.io.File, used when no native helper applies. It uses the same rules as
     * the other scanners for pruning, symbolic links and filing in two passes, but it tests files
     * through isSelectedFile and isPartialFile.
     */
    private void scanFileDir(final File file, final FileEntry fileEntry, final BackupSet backupSet, final BackupSetEvent backupSetEvent) throws IOException {
        if (this.aborted) {
            return;
        }
        final String absolutePath = file.getAbsolutePath();
        backupSetEvent.fireShowMainWindowStatus(ConfigItem.resources.pD("BS_LOCAL_BROWSING_DIR", absolutePath));
        final ArrayList filters = backupSet.getFilters();
        final boolean matchesAnyFile = BackupFilter.matchesAnyFile(filters, file);
        final boolean selectedFile = backupSet.isSelectedFile(file);
        final boolean partialFile = backupSet.isPartialFile(file);
        if (!matchesAnyFile && !(selectedFile | partialFile)) {
            return;
        }
        // An unreadable path is warned about as access denied and skipped; this check is skipped
        // on an "other" OS.
        if (!AppConfig.isOtherOs && !file.canRead()) {
            final String message = ConfigItem.resources.pD("BS_ACCESS_DENIED", absolutePath);
            backupSetEvent.fireLogWarnEvent(message);
            backupSetEvent.fireLogServerWarnEvent(message);
            return;
        }
        // When the set is not enabled, symbolic links are skipped silently here; scanLinuxDir logs
        // a message in that case.
        if (!AppConfig.isWindows && FileUtil.isSymbolicLink(file)) {
            if (!backupSet.isEnabled()) {
                return;
            }
            if (file.isDirectory()) {
                try {
                    final String canonicalPath = file.getCanonicalPath();
                    final String absolutePath2 = file.getAbsolutePath();
                    // A link whose target is itself a selected path is skipped, since the target
                    // is already scanned on its own.
                    if (backupSet.isSelectedPath(canonicalPath)) {
                        final String message = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_ALREADY_SELECTED", absolutePath2, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message);
                        backupSetEvent.fireLogServerInfoEvent(message);
                        return;
                    }
                    // A path-prefix test: "/home/u/loop" linking to "/home/u" is skipped, since
                    // scanning it would descend into its own ancestor again. A failure to resolve
                    // the link is ignored, and the link is scanned as a normal directory.
                    final String canonicalDir = canonicalPath.endsWith(File.separator) ? canonicalPath : canonicalPath + File.separator;
                    if (absolutePath2.startsWith(canonicalDir)) {
                        final String message2 = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_TO_PARENT", absolutePath2, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message2);
                        backupSetEvent.fireLogServerInfoEvent(message2);
                        return;
                    }
                }
                catch (IOException ex) {}
            }
        }
        // A single file is filed under the node passed in, which for a root is the source node
        // itself.
        if (file.isFile()) {
            this.addPlainFile(file, fileEntry, backupSet, backupSetEvent);
        }
        else if (file.isDirectory()) {
            try {
                // listFiles gives null for an I/O error or a path that is not a folder; the null
                // checks then leave the folder with no children.
                final File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    Arrays.sort(listFiles, ConfigItem.fileComparator);
                }
                final Vector<ConfigItem> vector = new Vector<ConfigItem>(10, 10);
                final Vector<File> vector2 = new Vector<File>(64, 64);
                // Sub-folder nodes made here carry only path and time, so their folder records
                // have empty OS and type fields.
                for (int i = 0; listFiles != null && i < listFiles.length; ++i) {
                    if (listFiles[i].isFile()) {
                        if (backupSet.isSelectedFile(listFiles[i])) {
                            this.addPlainFile(listFiles[i], fileEntry, backupSet, backupSetEvent);
                            vector2.add(listFiles[i]);
                        }
                    }
                    else if (listFiles[i].isDirectory()) {
                        final boolean matchesAnyFile2 = BackupFilter.matchesAnyFile(filters, listFiles[i]);
                        final boolean selectedFile2 = backupSet.isSelectedFile(listFiles[i]);
                        final boolean partialFile2 = backupSet.isPartialFile(listFiles[i]);
                        if (matchesAnyFile2 || selectedFile2 || partialFile2) {
                            final String absolutePath3 = listFiles[i].getAbsolutePath();
                            final ConfigItem configItem = new ConfigItem(this.store, absolutePath3, listFiles[i].lastModified());
                            fileEntry.copyFrom(configItem);
                            Logger.debug("FileTreeLocal", new StringBuffer().append("add Dir to vector: ").append(fileEntry.getName()).toString());
                            vector.add(configItem);
                            vector2.add(listFiles[i]);
                        }
                    }
                }
                Logger.debug("FileTreeLocal", new StringBuffer().append("Build vDirFileTree looping: ").append(file.getAbsolutePath()).toString());
                final Iterator<ConfigItem> iterator2 = vector.iterator();
                // vector2 holds kept files and folders in listing order. Only the folders take a
                // node from iterator, in the same order in which they were added to vector.
                for (final File file2 : vector2) {
                    if (file2.isDirectory() && iterator2.hasNext()) {
                        this.scanFileDir(file2, (ConfigItem)iterator2.next(), backupSet, backupSetEvent);
                    }
                }
            }
            catch (IOException ex2) {
                backupSetEvent.fireLogWarnEvent(new StringBuffer().append("\"").append(absolutePath).append("\" ").append(ex2.getMessage()).toString());
            }
        }
        else if (selectedFile && !file.exists()) {
            final String message3 = ConfigItem.resources.pD("BS_FILE_DOES_NOT_EXIST", absolutePath);
            backupSetEvent.fireLogWarnEvent(message3);
            backupSetEvent.fireLogServerWarnEvent(message3);
        }
        else if (selectedFile && !ConfigItem.isLinux && !AppConfig.isMac) {
            final String string = new StringBuffer().append("'").append(absolutePath).append("' is not a file or directory").toString();
            backupSetEvent.fireLogWarnEvent(string);
            backupSetEvent.fireLogServerWarnEvent(string);
        }
    }

    /**
     * Files one Windows file record under fileEntry, keyed by its volume-form path s.
     */
    private final void addWindowsFile(final WinFileList$WinFile winFile, final String s, final FileEntry fileEntry, final BackupSet set, final BackupSetEvent backupSetEvent) throws IOException {
        if (this.aborted) {
            return;
        }
        // reclaim memory once every 1024 entries
        if ((this.entryCount++ & 0x3FF) == 0x0) {
            System.gc();
            System.runFinalization();
        }
        fileEntry.writeTo(new LocalFileEntry(winFile, s));
    }

    private final void addPlainFile(final File file, final FileEntry fileEntry, final BackupSet set, final BackupSetEvent backupSetEvent) throws IOException {
        if (this.aborted) {
            return;
        }
        if ((this.entryCount++ & 0x3FF) == 0x0) {
            System.gc();
            System.runFinalization();
        }
        fileEntry.writeTo(new LocalFileEntry(file));
    }

    private final void addLinuxFile(final LinuxFile linuxFile, final FileEntry fileEntry, final BackupSet set, final BackupSetEvent backupSetEvent) throws IOException {
        if (this.aborted) {
            return;
        }
        if ((this.entryCount++ & 0x3FF) == 0x0) {
            System.gc();
            System.runFinalization();
        }
        fileEntry.writeTo(new LocalFileEntry(linuxFile));
    }

    /**
     * Adds one Mac file record. A ".DS_Store" file is dropped before the counter is raised, so it
     * does not count toward the collection interval.
     */
    private final void addMacFile(final MacFileList$MacFile macFile, final FileEntry fileEntry) throws IOException {
        if (this.aborted) {
            return;
        }
        if (".DS_Store".equals(FileUtil.getFileName(macFile.getPath()))) {
            return;
        }
        if ((this.entryCount++ & 0x3FF) == 0x0) {
            System.gc();
            System.runFinalization();
        }
        fileEntry.writeTo(new LocalFileEntry(macFile, ConfigItem.isMac));
    }

    /**
     * Rewrites a path written with underscores into Windows form; null gives null. "__srv\\share"
     * becomes "\\\\srv\\share", "C_\\dir" becomes "C:\\dir" and "C_" becomes "C:\\". Any string
     * whose second character is '_' is changed, so "a_b" becomes "a:b".
     */
    protected final String toWindowsPath(final String s) {
        if (s == null) {
            return null;
        }
        String s2 = s;
        if (s2.startsWith("__")) {
            s2 = new StringBuffer().append("\\\\").append(s2.substring(2)).toString();
        }
        if (s2.length() > 1 && s2.charAt(1) == '_') {
            s2 = new StringBuffer().append(s2.substring(0, 1)).append(":").append(s2.substring(2)).toString();
        }
        if (s2.endsWith(":")) {
            s2 = new StringBuffer().append(s2).append("\\").toString();
        }
        return s2;
    }

    /**
     * Iterates over the keys of the records filed under this node's path only.
     */
    public final Iterator iterator() {
        return this.store.keyIterator(this.treePath);
    }

    /**
     * Iterates over every record in the store, across all folders.
     */
    public final Iterator getAllFilesIterator() {
        return this.store.iterator();
    }

    /**
     * Size of the whole store, not of this node's folder.
     */
    public final int getCount() {
        return this.store.size();
    }

    /**
     * Returns the extraInfo value, which is the OS attribute string during scans.
     */
    public final String getPath() {
        return this.extraInfo;
    }

    public final String getType() {
        return this.securityDescriptor;
    }

    /**
     * Replaces the value that getType returns; getPath is unaffected.
     */
    public final void setPath(final String securityDescriptor) {
        this.securityDescriptor = securityDescriptor;
    }

    public final long getSize() {
        return this.size;
    }

    public final long getTime() {
        return this.lastModified;
    }

    /**
     * Linux scanner using nixUtil listings. Listing errors are warned about and filing errors are
     * logged as errors; neither is thrown. aborted is tested only on entry and in addLinuxFile, so
     * a folder's listing finishes before the next call stops.
     */
    private void scanLinuxDir(final LinuxFile linuxFile, final FileEntry fileEntry, final BackupSet backupSet, final BackupSetEvent backupSetEvent) {
        if (this.aborted) {
            return;
        }
        final String path = linuxFile.getPath();
        backupSetEvent.fireShowMainWindowStatus(ConfigItem.resources.pD("BS_LOCAL_BROWSING_DIR", path));
        final ArrayList filters = backupSet.getFilters();
        final boolean matchesAnyPath = BackupFilter.matchesAnyPath(filters, path);
        final boolean selectedPath = backupSet.isSelectedPath(path);
        final boolean partialPath = backupSet.isPartialPath(path);
        if (!matchesAnyPath && !(selectedPath | partialPath)) {
            return;
        }
        // A link is skipped with an info message when the set is not enabled. A folder link is
        // skipped when its target is selected or is an ancestor of the link. If the link cannot be
        // resolved, an error is logged and the path is scanned as a normal one.
        if (linuxFile.isLink()) {
            try {
                final String canonicalPath = linuxFile.getCanonicalPath();
                final String absolutePath = linuxFile.getAbsolutePath();
                if (!backupSet.isEnabled()) {
                    final String message = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_SKIPPED", absolutePath, canonicalPath);
                    backupSetEvent.fireLogInfoEvent(message);
                    backupSetEvent.fireLogServerInfoEvent(message);
                    return;
                }
                if (linuxFile.isDir()) {
                    if (backupSet.isSelectedPath(canonicalPath)) {
                        final String message2 = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_ALREADY_SELECTED", absolutePath, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message2);
                        backupSetEvent.fireLogServerInfoEvent(message2);
                        return;
                    }
                    final String canonicalDir = canonicalPath.endsWith(File.separator) ? canonicalPath : canonicalPath + File.separator;
                    if (absolutePath.startsWith(canonicalDir)) {
                        final String message3 = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_TO_PARENT", absolutePath, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message3);
                        backupSetEvent.fireLogServerInfoEvent(message3);
                        return;
                    }
                }
            }
            catch (IOException ex) {
                backupSetEvent.fireLogErrorEvent(new StringBuffer().append("[FileTreeLocal.buildLin] Failed getting link information for '").append(path).append("'").append(ex.getMessage()).toString());
            }
        }
        try {
            if (linuxFile.isDir()) {
                try {
                    final AbstractList listFiles = ConfigItem.nixUtil.listFiles(path);
                    Collections.sort(listFiles, ConfigItem.fileComparator);
                    final Vector<ConfigItem> vector = new Vector<ConfigItem>(10, 10);
                    final NixFileList list = new NixFileList();
                    for (final LinuxFile linuxFile2 : (AbstractList<LinuxFile>) listFiles) {
                        final String path2 = linuxFile2.getPath();
                        if (linuxFile2.isDir()) {
                            final boolean matchesAnyPath2 = BackupFilter.matchesAnyPath(filters, path2);
                            final boolean selectedPath2 = backupSet.isSelectedPath(path2);
                            final boolean partialPath2 = backupSet.isPartialPath(path2);
                            if (!matchesAnyPath2 && !(selectedPath2 | partialPath2)) {
                                continue;
                            }
                            // Built from the entry's inode, uid and mode. For example, 42, 1000
                            // and 493 give "OS=LINGID=42UID=1000SD=493".
                            final String osInfo = new StringBuffer().append("OS=LINGID=").append(linuxFile2.getInode()).append("UID=").append(linuxFile2.getUid()).append("SD=").append(linuxFile2.getMode()).toString();
                            final ConfigItem configItem = new ConfigItem(this.store, path2, linuxFile2.getLastModified(), osInfo, "", 0L);
                            fileEntry.copyFrom(configItem);
                            vector.add(configItem);
                            list.add(linuxFile2);
                        }
                        else {
                            // As on Windows, a file is filed only when its own path is selected.
                            if (!backupSet.isSelectedPath(path2)) {
                                continue;
                            }
                            this.addLinuxFile(linuxFile2, fileEntry, backupSet, backupSetEvent);
                            list.add(linuxFile2);
                        }
                    }
                    final Iterator<ConfigItem> iterator2 = vector.iterator();
                    for (final LinuxFile linuxFile3 : (Iterable<LinuxFile>) list) {
                        if (linuxFile3.isDir() && iterator2.hasNext()) {
                            this.scanLinuxDir(linuxFile3, (ConfigItem)iterator2.next(), backupSet, backupSetEvent);
                        }
                    }
                }
                catch (IOException ex2) {
                    backupSetEvent.fireLogWarnEvent(new StringBuffer().append("\"").append(path).append("\" ").append(ex2.getMessage()).toString());
                }
            }
            else {
                // Errors from filing a single file reach the outer handler and are logged as
                // errors, not as warnings.
                this.addLinuxFile(linuxFile, fileEntry, backupSet, backupSetEvent);
            }
        }
        catch (IOException ex3) {
            backupSetEvent.fireLogErrorEvent(ex3.getMessage());
        }
    }

    /**
     * Mac scanner using macUtil listings. It follows the same rules for pruning and links, but a
     * failure to resolve a link is only warned about, and the path is then scanned as a normal
     * one.
     */
    private void scanMacDir(final MacFileList$MacFile file, final FileEntry fileEntry, final BackupSet backupSet, final BackupSetEvent backupSetEvent) throws IOException {
        if (this.aborted) {
            return;
        }
        final String path = file.getPath();
        backupSetEvent.fireShowMainWindowStatus(ConfigItem.resources.pD("BS_LOCAL_BROWSING_DIR", path));
        final ArrayList filters = backupSet.getFilters();
        final boolean matchesAnyPath = BackupFilter.matchesAnyPath(filters, path);
        final boolean selectedPath = backupSet.isSelectedPath(path);
        final boolean partialPath = backupSet.isPartialPath(path);
        if (!matchesAnyPath && !(selectedPath | partialPath)) {
            return;
        }
        if (FileUtil.isSymbolicLink(file)) {
            if (!backupSet.isEnabled()) {
                return;
            }
            if (file.isDir()) {
                try {
                    final String canonicalPath = file.getCanonicalPath();
                    final String absolutePath = file.getAbsolutePath();
                    if (backupSet.isSelectedPath(canonicalPath)) {
                        final String message = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_ALREADY_SELECTED", absolutePath, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message);
                        backupSetEvent.fireLogServerInfoEvent(message);
                        return;
                    }
                    final String canonicalDir = canonicalPath.endsWith(File.separator) ? canonicalPath : canonicalPath + File.separator;
                    if (absolutePath.startsWith(canonicalDir)) {
                        final String message2 = ConfigItem.resources.dD("BS_SYMBOLIC_LINK_TO_PARENT", absolutePath, canonicalPath);
                        backupSetEvent.fireLogInfoEvent(message2);
                        backupSetEvent.fireLogServerInfoEvent(message2);
                        return;
                    }
                }
                catch (IOException ex) {
                    backupSetEvent.fireLogWarnEvent(ex.getMessage());
                }
            }
        }
        if (file.isDir()) {
            try {
                Logger.debug("Browing", path);
                final AbstractList listFiles = ConfigItem.macUtil.listFiles(path);
                Collections.sort(listFiles, ConfigItem.fileComparator);
                final Vector<ConfigItem> vector = new Vector<ConfigItem>(10, 10);
                final MacFileList list = new MacFileList();
                for (final MacFileList$MacFile macFile : (AbstractList<MacFileList$MacFile>) listFiles) {
                    final String path2 = macFile.getPath();
                    Logger.debug("itr- macList", path2);
                    if (macFile.isDir()) {
                        Logger.debug("macList isdir", path2);
                        final boolean matchesAnyPath2 = BackupFilter.matchesAnyPath(filters, path2);
                        final boolean selectedPath2 = backupSet.isSelectedPath(path2);
                        final boolean partialPath2 = backupSet.isPartialPath(path2);
                        if (!matchesAnyPath2 && !(selectedPath2 | partialPath2)) {
                            continue;
                        }
                        Logger.debug("Browing", path);
                        // The version is taken from AppConfig.osVersion here, while
                        // getSecurityInfo uses getMacVersion; the string ends with an empty FORK
                        // field.
                        final String osInfo = new StringBuffer().append("OS=MACVERSION=").append(AppConfig.osVersion).append("INFO=").append(macFile.getFileInfo()).append("FORK=").toString();
                        final ConfigItem configItem = new ConfigItem(this.store, path2, macFile.getLastModified(), osInfo, "", 0L);
                        fileEntry.copyFrom(configItem);
                        vector.add(configItem);
                        list.add(macFile);
                    }
                    else {
                        if (!backupSet.isSelectedPath(path2)) {
                            continue;
                        }
                        Logger.debug("Browing file", path2);
                        // Files are filed at once and are never added to list, so the second loop
                        // sees only folders.
                        this.addMacFile(macFile, fileEntry);
                    }
                }
                Logger.debug("Finish Iterator", "");
                final Iterator<ConfigItem> iterator2 = vector.iterator();
                for (final MacFileList$MacFile macFile2 : (Iterable<MacFileList$MacFile>) list) {
                    Logger.debug("macNewList isdir", macFile2.getAbsolutePath());
                    if (macFile2.isDir() && iterator2.hasNext()) {
                        final ConfigItem entry2 = iterator2.next();
                        Logger.debug("Already selected Dir", path);
                        this.scanMacDir(macFile2, entry2, backupSet, backupSetEvent);
                    }
                    else {
                        Logger.debug("macNewList isnotdir", macFile2.getAbsolutePath());
                    }
                }
            }
            catch (IOException ex2) {
                backupSetEvent.fireLogWarnEvent(new StringBuffer().append("\"").append(path).append("\" ").append(ex2.getMessage()).toString());
            }
        }
        else {
            this.addMacFile(file, fileEntry);
        }
    }

    /**
     * Returns the first known root, after normalizeRoot, that is a prefix of s or has s as a
     * prefix; otherwise it returns s unchanged. For example, if a normalized root is "C:\\", both
     * "C:\\data" and "C:" give "C:\\". The order of getKnownRoots decides ties.
     */
    public final String getVolumeRoot(final String s) {
        final String[] knownRoots = RootPaths.getKnownRoots();
        for (int i = 0; i < knownRoots.length; ++i) {
            final String normalizeRoot = RootPaths.normalizeRoot(knownRoots[i]);
            if (s.startsWith(normalizeRoot) || normalizeRoot.startsWith(s)) {
                return normalizeRoot;
            }
        }
        return s;
    }

    /**
     * Gives "" for any version not flagged as 10.2, 10.3 or 10.4.
     */
    public final String getMacVersion() {
        if (AppConfig.isMacOs102) {
            return "10.2";
        }
        if (AppConfig.isMacOs103) {
            return "10.3";
        }
        if (AppConfig.isMacOs104) {
            return "10.4";
        }
        return "";
    }

    /**
     * Builds the OS attribute string for one path from the platform flags. The three tests are
     * independent, so a later match overwrites an earlier one. A share path, or the bare "\\\\",
     * gives "" on Windows, and any IOException also gives "". No FileNotFoundException ever leaves
     * this method.
     */
    public final String getSecurityInfo(String s) {
        String string = "";
        try {
            if (ConfigItem.windowsAttrsEnabled) {
                if (this.isNetworkPath(s) && ("\\\\".equals(s) || "\\\\".equals(new File(s).getParent()))) {
                    return "";
                }
                final String winSecurityDescriptor = ConfigItem.windowsUtil.getWinSecurityDescriptor(s, this.ownerCache);
                string = new StringBuffer().append("OS=WINATTR=").append(ConfigItem.windowsUtil.getFileAttr(s)).append("SD=").append(winSecurityDescriptor).toString();
            }
            if (ConfigItem.isLinux) {
                string = new StringBuffer().append("OS=LINGID=").append(ConfigItem.nixUtil.getGUID(s)).append("UID=").append(ConfigItem.nixUtil.getUID(s)).append("SD=").append(ConfigItem.nixUtil.getMode(s)).toString();
            }
            if (ConfigItem.isMac) {
                string = new StringBuffer().append("OS=MACVERSION=").append(this.getMacVersion()).append("INFO=").append(ConfigItem.macUtil.getFileInfo(s)).append("FORK=").toString();
            }
            return string;
        }
        catch (IOException ex) {
            return "";
        }
    }

    /**
     * Compares exact strings against the raw known roots with no normalization, unlike
     * getVolumeRoot, so "C:\\data" is never a root.
     */
    public final boolean isKnownRoot(final String s) {
        final String[] knownRoots = RootPaths.getKnownRoots();
        for (int i = 0; i < knownRoots.length; ++i) {
            if (s.equals(knownRoots[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Mac, "/", "/Volumes/" and any existing folder one level under "/Volumes/" count, so
     * "/Volumes/Disk/" is true but "/Volumes/Disk/x" is false. On Windows, a "\\\\" path with at
     * most one more separator counts: "\\\\srv" and "\\\\srv\\share\\" are true,
     * "\\\\srv\\share\\dir" is false and "\\\\?\\" paths are false.
     */
    protected static final boolean isNetworkPath(final String s) {
        if (AppConfig.isMac) {
            final String s2 = "/Volumes/";
            if ("/".equals(s) || s2.equals(s)) {
                return true;
            }
            final String trimSuffix = StringUtil.trimSuffix(s, "/");
            if (trimSuffix.startsWith(s2) && trimSuffix.length() > s2.length() && trimSuffix.indexOf("/", s2.length() + 1) == -1 && new File(s).isDirectory()) {
                return true;
            }
        }
        if (AppConfig.isWindows) {
            final String s3 = "\\\\";
            final String s4 = "\\\\?\\";
            if (s.startsWith(s3) && !s.startsWith(s4)) {
                // After the leading "\\\\" and one trailing backslash are removed, at most one
                // backslash may remain; "srv\\share" has one, so it is true.
                final String trimSuffix2 = StringUtil.trimSuffix(StringUtil.trimPrefix(s, s3), "\\");
                final int index = trimSuffix2.indexOf("\\");
                if (index == -1) {
                    return true;
                }
                return trimSuffix2.indexOf("\\", index + 1) == -1;
            }
        }
        else {
            boolean b = AppConfig.isOtherOs || ConfigItem.isLinux;
        }
        return false;
    }
}
