package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
A configuration describing a list of paths to be included in a backup
set.  This class keeps the included and excluded path lists and
toggles the selection of paths in a restore set.
*/
public class PathSet
{
    protected AppContext config;       //System configuration and state info.
    protected ArrayList includedPaths; //>String; Paths to be included in
                                       //the backup.
    protected ArrayList excludedPaths; //>String; Paths to be excluded from
                                       //the backup.
    protected ArrayList entries;       //>BackupFilter; Filter entries defined
                                       //for this backup set.
    protected boolean   enabled = true; //boolean; Flag indicating whether
                                       //this set is enabled. True, default
    protected BackupSetInfo currentItem = null;
    /**
     * basePath starts as null, and every check compares it with "" by equals, so a null basePath
     * takes the normalizing branch and only an explicit empty string disables it.
     */
    protected String    basePath;      //String; When not empty, paths are
                                       //normalized before they are compared.
    protected BackupSetRef backupInfo;

    protected String timestamp;
    protected String restoreSetName = "RestoreSet";
    protected final static int CURRENT_SUFFIX_LENGTH = "Current".length();
    protected final static int TIMESTAMP_LENGTH =
      "yyyy-MM-dd-HH-mm-ss".length();

    /**
    Constructor.

    @param configuration    unnamed.AppContext; The system configuration.
    @param info    unnamed.BackupSetRef; The reference object containing the
                                      properties of the backup set.
    */
    public PathSet(AppContext configuration, BackupSetRef info)
    {
      config = configuration;
      // The creation time in milliseconds names the storage directory, so two sets created in the
      // same millisecond share a directory.
      timestamp = Long.toString(System.currentTimeMillis());
      includedPaths = new ArrayList();
      excludedPaths = new ArrayList();
      entries = new ArrayList();    //BackupFilter
      backupInfo = info;
    }

    /**
    Returns the list of paths included in the backup set (List of String).
    */
    public final ArrayList getIncludedPaths()
    {
        return includedPaths;
    }

    /**
    Returns the list of paths excluded from the backup set (List of
    String).
    */
    public final ArrayList getExcludedPaths()
    {
      return excludedPaths;
    }

    /**
    A unnamed.PathSet is equal to a unnamed.BackupSet if the name of its
    backup set equals the name of that set.
    @param obj      Object;   The object to compare with.
    @returns        boolean;  True if the objects have the same name.
    */
    public final boolean equals(Object obj)
    {
      // Only a BackupSet can compare equal; another PathSet never does, and hashCode is not
      // overridden to match this equals.
      if (!(obj instanceof BackupSet)) return false;

      BackupSet ibn = (BackupSet)obj;
      //Return true if the objects have the same name.
      return (this.backupInfo.getName().equals(ibn.getName()));
    }

