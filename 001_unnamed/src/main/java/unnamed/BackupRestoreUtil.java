package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BackupRestoreUtil
{
  private static final ObcRes res = AppContext.getRes();
  private static final int currentLength = "Current".length();
  private static final int timestampLength = "yyyy-MM-dd-HH-mm-ss".length();


  private static final String interruptMessage = res.getMessage("USER_INTERRUPTED");

  private static Comparator entryPathComparator = new EntryNameComparator();
  private static Comparator deltaOrderComparator = new DeltaOrderComparator();
  private static Comparator fullOrderComparator = new FullOrderComparator();
  private static Comparator dirNameComparator = new DirNameComparator();
  private static Comparator resultComparator = new ChunkInfoComparator();
  private static Comparator dirNameDescComparator = new DirNameDescComparator();
  private static Comparator mergedResultComparator = new ChunkInfoComparator();

  /**
   * List backup set names under the given root directory.
   */
  public final static BackupSetList listBackupSets(AppContext ctx, String root)
  {
    BackupSetList sets = new BackupSetList(100, 100);

    ArrayList records = ctx.getAppContext().getBackupRecords();

    ArrayList setNames = new ArrayList();

    File rootDir = new File(root);
    // listFiles returns null if root is not a readable directory; no sets are listed then.
    File[] nodes = rootDir.listFiles();
    if (nodes == null) return sets;

    for (int i = 0; i < nodes.length; ++i)
    {
      if (nodes[i].isDirectory())
      {
        String name = nodes[i].getName();
        boolean isValidSetDir = true;
        try
        {
          // Only directories whose names parse as a long are treated as backup set ids.
          Long.valueOf(name);
        }
        catch (Exception ex)
        {
          isValidSetDir = false;
        }

        if (isValidSetDir)
        {

          setNames.add(name);
        }
      }
    }

    for (int i = 0; i < setNames.size(); ++i)
    {
      String name = (String)setNames.get(i);

      BackupSetRef info = null;
      for (int j = 0; j < records.size(); ++j)
      {
        BackupSet rec = (BackupSet)records.get(j);
        if (name.equals(rec.getBackupSetId()))
        {
          info = new BackupSetRef(
            rec.getName(),
            rootDir.getAbsolutePath(),
            rec.getBackupSetId(),
            rec.getApplicationType());
          break;
        }
      }

      if (info == null)
      {
        try
        {
          // Set info not in the application's backup records is loaded from disk; on any failure a
          // placeholder of type "FILE" with an empty name is used.
          info = DecryptSetFiles.loadSetInfo(rootDir.getParent(), name);
        }
        catch (Exception ex)
        {
          info = new BackupSetRef(
            "",
            rootDir.getAbsolutePath(),
            name,
            "FILE");
        }
      }

      sets.addBackupSet(info);
    }

    return sets;
  }

  public final static BackupSetRef findBackupSet(AppContext ctx, String root, String id)
  {
    Vector sets = listBackupSets(ctx, root);

    for (int i = 0; i < sets.size(); ++i)
    {
      BackupSetRef info = (BackupSetRef)sets.get(i);
      if (info.getBackupSetId().equals(id)) return info;
    }

    // An unknown id still yields a placeholder set rather than null.
    return new BackupSetRef("", root, id, "FILE");
  }

  /**
   * List file backup directories under the given job directory.
   */
  public final static NameList listBackupDirs(RestoreJob job)
  {
    // Listing directories in index directory.
    NameList dirs = new NameList(10, 100);

    File dir = new File(getJobDirectory(job));
    // listFiles returns null if the job directory is missing; no directories are listed then.
    File[] nodes = dir.listFiles();
    if (nodes == null) return dirs;

    for (int i = 0; i < nodes.length; ++i)
    {
      if (!nodes[i].isFile())
      {
        dirs.addName(nodes[i].getName());
      }
    }

    // Sort directory names.
    Collections.sort(dirs, dirNameComparator);

    return dirs;
  }

  /**
   * Build restore node tree for PIT and ALL style restore.
   */
  public final static DownloadSetTreeNode buildRestoreTree(RestoreJob job, EventDispatcher options)
    throws IOException, InterruptedException
  {
    // First root node.
    RecordStore tree = DownloadSetTreeNode.createTree(job.getTreeName(), new MailFolder());
    String rootName = job.getRootName();
    DownloadSetTreeNode rootNode = new DownloadSetTreeNode(tree, "ROOT", rootName);
    rootNode.openTree();

    if (RestoreDecryptTask.isCancelled())
    {
      throw new InterruptedException(interruptMessage);
    }

    // Build the restore tree based on selected names.
    // A non-empty path means PIT style restore.
    String path = job.getPath();
    if (path == null || "".equals(path))
    {
      addAllNodes(
        job,
        job.getIncludedNames(),
        rootNode);
    }
    else
    {
      addPitNodes(
        job,
        "",
        job.getIncludedNames(),
        job.getExcludedNames(),
        rootNode);
    }

    // Finish the tree.
    tree.finish();

    return rootNode;
  }

  /**
   * List index entries under the given path.
   * <p>
   * @param job concrete restore job.
   * @param results a list for storing PitRow records found.
   * @param pathPrefix full path of the parent.
   * @param timestamp timestamp above which backup won't be returned; empty for ALL style restore.
   * @param offset Zero based offset of the first returned entry.
   * @param limit Limit the size of results, -1 for no limit.
   * @param fileCopyOpt Restriction on file copy option.
   */
  public final static int listPitEntries(RestoreJob job,
    List results,
    String pathPrefix,
    String timestamp,
    int offset,
    int limit,
    String fileCopyOpt)
  {
    Vector partial = new Vector(10, 100);

    int totalCount = 0;

    Collection found;
    // PIT style restore.
    if (timestamp != null && !"".equals(timestamp))
    {
      found = collectPitEntries(job, timestamp, pathPrefix, fileCopyOpt);

      totalCount = found.size();
    }
    // ALL style restore.
    else
    {
      found = collectAllEntries(job, pathPrefix);

      totalCount = found.size();
    }

    // Extract requested section.
    int curOffset = 0;
    int curLimit = 0;

    for (Iterator iterator = found.iterator(); iterator.hasNext(); )
    {
      // limit == -1 means no limit; limit 0 returns no rows but still the total count.
      if ((curLimit < limit) || (limit == -1))
      {
        ChunkInfo entry = (ChunkInfo)iterator.next();
        if (curOffset < offset)
        {
          ++curOffset;
          continue;
        }

        String type = entry.getType();
        boolean isCurVer = entry.isCurrentVersion();
        String modes = entry.getSequence();
        // Empty or null sequence is reported as "0".
        if (modes == null || "".equals(modes)) modes = "0";
        String jobName = job.getJobName();
        String version = entry.getVersion();
        String fullpath = entry.getFilePath();
        String size = String.valueOf(entry.getSize());
        String perms = entry.getPermissions();
        String fileLength = String.valueOf(entry.getLength());
        String timestampTmp = entry.getTimestamp();
        String uid = entry.getMailId();
        String sourceName = entry.getMailFrom();
        String serverAddress = entry.getMailTo();
        String deviceId = entry.getMailSubject();
        String ownerId = entry.getMailReceiveDate();
        String versionLabel = entry.getMailSendDate();
        String createTime = entry.getPermissions();
        String modifyTime = entry.getStatus();
        long dataSize = entry.getOriginalLength();
        PitRow row = new PitRow(
          jobName,
          version,
          fullpath,
          size,
          modes,
          perms,
          fileLength,
          type,
          isCurVer,
          timestampTmp,
          uid,
          sourceName,
          serverAddress,
          deviceId,
          ownerId,
          versionLabel,
          createTime,
          modifyTime,
          dataSize);
        results.add(row);
        ++curLimit;
      }
      else
      {
        break;
      }
    }

    return totalCount;
  }

  /**
   * Collect index entries for PIT style restore.
   */
  private final static Collection collectPitEntries(RestoreJob job,
      String timestamp, String pathPrefix, String fileCopyOpt)
  {
    // Result list to be returned.
    Vector found = new Vector(10, 100);

    // Collecting full and delta files.
    ArrayList tmpDeltas = new ArrayList(512);
    ArrayList tmpFulls = new ArrayList(128);

    BackupFileIndex index = new BackupFileIndex(new File(getJobDirectory(job)));
    // Collect base names under second level directories.
    Collection baseNames = listBackupNames(job);
    // Sort directory names.
    Collections.sort((java.util.List)baseNames, dirNameComparator);
    for (Iterator iterator = baseNames.iterator(); iterator.hasNext(); )
    {
      String baseName = (String)iterator.next();

      // Stop at the first backup directory not later than the timestamp.
      if (!"Current".equals(baseName) && baseName.compareTo(timestamp) <= 0)
        break;

      List entries = index.listEntries(baseName, pathPrefix);

      // Iterate through listed entries.
      for (Iterator entItr = entries.iterator(); entItr.hasNext(); )
      {
        ChunkInfo entry = (ChunkInfo)entItr.next();

        // Deleted entry should be ignored.
        if (entry.isDeleted())
          continue;

        // Entry timestamp should be <= stamp parameter.
        String entryTimestamp = entry.getTimestamp();

        // Entries stamped after the requested point in time are never returned, whichever
        // directory holds them.
        if (entryTimestamp.compareTo(timestamp) > 0 )
          continue;

        if (!entryTimestamp.equals(baseName))
        {
          if (entryTimestamp.compareTo(timestamp) > 0)
          {
            continue;
          }
        }

        String baseFile = entry.getBaseFile();
        if (entry.isStandalone())
        {
          tmpDeltas.add(entry);
        }
        else
        {
          if (!("".equals(baseFile)))
          {
            tmpFulls.add(entry);
          }
          else
          {
            tmpFulls.add(entry);
          }
        }
      }
    }

    // Sort collections for removing overlap.
    Collections.sort(tmpDeltas, deltaOrderComparator);

    Collections.sort(tmpFulls, fullOrderComparator);

    // Keep one full per path and one delta per base file.
    HashMap deltas = new HashMap(tmpDeltas.size());
    HashMap fulls = new HashMap(tmpFulls.size());

    // Adding full to found collection.
    for (Iterator itra = tmpFulls.iterator(); itra.hasNext(); )
    {
      ChunkInfo entry = (ChunkInfo)itra.next();
      // fullOrderComparator runs first, so for duplicate paths the entry sorted last wins the map
      // slot.
      fulls.put(entry.getFilePath(), entry);
    }

    // HashMap values have no defined order; the final sort below restores a stable ordering.
    found.addAll(fulls.values());

    // Adding delta to found collection.
    if ("ALL".equals(fileCopyOpt))
    {
      for (Iterator itra = tmpDeltas.iterator(); itra.hasNext(); )
      {
        ChunkInfo entry = (ChunkInfo)itra.next();
        // Deltas are keyed by base file, so only the last-sorted delta per base file survives.
        if (entry.getTimestamp().compareTo(timestamp) > 0 )
          continue;

        deltas.put(entry.getBaseFile(), entry);
      }

      found.addAll(deltas.values());
    }

    // Sort the found entries.
    Collections.sort(found, mergedResultComparator);

    return found;
  }

  /**
   * Collect index entries for ALL style restore.
   */
  private final static Collection collectAllEntries(RestoreJob job, String pathPrefix)
  {
    // Collecting full files.
    BackupFileIndex index = new BackupFileIndex(new File(getJobDirectory(job)));

    // Deduplicating
    HashMap fulls = new HashMap(64);

    // Result list to be returned.
    Vector found = new Vector(10, 100);

    // Collect base names under second level directories.
    Collection baseNames = listBackupNames(job);
    // Sort directory names.
    Collections.sort((java.util.List)baseNames, dirNameDescComparator);
    for (Iterator iterator = baseNames.iterator(); iterator.hasNext(); )
    {
      String baseName = (String)iterator.next();

      List entries = index.listEntries(baseName, pathPrefix);

      // Sort entries.
      Collections.sort(entries, entryPathComparator);

      // Iterate through listed entries.
      for (Iterator entItr = entries.iterator(); entItr.hasNext(); )
      {
        ChunkInfo entry = (ChunkInfo)entItr.next();

        // Deleted entry should be ignored.
        if (entry.isDeleted())
          continue;

        // Skip if we have fetched the same file earlier
        // from a previous baseName.
        if (entry.isStandalone())
        {
          // Standalone entries are always listed.
          found.add(entry);
          continue;
        }
        else
        {
          String baseFile = entry.getBaseFile();
          // An entry with no base file is its own base, keyed by its path.
          if ("".equals(baseFile))
          {
            baseFile = entry.getFilePath();
          }
          Object baseEntry = fulls.get(baseFile);
          if (baseEntry != null)
            continue;

          // Record the base file as seen.
          fulls.put(baseFile, new Object());
        }

        // Add full to the result list.
        found.add(entry);
      }
    }

    // Sort the found entries.
    Collections.sort(found, resultComparator);

    return found;
  }

  /**
   * Add all nodes for ALL restore into the restore node tree.
   */
  private final static void addAllNodes(RestoreJob job,
    List names, DownloadSetTreeNode node)
    throws IOException, InterruptedException
  {
    for (Iterator itr = names.iterator(); itr.hasNext(); )
    {
      if (RestoreDecryptTask.isCancelled())
      {
        throw new InterruptedException(interruptMessage);
      }

      String selStr = (String)itr.next();

      // A selection is a path followed by two timestamps (or a timestamp
      // and "Current") and a type character.
      String typeChar = selStr.substring(selStr.length() - 1);
      String selPath = selStr.substring(0, selStr.length() - 1);
      String timestampTmp;
      String version;
      String baseName;
      if (selPath.endsWith("Current"))
      {
        timestampTmp = "Current";
        // The selection string is path + backup-directory timestamp + entry version + type char;
        // with "Current" as version, the path ends before the final 7 + 19 characters, e.g.
        // "/a/b2024-01-02-03-04-05Current" gives "/a/b".
        version = selPath.substring(0, selPath.length() - (currentLength + timestampLength));
        // The base name is the 19-character backup-directory timestamp between the path and
        // "Current".
        baseName = selPath.substring(version.length(), selPath.length() - currentLength);
      }
      else
      {
        timestampTmp = selPath.substring(selPath.length() - timestampLength);
        // Without "Current" both trailing stamps are 19 characters, so the path is everything
        // before the last 38.
        version = selPath.substring(0, selPath.length() - (timestampLength + timestampLength));
        // Backup-directory timestamp: the first of the two 19-character stamps after the path.
        baseName = selPath.substring(version.length(), selPath.length() - timestampLength);
      }

      // Listing all possible rows.
      String parentPath = FileUtil.getParentPath(version);
      // Entries are listed from the selected path's parent so the selected entry itself appears
      // among the results.
      Collection entries = collectAllEntries(job, parentPath);
      for (Iterator iterator = entries.iterator(); iterator.hasNext(); )
      {
        if (RestoreDecryptTask.isCancelled())
        {
          throw new InterruptedException(interruptMessage);
        }

        ChunkInfo entry = (ChunkInfo)iterator.next();

        // Find matching entries and adding them into restore tree.
        if (!entry.getType().equals(typeChar))
        {
          continue;
        }

        if (!entry.getFilePath().equals(version))
        {
          continue;
        }

        if (!baseName.equals(entry.getTimestamp()))
        {
          continue;
        }

        if (!timestampTmp.equals(entry.getVersion()))
        {
          continue;
        }

        // Now this entry is a match.

        // Add the restore item or message or tree nodes.
        MailFolder item = new MailFolder(
          entry.getFilePath(),
          entry.getSequence(),
          entry.getMailId(),
          entry.getMailFrom(),
          entry.getMailTo(),
          entry.getMailSubject(),
          entry.getMailReceiveDate(),
          entry.getMailSendDate(),
          entry.getPermissions(),
          entry.getStatus(),
          entry.getOriginalLength(),
          entry.getType());

        if ("T".equals(entry.getType()))
        {
          // Register restore item under the current node.
          item.addItem(entry);
          node.addToTree(item);
          DownloadSetTreeNode newNode = new DownloadSetTreeNode(
            node.getParent(),
            entry.getFilePath(),
            entry.getType());

          // Recursion rescans the whole selection list for each matched directory; every selection
          // string must be long enough for the substring arithmetic or
          // StringIndexOutOfBoundsException is thrown.
          addAllNodes(job, names, newNode);
        }
        else
        {
          if (entry.isDelta())
          {
            String baseTimestamp = entry.getFullSetId();
            // Add restore message under the current node.
            item.addMessage(entry);

            // ALL restore.
            addDeltaChain(job, entry, parentPath, item);

            // This branch is always taken, so the IOException below is never thrown from here.
            if (true)
            {
              if (item.getChildCount() != 0)
              {
                node.addToTree(item);
              }
              continue;
            }
            else
            {
              String msg = "[StartRestore.listALL]"
                  + "  Cannot find full backup for delta file."
                  + " [Delta File] Path ='" + entry.getFilePath() + "' Job='" + entry.getVersion() + "'"
                  + " [Full Backup File] Job ='" + entry.getBaseVersion() + "'";

              throw new IOException(msg);
            }
          }
          else
          {
            // Regular full file.
            // Add restore message under the current node.
            item.addMessage(entry);
          }
          // Done checking.
          if (item.getChildCount() != 0)
          {
            node.addToTree(item);
          }
        }
      }
    }
  }

  /**
   * Add all nodes for PIT restore that matches the selection criteria.
   */
  private final static void addPitNodes(RestoreJob job, String parentPath,
    List incls, List excls, DownloadSetTreeNode node)
    throws IOException, InterruptedException
  {
    // PIT listing uses the job path as the timestamp and always includes deltas.
    Collection entries = collectPitEntries(job, job.getPath(), parentPath, "ALL");
    for (Iterator iterator = entries.iterator(); iterator.hasNext(); )
    {
      if (RestoreDecryptTask.isCancelled())
      {
        throw new InterruptedException(interruptMessage);
      }

      DownloadSetTreeNode childNode = node;

      ChunkInfo entry = (ChunkInfo)iterator.next();

      // Check if we want to apply this file in restore.
      boolean isCovering = hasCoveringBase(entry, incls, excls);
      boolean isDependent = hasDependentChildren(entry, incls, excls);

      if (!isCovering && !isDependent)
      {
        // Ignore this file because it's not selected.
        continue;
      }

      // Add the restore item or message or tree nodes.
      String entryName = entry.getFilePath();
      MailFolder item = new MailFolder(
        entry.getFilePath(),
        entry.getSequence(),
        entry.getMailId(),
        entry.getMailFrom(),
        entry.getMailTo(),
        entry.getMailSubject(),
        entry.getMailReceiveDate(),
        entry.getMailSendDate(),
        entry.getPermissions(),
        entry.getStatus(),
        entry.getOriginalLength(),
        entry.getType());

      if (entry.isFolder())
      {
        // Create new child node.
        if (isCovering)
        {
          // Create new node to be recursed onto.
          item.addItem(entry);
          // Register restore item under the current node.
          node.addToTree(item);
          DownloadSetTreeNode newNode = new DownloadSetTreeNode(
            node.getParent(),
            entryName,
            entry.getType());
          childNode = newNode;
        }

        // Recurse into directory adding descendents.
        addPitNodes(job, entryName, incls, excls, childNode);
      }
      else  // File
      {
        // Check if we want to apply this file in restore.
        if (isCovering)
        {
          // Check for delta file.
          if (entry.isDelta())
          {
            // Find a full file with the same path in the ALL listing.
            boolean foundFull = false;

            // A delta is only restorable when a full entry with the same path exists in the ALL
            // listing of the parent path.
            Collection fullNames = collectAllEntries(job, parentPath);

            for (Iterator fullItr = fullNames.iterator(); fullItr.hasNext(); )
            {
              if (RestoreDecryptTask.isCancelled())
              {
                throw new InterruptedException(interruptMessage);
              }

              ChunkInfo fullEntry = (ChunkInfo)fullItr.next();
              if (!fullEntry.getFilePath().equals(entryName)) continue;

              // Now fullEntry has match. Add it to the item.
              item.addMessage(entry);

              foundFull = true;

              // ALL restore
              addDeltaChain(job, entry, parentPath, item);

              break;
            }
            if (!foundFull)
            {
              String msg = "[StartRestore.listPIT]"
                + "  Cannot find full backup for delta file."
                + " [Delta File] Path ='" + entry.getFilePath() + "' Job='" + entry.getVersion() + "'"
                + " [Full Backup File] Job ='" + entry.getBaseVersion() + "'";

              throw new IOException(msg);
            }
          }
          else
          {
            // Regular full file.
            // Add restore message under the current node.
            item.addMessage(entry);
          }

          // Done checking.
          if (item.getChildCount() != 0)
          {
            node.addToTree(item);
          }
        }

        // Done processing a file.
      }
    }
  }

  /**
   * Returns true if the longest selection path covering the entry is an inclusion.
   */
  private final static boolean hasCoveringBase(ChunkInfo entry, List incls, List excls)
  {
    boolean isCovering = false;
    String entryName = entry.getFilePath();
    String longestPrefix = "";

    // Match covering against inclusion roots.
    for (int i = 0; i < incls.size(); ++i)
    {
      String selStr = (String)incls.get(i);
      // Strip the type character and both timestamps from the selection.
      String selPath = selStr.substring(0, selStr.length() - 1);
      String timestampTmp;

      if (selPath.endsWith("Current"))
      {
        timestampTmp = selPath.substring(0, selPath.length() - currentLength);
      }
      else
      {
        timestampTmp = selPath.substring(0, selPath.length() - timestampLength);
      }

      String version = timestampTmp.substring(0, timestampTmp.length() - timestampLength);

      // An empty path means the whole tree was selected, so every entry is covered unless
      // excluded.
      if ("".equals(version))
      {
        // A root.
        isCovering = true;
        continue;
      }

      // Match starting path.
      if (entryName.startsWith(version) && entryName.length() >= version.length())
      {
        // Choose the longest matched path.
        if (longestPrefix.length() < version.length())
        {
          String path = entryName;
          while (path != null)
          {
            if (path.equals(version))
            {
              // Covering base name.
              longestPrefix = version;
              isCovering = true;
              break;
            }
            path = FileUtil.getParentPath(path);
          }
        }
      }
    }

    // Match covering against exclusion roots.
    for (int i = 0; i < excls.size(); ++i)
    {
      String selStr = (String)excls.get(i);
      // Strip the type character and both timestamps from the selection.
      String selPath = selStr.substring(0, selStr.length() - 1);
      String timestampTmp;

      if (selPath.endsWith("Current"))
      {
        timestampTmp = selPath.substring(0, selPath.length() - currentLength);
      }
      else
      {
        timestampTmp = selPath.substring(0, selPath.length() - timestampLength);
      }

      String version = timestampTmp.substring(0, timestampTmp.length() - timestampLength);

      // Match starting path.
      if (entryName.startsWith(version) && entryName.length() >= version.length())
      {
        // Choose the longest matched path.
        if (longestPrefix.length() < version.length())
        {
          String path = entryName;
          while (path != null)
          {
            if (path.equals(version))
            {
              // Covering base name.
              longestPrefix = version;
              isCovering = false;
              break;
            }
            path = FileUtil.getParentPath(path);
          }
        }
      }
    }

    return isCovering;
  }

  /**
   * Returns true if any selection path lies below the given entry.
   */
  private final static boolean hasDependentChildren(ChunkInfo entry, List incls, List excls)
  {
    boolean hasChildren = false;
    String entryName = entry.getFilePath();

    // Match against inclusion roots.
    for (int i = 0; i < incls.size(); ++i)
    {
      String selStr = (String)incls.get(i);
      // Strip the type character and both timestamps from the selection.
      String selPath = selStr.substring(0, selStr.length() - 1);
      String timestampTmp;

      if (selPath.endsWith("Current"))
      {
        timestampTmp = selPath.substring(0, selPath.length() - currentLength);
      }
      else
      {
        timestampTmp = selPath.substring(0, selPath.length() - timestampLength);
      }

      String version = timestampTmp.substring(0, timestampTmp.length() - timestampLength);

      // Match starting path.
      if (version.startsWith(entryName) && version.length() > entryName.length())
      {
        String path = version;
        while (path != null)
        {
          if (path.equals(entryName))
          {
            hasChildren = true;
            return hasChildren;
          }
          path = FileUtil.getParentPath(path);
        }
      }
    }

    // Match against exclusion roots.
    for (int i = 0; i < excls.size(); ++i)
    {
      String selStr = (String)excls.get(i);
      // Strip the type character and both timestamps from the selection.
      String selPath = selStr.substring(0, selStr.length() - 1);
      String timestampTmp;

      if (selPath.endsWith("Current"))
      {
        timestampTmp = selPath.substring(0, selPath.length() - currentLength);
      }
      else
      {
        timestampTmp = selPath.substring(0, selPath.length() - timestampLength);
      }

      String version = timestampTmp.substring(0, timestampTmp.length() - timestampLength);

      // Match starting path.
      if (version.startsWith(entryName) && version.length() > entryName.length())
      {
        String path = version;
        while (path != null)
        {
          if (path.equals(entryName))
          {
            hasChildren = true;
            return hasChildren;
          }
          path = FileUtil.getParentPath(path);
        }
      }
    }

    return hasChildren;
  }

  private final static Collection listBackupNames(RestoreJob job)
  {
    Collection nameSet = new Vector(100, 100);
    NameList dirs = listBackupDirs(job);
    for (int i = 0; i < dirs.size(); ++i)
    {
      nameSet.add(dirs.getEntry(i).getName());
    }
    return nameSet;
  }

  private final static String getBackupRoot(RestoreJob job)
  {
    return job.getRootDirectory();
  }

  private final static String getJobDirectory(RestoreJob job)
  {
    // The job directory is root + separator + job name; all index lookups are relative to it.
    return getBackupRoot(job) + File.separator + job.getJobName();
  }

  private final static void addDeltaChain(RestoreJob job, ChunkInfo entry, String pathPrefix, MailFolder item)
  {
    String baseVer = entry.getBaseVersion();
    // Lists entries at or before the delta's base version; recursion continues until an entry
    // reports isBase(), so a chain without a base recurses through every matching entry.
    Collection names = collectPitEntries(job, baseVer, pathPrefix, "ALL");

    for (Iterator iterator = names.iterator(); iterator.hasNext(); )
    {
      ChunkInfo fullEntry = (ChunkInfo)iterator.next();

      // Only compare files with the same path name.
      if (!fullEntry.getFilePath().equals(entry.getFilePath()))
      {
        continue;
      }

      // Add file as restore message.
      item.addMessage(fullEntry);

      // Terminate delta chain and exit method.
      if (fullEntry.isBase())
      {
        return;
      }

      // Add deeper in delta hierarchy.
      addDeltaChain(job, fullEntry, pathPrefix, item);
    }

    return;
  }
}
