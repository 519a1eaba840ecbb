package unnamed;

import com.ixdaria.afc.util.MacFileList;
import com.ixdaria.afc.util.MacFileList$MacFile;
import com.ixdaria.afc.util.WinFileList;
import com.ixdaria.afc.util.WinFileList$WinFile;
import com.ixdaria.afc.util.nix.NixFileList;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class FileTreeLocalBackup extends ConfigItem
{
    /**
     * Flag to determine if you use recursive list
     */
    private static final boolean useRecursiveList = AppConfig.recursiveList;

    /**
     * backup set listener which handle backup set event accordingly
     */
    private BackupSetListener2 progressListener = new AbortOnErrorListener(this);

    /**
     * simple object for recording messages
     */
    private static ObcRes messages = AppContext.getObcRes();

    /**
     * indicates whether the scanning is cancelled
     */
    private static boolean cancelled = false;

    private boolean hasLocalInfo = false; // other info are only read
                                                    // when true

    /*
     * Where the backup dir recorded in LocalCopy.ini lies relative to the
     * local destination; decides whether a .zip suffix is removed.
     */
    private boolean localIsUnderBackup = false;
    private boolean backupIsUnderLocal = false;
    public boolean zipped = false;

    private String backupDirRecorded = "";
    private String recordedLocalDir = "";

    /**
     * The platform listings the scan reads the local copy with, and the cache they are given:
     * those of the local scan.
     */
    private static final NixUtil nixFiles = nixUtil;
    private static final WindowsUtil winFiles = windowsUtil;
    private static final MacUtil macFiles = macUtil;
    private final ListenerRegistry fileFilter = ownerCache;

    public FileTreeLocalBackup(RecordStore rTree)
    {
        this(rTree, "");
    }

    public FileTreeLocalBackup(RecordStore rTree, String rName)
    {
        this(rTree, rName, 0L, "");
    }

    public FileTreeLocalBackup(RecordStore rTree, String rName, long rTime, String rTag1)
    {
        super(rTree, rName, rTime, rTag1, "", 0L);
    }

    /**
     * translate a path to its location under the local backup destination,
     * e.g. it translates c: to c_
     *
     * @param sBackupTo
     *                path to backup
     * @param sPath
     *                path to transform
     *
     * @return transformed path
     */
    public final static String toLocalPath(String sBackupTo, String sPath)
    {
        // A worked example on Windows with destination "D:\bk": "C:\a" becomes "D:\bk\C_\a", and
        // "\\srv\s" becomes "D:\bk\__\srv\s". On Unix, "/home/u" becomes "<dest>/_/home/u", and
        // "/" alone becomes "<dest>/_".
        String sOutPath = sPath;
        Logger.debug("Translating Begin", sOutPath);
        if (!isMac && !isLinux)
        {
            sOutPath = StringUtil.replaceString(sPath, ":", "_");
            // This check runs after ':' has been replaced, so only a leading double backslash is
            // turned into the "__" folder.
            if (sOutPath.startsWith("\\\\"))
                sOutPath = "__" + File.separator + sOutPath.substring(2);
        }
        else if ("/".equals(sPath))
        {
            sOutPath = "_";
        }
        else if (sOutPath.startsWith("/"))
        {
            Logger.debug("Translating /", sOutPath);
            sOutPath = "_" + File.separator + sOutPath.substring(1);
        }
        Logger.debug("Translating End", sOutPath);
        // A separator is added only when the destination does not already end with one, to avoid a
        // doubled separator.
        sOutPath = sBackupTo + (sBackupTo.endsWith(File.separator) ? "" : File.separator) + sOutPath;

        return sOutPath;
    }

    /**
     * build the backup tree which represents all the backed up files and
     * directories
     *
     * @param iBackupSet
     *                backup set which matches the machine name
     * @param listener
     *                listener which receive various events
     * @param context
     *                application context
     *
     * @return the root directory of the backed up file tree
     *
     * @throws IOException
     */
    public final ConfigItem buildLocalTree(BackupSet iBackupSet, BackupSetEvent listener, AppContext context) throws IOException
    {
        // The static flag is reset before the scan so that an earlier cancel does not stop this
        // build at once.
        cancelled = false;
        listener.addListener(progressListener);

        try
        {
            ConfigItem nRoot = new FileTreeLocalBackup(getTree(), "ROOT");
            String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                    iBackupSet.getBackupSetId()).getAbsolutePath();
            // get information of local list
            hasLocalInfo = prepareLocalCopy(iBackupSet, context);

            File nFile = new File(sBackupTo);
            File[] fList = nFile.listFiles();
            String sFile;
            // listFiles returns null when the destination is missing or unreadable; the tree then
            // has only the ROOT node.
            for (int i = 0; (fList != null && i < fList.length); i++)
            {
                nFile = fList[i];
                sFile = nFile.getName();
                // The ini is metadata written next to the backed-up data, not backed-up content,
                // so it is left out of the tree.
                if ("LocalCopy.ini".equals(sFile))
                    continue;

                // Under "__" each child is one UNC host or share. Each child gets a "\\" + name
                // node under a shared "\\" node.
                if (AppConfig.windowsDriveRoot && sFile.equals("__"))
                {
                    // UNC paths are stored under __, hence exchange it
                    // back to \\ here
                    ConfigItem dRoot = new FileTreeLocalBackup(getTree(), "\\\\");
                    nRoot.copyFrom(dRoot);

                    File[] nfList = nFile.listFiles();
                    String subFile;
                    for (int j = 0; (nfList != null && j < nfList.length); j++)
                    {
                        nFile = nfList[j];
                        subFile = nFile.getName();

                        ConfigItem sRoot = new FileTreeLocalBackup(getTree(), "\\\\" + subFile);
                        dRoot.copyFrom(sRoot);

                        if (AppConfig.isWindows)
                            addWindowsDirectory(new WinFileList$WinFile(nFile.getAbsolutePath(),
                                    nFile.isDirectory(), nFile.length(), nFile.lastModified()),
                                    sRoot, iBackupSet, listener);
                        else
                            addFileTree(nFile, sRoot, iBackupSet, listener);
                    }
                }
                else
                {
                    // A two-character name ending in '_' is a drive letter stored by toLocalPath;
                    // for example "c_" becomes "c:\".
                    if ((AppConfig.windowsDriveRoot || AppConfig.drivePathStyle)
                            && sFile.length() == 2 && sFile.charAt(1) == '_')
                    {
                        sFile = sFile.substring(0, 1) + ":\\";
                    }
                    else
                    {
                        // toLocalPath stores the Unix root "/" as "_", so that mapping is reversed
                        // here.
                        if ("_".equals(sFile))
                            sFile = "/";
                    }

                    // Get character to display in backup set tree.
                    String dispInfo = "";
                    try
                    {
                        dispInfo = getDisplayInfo(nFile.getAbsolutePath());
                    }
                    catch (FileNotFoundException fnf)
                    {
                        String showFileNotExist = messages.getMessage("BS_FILE_DOES_NOT_EXIST", nFile.getAbsolutePath());
                        listener.fireLogWarnEvent(showFileNotExist);
                        listener.fireLogServerWarnEvent(showFileNotExist);
                        // An entry whose display info cannot be read is logged on both channels
                        // and skipped; the rest of the scan goes on.
                        continue;
                    }

                    ConfigItem nRoot2 = new FileTreeLocalBackup(getTree(), sFile, nFile.lastModified(), dispInfo);

                    /**
                     * append a node of the entire path (e.g., D:\xyz\rst.txt)
                     * to nRoot (tree root)
                     */
                    nRoot.copyFrom(nRoot2);

                    if (AppConfig.isWindows)
                        addWindowsDirectory(new WinFileList$WinFile(nFile.getAbsolutePath(), nFile
                                .isDirectory(), nFile.length(), nFile.lastModified()), nRoot2,
                                iBackupSet, listener);
                    else if (isLinux)
                        addLinuxDirectory(new LinuxFile(nFile.getAbsolutePath(), nFile
                                .isDirectory(), nixFiles.isLink(nFile.getAbsolutePath()),
                                nFile.length(), nFile.lastModified()), nRoot2,
                                iBackupSet, listener);
                    else if (isMac)
                        addMacDirectory(new MacFileList$MacFile(nFile.getAbsolutePath(), nFile.isDirectory(),
                                nFile.length(), nFile.lastModified()), nRoot2, iBackupSet,
                                listener);
                    else
                        addFileTree(nFile, nRoot2, iBackupSet, listener);
                }
            }

            // The tree is committed only after every top-level entry has been added. An exception
            // skips the commit.
            getTree().commit();
            return nRoot;
        }
        finally
        {
            // The listener is removed in finally so that a failed or cancelled build does not
            // leave progressListener registered on the event source.
            listener.removeListener(progressListener);
        }
    }

    /**
     * write the information to the LocalCopy.ini located in the backup
     * destination directory and in the info directory on the local machine, if
     * any, so that it can be used for restore later.
     *
     * @param backupSet
     * @param context
     */
    public final void writeLocalCopyInfo(BackupSet backupSet, AppContext context)
    {
        // write the info under config dir on the local machine if any
        File fLocalCopyDir = backupSet.getConfigLocalCopyDir();
        // If the folder cannot be created, the FileWriter below throws. The exception is
        // swallowed, and the destination copy is then not written either.
        if (fLocalCopyDir.exists() == false)
        {
            fLocalCopyDir.mkdirs();
        }
        File fLocalCopyIni = new File(fLocalCopyDir, "LocalCopy.ini");

        // write the info in the same location as the zipped file
        File fBackupCopyIni = new File(new File(backupSet.getTransferSettings().getDestinationPath(),
                backupSet.getBackupSetId()), "LocalCopy.ini");

        // delete localcopy.ini from tmp dir if exists
        File fTmpDir = backupSet.getTmpLocalCopyDir();
        File fTmpLocalCopyIni = new File(fTmpDir, "LocalCopy.ini");
        // A stale tmp copy is removed so that prepareLocalCopy does not later mistake it for the
        // current state.
        if (fTmpLocalCopyIni.exists())
        {
            fTmpLocalCopyIni.delete();
        }

        BufferedWriter buffWriter = null;
        try
        {
            buffWriter = new BufferedWriter(new FileWriter(fLocalCopyIni));

            // Both files get the same two lines in this order. readLocalCopyInfo reads line 1 as
            // DIR and line 2 as ZIP.
            buffWriter.write("LOCAL_BACKUP_INFO_DIR=" + new File(backupSet.getTransferSettings().getDestinationPath(),
                            backupSet.getBackupSetId()).getAbsolutePath()
                            + "\n");

            if (backupSet.getTransferSettings().isCompressed())
            {
                buffWriter.write("LOCAL_BACKUP_INFO_ZIP=SET_ZIPPED" + "\n");
            }
            else
            {
                buffWriter.write("LOCAL_BACKUP_INFO_ZIP=SET_UNZIPPED" + "\n");
            }

            buffWriter.flush();
            buffWriter.close();

            // If the first write fails, control jumps to the catch and this second file is never
            // written.
            buffWriter = new BufferedWriter(new FileWriter(fBackupCopyIni));

            buffWriter.write("LOCAL_BACKUP_INFO_DIR=" + new File(backupSet.getTransferSettings().getDestinationPath(),
                            backupSet.getBackupSetId()).getAbsolutePath()
                            + "\n");

            if (backupSet.getTransferSettings().isCompressed())
            {
                buffWriter.write("LOCAL_BACKUP_INFO_ZIP=SET_ZIPPED" + "\n");
            }
            else
            {
                buffWriter.write("LOCAL_BACKUP_INFO_ZIP=SET_UNZIPPED" + "\n");
            }

            buffWriter.flush();
            buffWriter.close();
        }
        catch (IOException io)
        {
            // ignore exception
        }
    }

    /**
     * add the directory tree which represents all the backuped files and
     * directories after traversing all the backed up files and directories.
     *
     * @param nFile
     *                backed up file
     * @param nParent
     *                directory node to add the entries to
     * @param iBackupSet
     *                backup set which matches the machine name
     * @param listener
     *                listener which receive various events
     *
     * @throws IOException
     */
    private final void addWindowsDirectory(WinFileList$WinFile nFile, FileEntry nParent, BackupSet iBackupSet,
                                           BackupSetEvent listener) throws IOException
    {
        // get backed up destination first
        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();
        // Each level rebuilds this path so that the destination's own ini can be skipped wherever
        // it shows up in the listing.
        File nLocalCopyIni = new File(sBackupTo, "LocalCopy.ini");

        if (cancelled)
            return;

        String sFullName = nFile.getPath();
        listener.fireShowMainWindowStatus(messages.getMessage("BS_LOCAL_BROWSING_DIR", sFullName));

        if (nFile.isDir())
        {
            String sDirName = nParent.getName();
            WinFileList fList = new WinFileList();

            try
            {
                // In recursive mode, fList may also hold entries deeper than this directory. Those
                // are dropped here and listed again when the loops below recurse.
                if (useRecursiveList)
                {
                    winFiles.listRecursive(sFullName, true, true,
                            fList, fileFilter);
                    File nThisDir = new File(sFullName);
                    for (Iterator it = fList.iterator(); it.hasNext();)
                    {
                        if (!nThisDir.equals(new File(((WinFileList$WinFile) it.next()).getPath()).getParentFile()))
                            it.remove();
                    }
                }
                else
                    winFiles.listDirectory(sFullName, fList, fileFilter);

                // sort file tree by directory and in alphabetical order
                Collections.sort(fList, fileComparator);

                // Holds directory nodes in sorted order. The second loop visits directories in the
                // same order, so i.next() pairs each WinFile with its own node.
                Vector vChildren = new Vector(10, 10);
                // first add the files of the current path, and a new node
                // for each sub-directory
                for (WinFileList$WinFile nRemFile : (Iterable<WinFileList$WinFile>) fList)
                {
                    String sChildName = nRemFile.getPath();

                    if (nRemFile.isDir()) // new directory
                    {
                        String sTmpName = FileUtil.getFileName(sChildName);

                        String sNewName = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                                                + File.separator).append(sTmpName).toString();

                        String info = "OS=WINATTR=" + nRemFile.getFileAttr() +
                                "SD=" + nRemFile.getSecurityDescriptor();
                        ConfigItem nDir = new FileTreeLocalBackup(getTree(), sNewName, nRemFile.getLastModified(), info);

                        nParent.copyFrom(nDir);

                        vChildren.add(nDir);
                    }
                    else
                    {
                        if (!nLocalCopyIni.getAbsolutePath().equals(nRemFile.getPath()))
                            addWindowsFile(nRemFile, nParent, iBackupSet, listener);
                    }
                }

                // followed by the embedded sub-directories
                Iterator i = vChildren.iterator();

                for (WinFileList$WinFile nRemFile : (Iterable<WinFileList$WinFile>) fList)
                {
                    if (nRemFile.isDir()) // new directory
                    {
                        addWindowsDirectory(nRemFile, (FileTreeLocalBackup)i.next(),
                                iBackupSet, listener);
                    }
                }

                // The list is cleared only after the children have recursed, to release memory
                // before returning to the parent level.
                fList.clear();
            }
            catch (IOException ex)
            {
                // A listing failure skips this directory and its subtree but keeps the scan going
                // for its siblings.
                listener.fireLogWarnEvent("\"" + sFullName + "\" " + ex.getMessage());
            }
        }
        else
        {
            if (!nLocalCopyIni.getAbsolutePath().equals(nFile.getPath()))
                addWindowsFile(nFile, nParent, iBackupSet, listener);
        }
    }

    /**
     * add the directory tree which represents all the backuped files and
     * directories after traversing all the backed up files and directories.
     *
     * @param nFile
     *                local file to backup
     * @param nDir
     *                present directory node under construction
     * @param iBackupSet
     *                backup set
     * @param listener
     *                backup set listener
     * @throws IOException
     *                 if error occurs during tree listing
     */
    private final void addFileTree(File nFile, FileEntry nDir, BackupSet iBackupSet,
                                   BackupSetEvent listener) throws IOException
    {
        // get backed up destination first
        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();
        File nLocalCopyIni = new File(sBackupTo, "LocalCopy.ini");

        if (cancelled)
            return;

        String sFullName = nFile.getAbsolutePath();

        listener.fireShowMainWindowStatus(messages.getMessage("BS_LOCAL_BROWSING_DIR", sFullName));

        if (nFile.isFile())
        {
            if (!nLocalCopyIni.getAbsolutePath().equals(nFile.getAbsolutePath()))
                addLocalFile(nFile, nDir, iBackupSet, listener);
        }
        else if (nFile.isDirectory())
        {
            String sDirName = nDir.getName();
            // Sorting puts the entries in the same order for both passes, which keeps vChildren
            // aligned with the directories.
            File[] fList = nFile.listFiles();

            // sort file tree by directory and in alphabetical order
            if (fList != null)
                Arrays.sort(fList, fileComparator);

            Vector vChildren = new Vector(10, 10);

            // first add the files of the current path, and a new node
            // for each sub-directory
            for (int i = 0; (fList != null && i < fList.length); i++)
            {
                if (fList[i].isFile())
                {
                    if (!nLocalCopyIni.getAbsolutePath().equals(
                            fList[i].getAbsolutePath()))
                        addLocalFile(fList[i], nDir, iBackupSet, listener);
                }
                else if (fList[i].isDirectory()) // new directory
                {
                    String sNewName = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                                    + File.separator)
                                    .append(fList[i].getName()).toString();

                    FileTreeLocalBackup nNewDir = new FileTreeLocalBackup(getTree(), sNewName);

                    nDir.copyFrom(nNewDir);

                    vChildren.add(nNewDir);
                }
            }

            // followed by the embedded sub-directories
            Iterator i = vChildren.iterator();

            // This loop tests isDirectory() again instead of reusing the first pass. If an entry
            // changes type in between, the iterator goes out of step.
            for (int j = 0; (fList != null && j < fList.length); j++)
            {
                if (fList[j].isDirectory())
                {
                    FileTreeLocalBackup nSubDir = (FileTreeLocalBackup)i.next();

                    addFileTree(fList[j], nSubDir, iBackupSet, listener);
                }
            }
        }
        else
        {
            // Entries that are neither file nor directory, such as broken links or special files,
            // are logged and skipped.
            String showMessage = new StringBuffer().append("[FileTreeLocalBackup.build] '")
                            .append(sFullName)
                            .append("' is not a file or directory").toString();

            listener.fireLogWarnEvent(showMessage);
            listener.fireLogServerWarnEvent(showMessage);
        }
    }

    private final void addWindowsFile(WinFileList$WinFile nFile, FileEntry nDir, BackupSet iBackupSet,
                                      BackupSetEvent listener) throws IOException
    {
        if (cancelled)
            return;

        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();

        String sDirName = nDir.getName();
        String sFileName = FileUtil.getFileName(nFile.getPath());
        String sFullPath = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                        + File.separator)
                        .append(sFileName).toString();

        // The mapped path is used only for the prefix check against backupDirRecorded.
        String sHashedPath = toLocalPath(sBackupTo, sFullPath);
        // With ini info, ".zip" is stripped only when the data was zipped and the path falls in
        // the recorded backup area. ".nozip" is never stripped on this branch.
        if (hasLocalInfo) // true only when information is found
        {
            if (backupIsUnderLocal) // backup inside local
            {
                if (sHashedPath.startsWith(backupDirRecorded)) // target
                                                                                // path
                                                                                // is
                                                                                // backup
                                                                                // dir
                {
                    // For example, with zipped=true, "C:\docs\a.txt.zip" is listed as
                    // "C:\docs\a.txt".
                    if (zipped && sFullPath.endsWith(".zip"))
                    {
                        sFullPath = sFullPath.substring(0, sFullPath.length()
                                        - ".zip".length());
                    }
                }
            }
            else if (localIsUnderBackup) // local inside backup
            {
                if (zipped && sFullPath.endsWith(".zip"))
                {
                    sFullPath = sFullPath.substring(0, sFullPath.length()
                                    - ".zip".length());
                }
            }

            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
        else
        {

            // no information from LocalCopy.ini, strip any zip/nozip
            // suffix
            if (sFullPath.endsWith(".zip"))
            {
                sFullPath = sFullPath.substring(0,
                                sFullPath.length() - ".zip".length());
            }
            else if (sFullPath.endsWith(".nozip"))
            {
                sFullPath = sFullPath.substring(0,
                                sFullPath.length() - ".nozip".length());
            }
            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
    }

    private final void addLocalFile(File nFile, FileEntry nDir, BackupSet iBackupSet,
                                    BackupSetEvent listener) throws IOException
    {
        if (cancelled)
            return;

        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();

        String sDirName = nDir.getName();
        String sFullPath = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName
                : sDirName + File.separator).append(nFile.getName()).toString();

        // This path has the same suffix rules as addWindowsFile, for the plain java.io.File case.
        String sHashedPath = toLocalPath(sBackupTo, sFullPath);
        if (hasLocalInfo) // true only when information is found
        {
            if (backupIsUnderLocal) // backup inside local
            {
                if (sHashedPath.startsWith(backupDirRecorded)) // target
                                                                                // path
                                                                                // is
                                                                                // backup
                                                                                // dir
                {
                    if (zipped && sFullPath.endsWith(".zip"))
                    {
                        sFullPath = sFullPath.substring(0, sFullPath.length()
                                    - ".zip".length());
                    }
                }
            }
            else if (localIsUnderBackup) // local inside backup
            {
                if (zipped && sFullPath.endsWith(".zip"))
                {
                    sFullPath = sFullPath.substring(0, sFullPath.length()
                                        - ".zip".length());
                }
            }

            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
        else
        {
            // no information from LocalCopy.ini, strip any zip/nozip
            // suffix
            if (sFullPath.endsWith(".zip"))
            {
                sFullPath = sFullPath.substring(0, sFullPath.length()
                            - ".zip".length());
            }
            else if (sFullPath.endsWith(".nozip"))
            {
                sFullPath = sFullPath.substring(0, sFullPath.length()
                            - ".nozip".length());
            }
            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
    }

    public final static RestoreTree createLocalBackupTree(File nRoot) throws BackupException3
    {
        // Builds the restore tree with the "LocalBackupTree" name, a FileItem2 prototype and 14 as
        // passed to RestoreTree.
        return new RestoreTree(nRoot, "LocalBackupTree", new FileItem2(), 14);
    }

    /**
     * add the directory tree which represents all the backuped files and
     * directories after traversing all the backed up files and directories.
     *
     * @param nFile
     *                backed up file
     * @param nParent
     *                directory node to add the entries to
     * @param iBackupSet
     *                backup set which matches the machine name
     * @param listener
     *                listener which receive various events
     *
     * @throws IOException
     */
    private final void addLinuxDirectory(LinuxFile nFile, FileEntry nParent, BackupSet iBackupSet,
                                         BackupSetEvent listener) throws IOException
    {
        // get backed up destination first
        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();
        File nLocalCopyIni = new File(sBackupTo, "LocalCopy.ini");

        if (cancelled)
            return;

        String sAbsName = nFile.getPath();

        listener.fireShowMainWindowStatus(messages.getMessage("BS_LOCAL_BROWSING_DIR", sAbsName));

        if (nFile.isDir())
        {
            String sDirName = nParent.getName();
            NixFileList fList = nixFiles.listFiles(sAbsName);

            // sort file tree by directory and in alphabetical order
            Collections.sort(fList, fileComparator);

            Vector vChildren = new Vector(10, 10);

            // first add the files of the current path, and a new node
            // for each sub-directory
            for (LinuxFile nRemFile : (Iterable<LinuxFile>) fList)
            {
                sAbsName = nRemFile.getPath();

                if (nRemFile.isDir()) // new directory
                {
                    String sTmpName = FileUtil.getFileName(sAbsName);

                    String sNewName = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                                    + File.separator)
                                    .append(sTmpName).toString();

                    // Directory metadata is packed into one string as the node's tag: group, user
                    // and permission.
                    String info = "OS=LINGID=" + nRemFile.getGid() + "UID=" + nRemFile.getUid() +
                                "SD=" + nRemFile.getPermission();
                    ConfigItem nDir = new FileTreeLocalBackup(getTree(), sNewName, nRemFile.getLastModified(), info);

                    nParent.copyFrom(nDir);

                    vChildren.add(nDir);
                }
                else
                {
                    if (!nLocalCopyIni.getAbsolutePath().equals(
                                    nRemFile.getAbsolutePath()))
                        addLinuxFile(nRemFile, nParent, iBackupSet, listener);
                }
            }

            // followed by the embedded sub-directories
            Iterator i = vChildren.iterator();

            // This pass relies on the same pairing as the Windows version: one i.next() per
            // directory, in sorted order.
            for (LinuxFile nRemFile : (Iterable<LinuxFile>) fList)
            {
                if (nRemFile.isDir()) // new directory
                {
                    addLinuxDirectory(nRemFile, (ConfigItem)i.next(),
                                    iBackupSet, listener);
                }
            }

            fList.clear();
        }
        else
        {
            if (!nLocalCopyIni.getAbsolutePath().equals(nFile.getAbsolutePath()))
                addLinuxFile(nFile, nParent, iBackupSet, listener);
        }
    }

    private final void addLinuxFile(LinuxFile nFile, FileEntry nDir, BackupSet iBackupSet,
                                    BackupSetEvent listener) throws IOException
    {
        if (cancelled)
            return;

        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();

        String sDirName = nDir.getName();
        String sFileName = FileUtil.getFileName(nFile.getPath());
        String sFullPath = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                        + File.separator)
                        .append(sFileName).toString();

        String sHashedPath = toLocalPath(sBackupTo, sFullPath);
        if (hasLocalInfo) // true only when information is found
        {
            if (backupIsUnderLocal) // backup inside local
            {
                if (sHashedPath.startsWith(backupDirRecorded))
                {
                    if (zipped && sFullPath.endsWith(".zip"))
                    {
                        sFullPath = sFullPath.substring(0, sFullPath.length()
                                        - ".zip".length());
                    }
                }
            }
            else if (localIsUnderBackup) // local inside backup
            {
                if (zipped && sFullPath.endsWith(".zip"))
                {
                    sFullPath = sFullPath.substring(0, sFullPath.length()
                                    - ".zip".length());
                }
            }
            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
        else
        {
            // no information from LocalCopy.ini, strip any zip/nozip
            // suffix
            if (sFullPath.endsWith(".zip"))
            {
                sFullPath = sFullPath.substring(0, sFullPath.length()
                                - ".zip".length());
            }
            else if (sFullPath.endsWith(".nozip"))
            {
                sFullPath = sFullPath.substring(0, sFullPath.length()
                                - ".nozip".length());
            }
            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
    }

    private final void addMacDirectory(MacFileList$MacFile nFile, FileEntry nParent, BackupSet iBackupSet,
                                       BackupSetEvent listener) throws IOException
    {
        // get backed up destination first
        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();
        File nLocalCopyIni = new File(sBackupTo, "LocalCopy.ini");

        if (cancelled)
            return;

        String sAbsName = nFile.getPath();
        Logger.debug("FileTreeLocalBackup", " buildmac" + sAbsName);

        listener.fireShowMainWindowStatus(messages.getMessage("BS_LOCAL_BROWSING_DIR", sAbsName));

        if (nFile.isDir())
        {
            String sDirName = nParent.getName();
            MacFileList fList = macFiles.listFiles(sAbsName);

            // sort file tree by directory and in alphabetical order
            Collections.sort(fList, fileComparator);

            Vector vChildren = new Vector(10, 10);

            // first add the files of the current path, and a new node
            // for each sub-directory
            for (MacFileList$MacFile nRemFile : (Iterable<MacFileList$MacFile>) fList)
            {
                sAbsName = nRemFile.getPath();
                Logger.debug("FileTreeLocalBackup", " build mac -child" + sAbsName);

                if (nRemFile.isDir()) // new directory
                {
                	Logger.debug("FileTreeLocalBackup", sAbsName + " is dir");
                    String sTmpName = FileUtil.getFileName(sAbsName);

                    String sNewName = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                                    + File.separator)
                                    .append(sTmpName).toString();

                    // The Mac directory tag records the OS version and file info, and leaves FORK
                    // empty.
                    String info = "OS=MACVERSION=" + getMacVersion() + "INFO=" +
                                    nRemFile.getFileInfo() + "FORK=";

                    FileTreeLocalBackup nDir = new FileTreeLocalBackup(getTree(), sNewName,
                                    nRemFile.getLastModified(), info);

                    nParent.copyFrom(nDir);

                    vChildren.add(nDir);
                }
                else
                {
                    if (!nLocalCopyIni.getAbsolutePath().equals(
                                    nRemFile.getAbsolutePath()))
                    {
                        addMacFile(nRemFile, nParent, iBackupSet, listener);
                    }
                }
            }

            // followed by the embedded sub-directories
            Iterator i = vChildren.iterator();

            for (MacFileList$MacFile nRemFile : (Iterable<MacFileList$MacFile>) fList)
            {
            	Logger.debug("FileTreeLocalBackup", " build mac -looping dir" + nRemFile.getAbsolutePath());
                if (nRemFile.isDir()) // new directory
                {
                	// The cast is to FileTreeLocalBackup because addMacDirectory stores nodes of
                	// that type in vChildren.
                	FileTreeLocalBackup m = (FileTreeLocalBackup)i.next();
                	Logger.debug("FileTreeLocalBackup", " build mac -sub tree" + m.getName());
                    addMacDirectory(nRemFile, m,
                                    iBackupSet, listener);
                }
            }
            fList.clear();
        }
        else
        {
            if (!nLocalCopyIni.getAbsolutePath().equals(nFile.getAbsolutePath()))
            {
                addMacFile(nFile, nParent, iBackupSet, listener);
            }
        }
    }

    private final void addMacFile(MacFileList$MacFile nFile, FileEntry nDir, BackupSet iBackupSet,
                                  BackupSetEvent listener) throws IOException
    {
        if (cancelled)
            return;

        String sBackupTo = new File(iBackupSet.getTransferSettings().getDestinationPath(),
                iBackupSet.getBackupSetId()).getAbsolutePath();
        Logger.debug("FileTreeLocalBackup", " add File sBackupTo " + sBackupTo);
        String sDirName = nDir.getName();
        Logger.debug("FileTreeLocalBackup", " add File sDirName " + sDirName);
        String sFileName = FileUtil.getFileName(nFile.getPath());
        Logger.debug("FileTreeLocalBackup", " add File sFileName " + sFileName);
        String sFullPath = new StringBuffer().append(sDirName.endsWith(File.separator) ? sDirName : sDirName
                        + File.separator)
                        .append(sFileName).toString();
        Logger.debug("FileTreeLocalBackup", " add File sFullPath " + sFullPath);

        String sHashedPath = toLocalPath(sBackupTo, sFullPath);

        // Finder's .DS_Store files are never added to the tree. The check comes after the path is
        // built, so the debug logs still show them.
        if (".DS_Store".equals(sFileName))
            return;

        if (hasLocalInfo) // true only when information is found
        {
            if (backupIsUnderLocal) // backup inside local
            {
                if (sHashedPath.startsWith(backupDirRecorded)) // target
                                                                                // path
                                                                                // is
                                                                                // backup
                                                                                // dir
                {
                    if (zipped && sFullPath.endsWith(".zip"))
                    {
                        sFullPath = sFullPath.substring(0, sFullPath.length()
                                        - ".zip".length());
                    }
                }
            }
            else if (localIsUnderBackup) // local inside backup
            {
                if (zipped && sFullPath.endsWith(".zip"))
                {
                    sFullPath = sFullPath.substring(0, sFullPath.length()
                                    - ".zip".length());
                }
            }

            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
        else
        {
            if (sFullPath.endsWith(".zip"))
            {
                sFullPath = sFullPath.substring(0,
                                sFullPath.length() - ".zip".length());
            }
            else if (sFullPath.endsWith(".nozip"))
            {
                sFullPath = sFullPath.substring(0,
                                sFullPath.length() - ".nozip".length());
            }
            nDir.writeTo(new LocalFileEntry(nFile, sFullPath));
        }
    }

    /**
     * read the LocalCopy.ini file in the given directory, and find out some
     * information such as the backup source directory and whether the files
     * are zipped.
     *
     * @param iBackupSet
     *                backup set which matches the machine name
     * @param nBackupHome
     *                directory containing the LocalCopy.ini
     *
     * @return true if the file is found and read ok, false otherwise.
     */
    private final boolean readLocalCopyInfo(BackupSet iBackupSet, File nBackupHome)
    {
        File nLocalCopyIni = new File(nBackupHome, "LocalCopy.ini");

        if (!nLocalCopyIni.exists())
        {
            return false;
        }

        BufferedReader buffReader = null;
        try
        {
            buffReader = new BufferedReader(new FileReader(nLocalCopyIni));

            String sBackupDir = buffReader.readLine();
            String sZippedInfo = buffReader.readLine();
            buffReader.close();

            // Fewer than two lines means the ini is incomplete; it stays on disk and the caller
            // falls back or treats the tree as having no local info.
            if (sBackupDir == null || sZippedInfo == null)
                return false;

            // A first line without the DIR key marks the ini as unusable, so it is deleted. A bad
            // ZIP line below only returns false and leaves the file in place.
            if (!sBackupDir.startsWith("LOCAL_BACKUP_INFO_DIR="))
            {
                nLocalCopyIni.delete();
                return false;
            }

            if (!sZippedInfo.startsWith("LOCAL_BACKUP_INFO_ZIP="))
            {
                return false;
            }

            // Only the exact values SET_ZIPPED and SET_UNZIPPED are accepted; any other value
            // returns false and leaves zipped as it was.
            sZippedInfo = sZippedInfo.substring("LOCAL_BACKUP_INFO_ZIP="
                            .length());

            if (sZippedInfo.equals("SET_ZIPPED"))
            {
                zipped = true;
            }
            else if (sZippedInfo.equals("SET_UNZIPPED"))
            {
                zipped = false;
            }
            else
            {
                return false;
            }

            sBackupDir = sBackupDir
                            .substring("LOCAL_BACKUP_INFO_DIR=".length());

            String sLocalDir = new File(iBackupSet.getTransferSettings().getDestinationPath(), iBackupSet
                    .getBackupSetId()).getAbsolutePath();

            // These fields keep values from a previous read even if a later read fails early,
            // since they are only assigned once the format checks pass.
            backupDirRecorded = sBackupDir;
            recordedLocalDir = sLocalDir;

            // Both flags are set when the destination equals the recorded backup dir, so either
            // branch in the add*File methods applies. The checks are plain string prefixes:
            // "/a/bc" counts as under "/a/b". When neither path contains the other, false is
            // returned even though the ini was read.
            if (sLocalDir.equals(sBackupDir))
            {
                localIsUnderBackup = true;
                backupIsUnderLocal = true;
                return true;
            }
            else if (sLocalDir.startsWith(sBackupDir))
            {
                localIsUnderBackup = true;
                backupIsUnderLocal = false;
                return true;
            }
            else if (sBackupDir.startsWith(sLocalDir))
            {
                localIsUnderBackup = false;
                backupIsUnderLocal = true;
                return true;
            }
            else
            {
                localIsUnderBackup = false;
                backupIsUnderLocal = false;

                return false;
            }
        }
        catch (IOException io)
        {
            // ignore io exception
            return false;
        }
        catch (IndexOutOfBoundsException iex)
        {
            return false;
        }

    }

    /**
     * read the local copy info from the backup destination, moving its
     * LocalCopy.ini to the tmp dir when the tmp dir already has one;
     * otherwise read it from the config dir.
     *
     * @param iBackupSet
     * @param context
     */
    private final boolean prepareLocalCopy(BackupSet iBackupSet, AppContext context)
    {
        File nTmp = context.getDataDir();

        // The destination copy takes precedence. The config copy is read only when the destination
        // has no valid ini.
        if (readLocalCopyInfo(iBackupSet, new File(iBackupSet.getTransferSettings().getDestinationPath(), iBackupSet
                .getBackupSetId())))
        {
            String sBuff =
                    new StringBuffer().append("LocalCopy").append(File.separator).append("BackupSet")
                            .append(File.separator).append(iBackupSet.getBackupSetId()).toString();

            File nLocalTmp = new File(nTmp, "tmp" + File.separator + sBuff);
            if (!nLocalTmp.exists())
            {
                nLocalTmp.mkdirs();
            }

            File nCurrLocalCopyIni = new File(new File(iBackupSet.getTransferSettings().getDestinationPath(),
                    iBackupSet.getBackupSetId()), "LocalCopy.ini");
            File nLocalTmpIni = new File(nLocalTmp, "LocalCopy.ini");
            // The ini is moved to the tmp dir only when a copy already exists there. With no tmp
            // copy, the destination ini stays where it is.
            if (nLocalTmpIni.exists())
            {
                nLocalTmpIni.delete();
                // renameTo can fail, for example across file systems; in that case the destination
                // ini is kept and true is still returned.
                if (nCurrLocalCopyIni.renameTo(nLocalTmpIni))
                {
                    nCurrLocalCopyIni.delete();
                }
            }
            return true;
        }

        String sBuff =
                new StringBuffer().append("LocalCopy").append(File.separator).append("BackupSet")
                        .append(File.separator)
                        .append(iBackupSet.getBackupSetId()).toString();
        File nConfig = new File(nTmp, "config");
        return readLocalCopyInfo(iBackupSet, new File(nConfig, sBuff));
    }

    private final RecordStore getTree()
    {
        return getParent();
    }

    /**
     * The permissions text of a file of the local copy, as the local scan gives it.
     */
    private final String getDisplayInfo(String path) throws FileNotFoundException
    {
        if (!new File(path).exists())
        {
            throw new FileNotFoundException(path);
        }
        return getSecurityInfo(path);
    }

    static final boolean setCancelled(boolean bCancelled)
    {
        // The flag is static, so cancelling stops scans in every instance. buildLocalTree resets
        // it to false at its start.
        return (cancelled = bCancelled);
    }
}