    /**
    Returns an ArrayList of Strings listing actual (or derived) paths
    of files to add to the backup list.  Nested paths are removed with
    unnamed.PathSet.removeNested().
    @return List<String>; List of paths included in the backup set.
    */
    public final ArrayList collectPaths()
    {
      ArrayList paths = new ArrayList(128);

      // Included entries that no longer exist on disk are silently dropped, and a file is replaced
      // by its parent directory so the result lists directories only.
      for (int i = 0; i < includedPaths.size(); i++)
      {
        String thisPath = (String)includedPaths.get(i);
        File thisDir = new File(thisPath);
        if (FileUtil.exists(thisDir))
        {
          if (FileUtil.isFile(thisDir))
          {
            thisPath = thisDir.getParent();
          }
          // A canonicalization failure keeps the uncanonicalized path and prints only the message.
          if (AppConfig.ignoreCase)
          {
            try
            {
              thisPath = new File(thisPath).getCanonicalPath();
            }
            catch (IOException ioe)
            {
              System.out.println(ioe.getMessage());
            }
          }
          paths.add(thisPath);
        }
      }

      for (int i = 0; i < entries.size(); i++)
      {
        BackupFilter filter = (BackupFilter)entries.get(i);
        String thisPath = filter.getPath();

        //Chop off the trailing separator.
        File thisDir = new File(thisPath);
        // The trailing separator is cut only when the path has a parent, so a root such as "/"
        // keeps its separator.
        if (thisDir.getParentFile() != null && thisPath.endsWith(File.separator))
        {
          thisPath = thisPath.substring(0, thisPath.length()-1);
        }
        //Skip roots and the entries directly below a root.
        if ((thisPath.startsWith("\\\\") ||
              thisPath.startsWith("/")) &&
             (("\\\\".equals(thisPath)) ||
             ("/".equals(thisPath)) ||
             (new File(thisPath).getParent().equals("\\\\")) ||
             (new File(thisPath).getParent().equals("/"))))
        {
          continue;
        }

        thisDir = new File(thisPath);
        if (AppConfig.ignoreCase)
        {
          try
          {
            thisPath = thisDir.getCanonicalPath();
          }
          catch (Exception e)
          {
            thisPath = thisDir.getAbsolutePath();
          }
        }
        paths.add(thisPath);
      }

      // Duplicates and descendants from both loops are collapsed together, so the result may be
      // shorter than the two lists combined.
      removeNested(paths);
      return paths;
    }

    /**
    Removes the paths that are in subdirectories of any of the paths
    listed.
    @param paths >String; the directory listing to check.
    */
    public final void removeNested(List paths)
    {
      for (int i = 0; i < paths.size(); i++)
      {
        for (int k = i+1; k < paths.size(); k++)
        {
          String path = (String)paths.get(i);
          String nxtPath = (String)paths.get(k);
          File nextpath = new File(nxtPath);
          File pathi = new File(path);
          // Equal paths are reduced to one by removing the earlier copy, so the later one
          // survives.
          if (pathi.equals(nextpath))
          {
            paths.remove(i);
            removeNested(paths);
            return;
          }
          if (isPathPrefix(path, nxtPath))
          {
            // Two entries that share a parent directory are treated as siblings and both kept even
            // when one string is a prefix of the other; any entry at a root is always compared.
            if ((nextpath.getParentFile() == null) ||
                (pathi.getParentFile() == null) ||
                !pathi.getParentFile().equals(nextpath.getParentFile()))
            {
              //Remove the ith instance; it is nested in the second one.
              paths.remove(i);
              removeNested(paths);
              return;
            }
          }
          else if (isPathPrefix(nxtPath, path))
          {
            if ((nextpath.getParentFile() == null) ||
                (pathi.getParentFile() == null) ||
                !pathi.getParentFile().equals(nextpath.getParentFile()))
            {
              paths.remove(k);
              removeNested(paths);
              return;
            }
          }
        }
      }
    }

    /**
    Finds whether an included or excluded path lies below the given path.
    @return boolean; True if an included or excluded path is a descendant
                     of the path.
    @param path    String;  Path to check.
    */
    public final boolean hasDescendantIn(String path)
    {
      String altBack = "";
      if ("".equals(basePath))
        altBack = path;
      else
        altBack = normalizePath(path);
      File theFile = new File(altBack);

      for (int i = 0; i < this.includedPaths.size(); i++)
      {
        String path0 = "";
        if ("".equals(basePath))
          path0 = (String)includedPaths.get(i);
        else
          path0 = normalizePath((String)includedPaths.get(i));
        // The string prefix test filters cheaply; the parent walk below confirms a real directory
        // ancestry, so "/ab" is not taken as below "/a".
        if (isPathPrefix(path0, altBack) &&
            path0.length() > altBack.length()) //small speedup.
        {
          File pathi0 = new File(path0);
          while (pathi0 != null)
          {
            if (pathi0.equals(theFile))
            {
              return true;
            }
            pathi0 = pathi0.getParentFile();
          }
        }
      }
      for (int i = 0; i < this.excludedPaths.size(); i++)
      {
        String path0 = "";
        if ("".equals(basePath))
          path0 = (String)excludedPaths.get(i);
        else
          path0 = normalizePath((String)excludedPaths.get(i));
        if (isPathPrefix(path0, altBack) &&
            path0.length() > altBack.length()) //small speedup.
        {
          File pathi0 = new File(path0);
          while (pathi0 != null)
          {
            if (pathi0.equals(theFile))
            {
              return true;
            }
            pathi0 = pathi0.getParentFile();
          }
        }
      }
      return false;
    }

    /**
    Return true if the file is included.  Filter entries decide first;
    otherwise the closest matching ancestor in the included or excluded
    list decides.
    @param  path  String; The file to check.
    @return boolean; True if this PathSet would specify this file
                     for backup.
    */
    public final boolean isIncluded(String path)
    {
      String altBack = "";
      if ("".equals(basePath))
        altBack = path;
      else
        altBack = normalizePath(path);

      File thisPath = new File(altBack);
      int entryState = BackupFilter.resolveFilter(entries, thisPath);
      if (entryState == 0)
      {
        return true;
      }
      else if (entryState == 1)
      {
        return false;
      }

      // matchPath tracks the longest ancestor found so far; an excluded entry must be strictly
      // longer to override it, so on a tie between include and exclude the include wins.
      String matchPath = "";
      boolean included = false;
      for (int i = 0; i < this.includedPaths.size(); i++)
      {
        String path0 = "";
        if ("".equals(basePath))
          path0 = (String)includedPaths.get(i);
        else
          path0 = normalizePath((String)includedPaths.get(i));
        if (isPathPrefix(altBack, path0) &&
            (altBack.length() >= path0.length()) &&
            (matchPath.length() < path0.length()))
        {
          File pathi0 = new File(path0);
          File pathi = thisPath;
          while (pathi != null)
          {
            if (pathi.equals(pathi0))
            {
              matchPath = path0;
              included = true;
              break;
            }
            pathi = pathi.getParentFile();
          }
        }
      }
      // Exclusions are scanned after inclusions, so a deeper exclusion beats a shallower
      // inclusion; for include "/a" and exclude "/a/b", "/a/b/c" is not included.
      for (int i = 0; i < this.excludedPaths.size(); i++)
      {
        String path0 = "";
        if ("".equals(basePath))
          path0 = (String)excludedPaths.get(i);
        else
          path0 = normalizePath((String)excludedPaths.get(i));
        if (isPathPrefix(altBack, path0) &&
            (altBack.length() >= path0.length()) &&
            (matchPath.length() < path0.length()))
        {
          File pathi0 = new File(path0);
          File pathi = thisPath;
          while (pathi != null)
          {
            if (pathi.equals(pathi0))
            {
              matchPath = path0;
              included = false;
              break;
            }
            pathi = pathi.getParentFile();
          }
        }
      }

      return included;
    }

    /**
    Applies a selection of the path given by calling
    unnamed.PathSet.toggle() as often as its current state requires.
    @param path    String; The path given in the selection.
    */
    public final void syncSelection(String path)
      throws IOException, RestoreListException, DataFormatException
    {
      boolean inc = isIncluded(path);
      boolean chk = hasDescendantIn(path);

      if (!chk && inc)
      {
        ; //already selected
      }
      else if (!chk && !inc)
      {
        toggle(path);
      }
      else if (chk && !inc)
      {
        toggle(path);
        toggle(path);
      }
      else if (chk && inc)
      {
        toggle(path);
        toggle(path);
        toggle(path);
      }
    }

    /**
    Applies a deselection of the path given by calling
    unnamed.PathSet.toggle() as often as its current state requires.
    @param path    String; The path given in the selection.
    */
    public final void syncAncestors(String path)
      throws IOException, RestoreListException, DataFormatException
    {
      boolean inc = isIncluded(path);
      boolean chk = hasDescendantIn(path);

      if (!chk && !inc)
      {
        ; //nothing to do
      }
      else if (!chk && inc)
      {
        toggle(path);
      }
      else if (chk && !inc)
      {
        toggle(path);
      }
      else if (chk && inc)
      {
        toggle(path);
        inc = isIncluded(path);
        chk = hasDescendantIn(path);
        if (chk&& !inc)
        {
          toggle(path);
        }
      }
    }

    /**
    Toggles the inclusion/exclusion listing of the path given.

    @param  path    String; The path to toggle.
    */
    public final void toggle(String path)
      throws IOException, RestoreListException, DataFormatException
    {
      // With basePath null this takes the normalizing branch, as elsewhere.
      if ("".equals(basePath))
      {
        toggleDirect(path);
      }
      else
      {
        toggleRelative(path);
      }
    }

    /**
    Toggling for paths when no basePath is set for this set.
    @param path    String;  The selected path.
    */
    private final void toggleDirect(String path)
      throws IOException, RestoreListException, DataFormatException
    {
      // A path whose normalized form already matches a differently written included entry is
      // ignored.
      if (!isNewPath(path)) return;

      //Temporary reference object.
      File fpath = new File(path);
      String lcpath;
      if (AppContext.lowerCasePaths)
      {
        lcpath = path.toLowerCase();
      }
      else lcpath = path;
      boolean inc = isIncluded(path);
      boolean chk = hasDescendantIn(path);

      if (!chk && !inc)
      {
        //Drop an existing exclusion, else include the path.
        for (int i = 0; i < excludedPaths.size(); i++)
        {
          String nxtPath = (String)excludedPaths.get(i);
          if (AppContext.lowerCasePaths)
          {
            nxtPath = nxtPath.toLowerCase();
          }
          if (lcpath.equals(nxtPath))
          {
            excludedPaths.remove(i);
            return;
          }
        }
        // The path is appended without deduplication; repeated calls in this state can add it more
        // than once.
        includedPaths.add(path);
      }
      else if (!chk && inc)
      {
        //Remove the entry, or exclude the path if it is included
        //through an ancestor.
        int entry_i = includedPaths.indexOf(path);
        if (entry_i != -1)
        {
          includedPaths.remove(entry_i);
        }
        else
        {
          excludedPaths.add(path);
        }
      }
      else if (chk && !inc)
      {
        //Remove its descendants from the include list.
        for (int i = 0; i < includedPaths.size(); i++)
        {
          String pathi = (String)includedPaths.get(i);
          // lcpath is lowercased only when lowerCasePaths is set, while list entries are not, so
          // the prefix test relies on isPathPrefix's own case handling.
          if (isPathPrefix(pathi, lcpath) &&
              (pathi.length() >= lcpath.length()))
          {
            //Leave sibling entries alone.
            File fpathi = new File(pathi);
            if ((fpathi.equals(fpath) ||
                (fpath.getParentFile() == null) ||
                (fpathi.getParentFile() == null) ||
                !fpath.getParentFile().equals(fpathi.getParentFile())))
            {
              includedPaths.remove(i);
              // The index steps back after a removal so the element shifted into slot i is not
              // skipped.
              i--;
            }
          }
        }
        //Remove its descendants from the exclude list.
        for (int i = 0; i < excludedPaths.size(); i++)
        {
          String pathi = (String)excludedPaths.get(i);
          if (isPathPrefix(pathi, lcpath) &&
              (pathi.length() >= lcpath.length()))
          {
            //Leave sibling entries alone.
            File fpathi = new File(pathi);
            if ((fpathi.equals(fpath) ||
                (fpath.getParentFile() == null) ||
                (fpathi.getParentFile() == null) ||
                !fpath.getParentFile().equals(fpathi.getParentFile())))
            {
              excludedPaths.remove(i);
              i--;
            }
          }
        }
        //Exclude the path if it is still included.
        if (isIncluded(path))
        {
          excludedPaths.add(path);
        }
      }
      else if (chk && inc)
      {
        //Create a list of entries for and below the target path.
        List entries = new Vector(10, 100);
        collectEntries(entries,
                       path,
                       0,
                       -1, "ALL");
        for (Iterator iter = entries.iterator(); iter.hasNext(); )
        {
          DeltaRecord uQueryHit = (DeltaRecord)iter.next();

          String base = uQueryHit.getBase();
          String dir = uQueryHit.getDir();
          String timestamp = uQueryHit.getTimestamp();
          String subPath = uQueryHit.getSubPath();

          // The key is base, subPath and dir concatenated with the timestamp, and it must match
          // the string form stored in the exclude list exactly.
          String folderHit = base + subPath + dir;
          folderHit += timestamp;

          int iExclded1 = excludedPaths.indexOf(folderHit);
          if (iExclded1 != -1) //exists in the exclude list
          {
            excludedPaths.remove(iExclded1);
          }
          else //implicitly included
          {
            includedPaths.add(folderHit);
          }
        }
        //Remove the path itself if it is the covering entry, else exclude it.
        String pp = findCoveringEntry(path);
        if (pp.length() == path.length())
        {
          includedPaths.remove(path);
        }
        else
        {
          excludedPaths.add(path);
        }
      }
    }

    /**
    Toggling for paths when a basePath is set for this set; paths are
    normalized before they are compared.
    @param path    String;  The selected path.
    */
    private final void toggleRelative(String path)
      throws IOException, RestoreListException, DataFormatException
    {
      // Null or empty paths are ignored here, whereas toggleDirect relies on isNewPath for that
      // check.
      if ( (path == null) || "".equals(path) ) return;

      //Temporary reference object.
      String alBasePath = normalizePath(path);
      File fpath = new File(alBasePath);
      String lcpath;
      if (AppContext.lowerCasePaths)
      {
        lcpath = alBasePath.toLowerCase();
      }
      else lcpath = alBasePath;
      boolean inc = isIncluded(path);
      boolean chk = hasDescendantIn(path);

      if (!chk && !inc)
      {
        //Drop an existing exclusion, else include the path.
        for (int i = 0; i < excludedPaths.size(); i++)
        {
          String nxtPath = normalizePath((String)excludedPaths.get(i));
          if (AppContext.lowerCasePaths)
          {
            nxtPath = nxtPath.toLowerCase();
          }
          if (lcpath.equals(nxtPath))
          {
            excludedPaths.remove(i);
            return;
          }
        }
        includedPaths.add(path);
      }
      else if (!chk && inc)
      {
        //Remove the entry, or exclude the path if it is included
        //through an ancestor.
        int entry_i = includedPaths.indexOf(path);
        if (entry_i != -1)
        {
          includedPaths.remove(entry_i);
        }
        else
        {
          excludedPaths.add(path);
        }
      }
      else if (chk && !inc)
      {
        //Remove its descendants from the include list.
        for (int i = 0; i < includedPaths.size(); i++)
        {
          String pathi = normalizePath((String)includedPaths.get(i));
          if (isPathPrefix(pathi, lcpath) &&
              (pathi.length() >= lcpath.length()))
          {
            //Leave sibling entries alone.
            File fpathi = new File(pathi);
            if ((fpathi.equals(fpath) ||
                (fpath.getParentFile() == null) ||
                (fpathi.getParentFile() == null) ||
                !fpath.getParentFile().equals(fpathi.getParentFile())))
            {
              includedPaths.remove(i);
              i--;
            }
          }
        }
        //Remove its descendants from the exclude list.
        for (int i = 0; i < excludedPaths.size(); i++)
        {
          String pathi = normalizePath((String)excludedPaths.get(i));
          if (isPathPrefix(pathi, lcpath) &&
              (pathi.length() >= lcpath.length()))
          {
            //Leave sibling entries alone.
            File fpathi = new File(pathi);
            if ((fpathi.equals(fpath) ||
                (fpath.getParentFile() == null) ||
                (fpathi.getParentFile() == null) ||
                !fpath.getParentFile().equals(fpathi.getParentFile())))
            {
              excludedPaths.remove(i);
              i--;
            }
          }
        }
        //Exclude the path if it is still included.
        if (isIncluded(path))
        {
          excludedPaths.add(path);
        }
      }
      else if (chk && inc)
      {
        //Create a list of entries for and below the target path.
        List entries = new Vector(10, 100);
        collectEntries(entries,
                       alBasePath,
                       0,
                       -1, "ALL");
        for (Iterator iter = entries.iterator(); iter.hasNext(); )
        {
          DeltaRecord uQueryHit = (DeltaRecord)iter.next();
          String base = uQueryHit.getBase();
          String dir = uQueryHit.getDir();
          String subPath = uQueryHit.getSubPath();
          String timestamp = uQueryHit.getTimestamp();

          String folderHit = base + subPath + dir;
          folderHit += timestamp;

          int iExclded1 = excludedPaths.indexOf(folderHit);
          if (iExclded1 != -1) //exists in the exclude list
          {
            excludedPaths.remove(iExclded1);
          }
          else //implicitly included
          {
            includedPaths.add(folderHit);
          }
        }
        //Remove the path itself if it is the covering entry, else exclude it.
        String pp = findIncludedAncestor(path);
        // Lengths are compared with the normalized selection, since findIncludedAncestor returns a
        // normalized entry.
        if (pp.length() == alBasePath.length())
        {
          // remove takes the raw path, so it only succeeds when the entry was stored in exactly
          // that spelling.
          includedPaths.remove(path);
        }
        else
        {
          excludedPaths.add(path);
        }
      }
    }

    /**
    Returns the path with its last character and any trailing
    "Current" or timestamp suffixes removed, trimmed of whitespace.
    @param path    String; The path to normalize.
    @return  String; The normalized path.
    */
    private final String normalizePath(String path)
    {
      Logger.log("RestoreSet",
                                "Trim",
                                "InputPath: " + path);
      // The suffix is stripped twice so both a timestamp and a "Current" ending come off; for
      // "/x/Current2024-01-01-00-00-00/" the separator, then the timestamp, then "Current" are
      // removed.
      return stripTimestampSuffix(stripTimestampSuffix(
        removeTrailingSeparator(path))).trim();
    }

    /**
    This method removes the last character of the path, which is
    expected to be the trailing separator.
    @param path      String;  Input path to normalize.
    @return  String;          The input parameter with the final
      character removed.
    */
    private final String removeTrailingSeparator(String path)
    {
      // The last character is always dropped whether or not it is a separator, so a path without
      // one loses its final letter.
      if (path == null)
      {
        return null;
      }
      // The trimmed result is discarded, so length and the cut use the untrimmed string.
      path.trim();
      if (path.length() < 1)
      {
        return path;
      }
      String temp = path.substring(0, path.length() - 1);
      return temp;
    }

    /**
    This method removes a trailing "Current" or timestamp
    (yyyy-MM-dd-HH-mm-ss) from a path.  Returns the
    incoming parameter if the string doesn't terminate with
    either.
    @param path String; Any path.
    @return    String; Path with the suffix removed.
    */
    private final String stripTimestampSuffix(String path)
    {
      if (path == null)
      {
        return null;
      }
      path.trim();
      if (path.endsWith("Current"))
      {
        int newmax = path.length() - CURRENT_SUFFIX_LENGTH;
        return path.substring(0, newmax);
      }
      // TIMESTAMP_LENGTH is 19; a path of 19 characters or fewer cannot carry a timestamp and is
      // returned unchanged.
      int pos = path.length() - TIMESTAMP_LENGTH;
      if (pos <= 0)
      {
        return path;
      }
      // The tail is removed only if it parses as a date in the same 19-character format.
      String dateStr = path.substring(pos);
      if (DateUtil.parse(dateStr, "yyyy-MM-dd-HH-mm-ss") == null)
      {
        return path;
      }
      return path.substring(0, pos);
    }

    /**
    Returns the longest normalized ancestor entry from the includedPaths
    list, or an empty string if the path is not included.
    @param path    String;  The selected path.
    @return    String; The ancestor path.
    */
    private final String findIncludedAncestor(String path)
    {
      String alBasePath = normalizePath(path);
      File fpath = new File(alBasePath);

      // Returns "" for paths not included so callers can compare lengths without a null check.
      if (!isIncluded(path)) return "";

      String candidate = "";
      for (int i = 0; i < includedPaths.size(); i++)
      {
        String pathi = normalizePath((String)includedPaths.get(i));
        if (isPathPrefix(alBasePath, pathi) &&
            (alBasePath.length() >= pathi.length()) &&
            (candidate.length() < pathi.length()))
        {
          File fpathi = new File(pathi);
          // Siblings that share a parent are skipped; only the path itself or a true ancestor can
          // become the candidate.
          if (fpath.equals(fpathi) ||
              (fpath.getParentFile() == null) ||
              (fpathi.getParentFile() == null) ||
              !fpath.getParentFile().equals(fpathi.getParentFile()))
          {
            candidate = pathi;
          }
        }
      }
      return candidate;
    }

    /**
    Returns the longest ancestor entry from the includedPaths list,
    or an empty string if the path is not included.
    @param path    String;  The selected path.
    @return    String; The ancestor path.
    */
    private final String findCoveringEntry(String path)
    {
      File fpath = new File(path);

      if (!isIncluded(path)) return "";

      String candidate = "";
      for (int i = 0; i < includedPaths.size(); i++)
      {
        String pathi = (String)includedPaths.get(i);
        if (isPathPrefix(path, pathi) &&
            (path.length() >= pathi.length()) &&
            (candidate.length() < pathi.length()))
        {
          File fpathi = new File(pathi);
          if (fpath.equals(fpathi) ||
              (fpath.getParentFile() == null) ||
              (fpathi.getParentFile() == null) ||
              !fpath.getParentFile().equals(fpathi.getParentFile()))
          {
            candidate = pathi;
          }
        }
      }
      return candidate;
    }

    /**
    Returns the name of the backup set.
    */
    public final String toString()
    {
      return backupInfo.getName();
    }

    /**
    Finds whether one path starts with another and lies at or below it.
    ASCII letters are compared without case when case-insensitive
    comparison is enabled.
    @param bpath    String; A directory path to search for.
    @param parent   String; A directory that may contain bpath.
    @return         boolean; True if parent is bpath or one of its ancestors.
    */
    private final boolean isPathPrefix(String bpath, String parent)
    {
      if ( (bpath == null) || (parent == null) ) return false;
      // A parent longer than the path cannot contain it, which also keeps the loop within both
      // arrays.
      if (parent.length() > bpath.length()) return false;

      char[] cbpath = bpath.toCharArray();
      char[] cParent = parent.toCharArray();
      int bpathLen = bpath.length();
      int parentLen = parent.length();
      for (int m = 0; (m < bpathLen) && (m < parentLen); m++)
      {
        char n = cbpath[m];
        char o = cParent[m];
        // Case is folded only for ASCII letters, by the fixed distance of 32 between upper and
        // lower case; other characters must match exactly.
        if ((n != o) &&
            (!AppConfig.ignoreCase || //Case insens. check
              !((n+32 == o) &&
                ('A' <= n) && (n <= 'Z') &&
                ('a' <= o) && (o <= 'z') ) ) &&
            (!AppConfig.ignoreCase || //Case insens. check
              !((o+32 == n) &&
                ('A' <= o) && (o <= 'Z') &&
                ('a' <= n) && (n <= 'z') ) ) )
        {
          return false;
        }
      }
      // The character check alone would accept "/ab" for "/a"; the ancestor walk requires a real
      // directory boundary.
      if (!isAncestorPath(bpath, parent)) return false;
      return true;
    }

    /**
    Return true if the parent string is the same as the path given,
    or if it is an ancestor of the path.
    @param path     String; A full directory path
    @param parent   String; A directory that may be a parent of 'path'
    @return  boolean;  True if parent is a parent of path.
    */
    public final boolean isAncestorPath(String path, String parent)
    {
      // A null path throws here; isPathPrefix filters nulls before calling.
      if (path.equals(parent)) return true;
      File ourFile = new File(path).getParentFile();
      File parentFile = new File(parent);
      while (ourFile != null)
      {
        if (ourFile.equals(parentFile)) return true;
        ourFile = ourFile.getParentFile();
      }
      return false;
    }

    /**
    Collects the entries for and below the given path.
    @param entries List<DeltaRecord>; Receives the entries found.
    @param path    String;            The path of the entry to list.
    @param baseLevel   int;           The level to start from.
    @param lvl         int;           The history level (-1 for none).
    @param type        String;        The type of entries to return.
    @return  int; The result of the listing.
    */
    protected final int collectEntries(
                            List entries,
                            String path,
                            int    baseLevel,
                            int    lvl,
                            String type)
      throws IOException, RestoreListException, DataFormatException
    {
      //Constructed for its side effects only.
      new BackupRestoreCmd(config, this);

      return BackupRestoreCmd.listBackupFiles(config,
                                 entries,
                                 path,
                                 backupInfo.getId(),
                                 basePath,
                                 baseLevel,
                                 lvl,
                                 type);
    }

    /**
    Finds whether this path is a new entry.  Returns true if the path
    itself is in the includedPaths list, false if only its normalized
    form matches an entry.

    @param path    String; Path to check.
    @return       boolean; True if the path is not already covered by
       a differently written entry.
    */
    public final boolean isNewPath(String path)
    {
      if ((path == null) ||
          "".equals(path))
      {
        return false;
      }
      String testPath = normalizePath(path);
      // The File built from testPath is discarded.
      new File(testPath);
      for (int i = 0; i < this.includedPaths.size(); i++)
      {
        String pathi = (String)includedPaths.get(i);
        // An exact match in the list counts as new, so toggling a path already listed under the
        // same spelling proceeds.
        if (pathi.equals(path))
        {
          return true;
        }
        else if (normalizePath(pathi).equals(testPath))
        {
          return false;
        }
      }
      return true;
    }

    /**
    @returns      File; The storage directory for the restore set.
    */
    public final File getStorageDir()
    {
      File rootdir = config.getRootDir();
      File ipcDir = new File(rootdir, "ipc");
      File setDir = new File(ipcDir, restoreSetName);
      return new File(setDir, timestamp);
    }

    /**
    @returns      String; The id of the backup set.
    */
    public final String getId()
    {
      return backupInfo.getId();
    }

    /**
    @param string String; The base path.
    */
    public final void setBasePath(String string)
    {
      basePath = string;
    }

    /**
    @returns      String; The base path.
    */
    public final String getBasePath()
    {
      return basePath;
    }

    /**
    @returns      String; The name of the backup set.
    */
    public final String getSetName()
    {
      return backupInfo.getSetName();
    }

    /**
    @returns      boolean; True if this set is enabled.
    */
    public final boolean isEnabled()
    {
      return enabled;
    }

    /**
    @param b boolean; True to enable this set.
    */
    public final void setEnabled(boolean b)
    {
      enabled = b;
    }

    /**
    @returns      unnamed.BackupSetRef; The properties of the backup set.
    */
    public final BackupSetRef getBackupInfo()
    {
      return backupInfo;
    }
}
