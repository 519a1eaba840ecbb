/*
 * Tree node for the Lotus file browser, wrapping either a LotusFile or a File as its user object.
 * Children are built lazily in loadChildren from two sources: the backup manager's listing of a
 * LotusFile directory through listObjects, and extra paths the explorer reports, turned into File
 * objects. The merged list is sorted, folders are added ahead of files, and past 1000 entries only
 * one page is shown, followed by a next-page node. getSelectionPath and isFiltered give the
 * explorer the node's path for selection and filtering, and addFileNode picks each child's icon
 * and label.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.obm.ui.UIRes;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;

class LotusFileNode extends FileNode
{
   private final LotusTree explorer;
   
   public LotusFileNode(LotusTree explorer, Object userObject, Icon fileIcon, String fileName, boolean isDir)
   {
      super(explorer, userObject, fileIcon, fileName, isDir);
      this.explorer = explorer;
   }
   
   public LotusFileNode(LotusTree explorer, Object userObject, Icon fileIcon, String fileName, boolean isDisabledForDif, boolean isPermanent, boolean readOnly)
   {
      super(explorer, userObject, fileIcon, fileName, isDisabledForDif, isPermanent, readOnly, false);
      this.explorer = explorer;
   }
   
   /**
    * Joins the explorer's dbType with the file's relative path through File, so the separator is
    * the platform's; any other user object yields an empty string.
    */
   public final String getSelectionPath()
   {
      if (userObject != null && userObject instanceof LotusFile)
      {
         String relativePath = ((LotusFile) userObject).getRelativeFilePath();
         String relativeUnixStylePathName = new File(explorer.dbType, relativePath).getPath();
         
         if (Logger.debug)
         {
            System.out.println("[UI] In LotusExplorer.getSelectionPath; to call BackupSet.isSelected and/or BackupSet.isPartial");
            System.out.println("LotusFile full path: " + ((LotusFile) userObject).getFullPath());
            System.out.println("LotusFile relative path: " + relativePath);
            System.out.println("Return: " + relativeUnixStylePathName);
         }
         
         return relativeUnixStylePathName;
      }
      
      return "";
   }
   
   /**
    * Filtering is judged on the file's full path; nodes not backed by a LotusFile are never
    * filtered.
    */
   public final boolean isFiltered()
   {
      boolean isFiltered = false;
      
      if (userObject != null && userObject instanceof LotusFile)
      {
         String fullPath = ((LotusFile) userObject).getFullPath();
         
         if (Logger.debug)
         {
            System.out.println("[UI] In LotusExplorer.LotusExplorerTreeNode.isFiltered");
            System.out.println("LotusFile full path: " + fullPath);
         }
         
         isFiltered = isFilteredFile(new File(fullPath));
      }
      
      return isFiltered;
   }
   
   /**
    * Only LotusFile objects become nodes; null and any other type, File included, add nothing.
    */
   protected final void addFileNode(Object obj, boolean isDir)
   {
      if (obj == null)
      {
         return;
      }
      else if (obj instanceof LotusFile)
      {
         LotusFile child = (LotusFile) obj;
         String fileName = child.getFileName();
         Icon childIcon = null;

         // Folders get the closed-folder icon; files ending in .box, .nsf or .ntf get the matching
         // Lotus icons.
         if (isDir)
         {
            childIcon = TreeBrowserPanel.folderClosedIcon;
         }
         else
         {
            if (fileName.endsWith(".box"))
            {
               childIcon = LotusTree.boxIcon;
            }
            else if (fileName.endsWith(".nsf"))
            {
               childIcon = LotusTree.nsfIcon;
            }
            else if (fileName.endsWith(".ntf"))
            {
               childIcon = LotusTree.ntfIcon;
            }
         }

         // Other files fall back to the system icon for their full path, and then to a per-type
         // icon when the system has none.
         if (childIcon == null)
         {
            // Obtain the system icon for the file
            File f = new File(child.getFullPath());
            childIcon = explorer.getSystemIcon(f);
            
            // if no system icon is available, use the default icon for the file type
            if (childIcon == null) {
               childIcon = ndd.iconForFile(f);
            }
         }

         String userDescription = child.getUserDescription();

         // A description other than "DEFAULT" or empty is shown after the name, e.g. mail.nsf with
         // Inbox becomes mail.nsf (Inbox).
         if (!"DEFAULT".equals(userDescription) && !"".equals(userDescription))
         {
             fileName = new StringBuffer().append(fileName).append(" (").append(userDescription).append(")").toString();
         }

         add(new LotusFileNode(explorer, child, childIcon, fileName, isDir));
      }
   }

   protected final void loadChildren()
   {
      // Children already loaded are reattached rather than listed again.
      if (isLoaded())
      {
         reattachChildren();
         return;
      }

      totalCount = 0;
      pageOffset = 0;

      Object[] children = listObjects();
      int childPathCount;
      String fullPathName = "";

      // Extra child paths are looked up by absolute path only when the user object is a File; for
      // a LotusFile an empty path is passed.
      if (getUserObject() instanceof File)
      {
         fullPathName = ((File) getUserObject()).getAbsolutePath();
      }
      
      String[] childPaths = explorer.getChildPaths(fullPathName);
      if (childPaths.length > 0)
      {
         childPathCount = childPaths.length;
      }
      else
      {
         childPathCount = 0;
      }

      // With no listing and no extra paths the node is left without children.
      if (children == null && childPathCount < 1)
      {
         return;
      }
      else
      {
         Object[] files = null;
         int fileNum = 0;
         
         // Extra paths are appended after the listed objects, as File objects.
         if (childPathCount > 0)
         {
            // Add the child paths reported by the explorer for this folder
            if (children != null)
            {
               fileNum = children.length;
               files = new Object[fileNum + childPathCount];
               
               for (int i = 0; i < fileNum; i++)
               {
                  files[i] = children[i];
               }
            }
            else
            {
               files = new Object[childPathCount];
            }
            for (int i = 0; i < childPathCount; i++) 
            {
               String child = (String) childPaths[i];
               files[fileNum + i] = new File(child);
            }
         }
         
         if (files != null)
         {
            children = files;
         }
         
         // Read-only explorers sort by name, others by type.
         if (((TreeBrowserPanel) explorer).readOnly)
         {
            ArrayUtil.sortByName(children);
         }
         else
         {
            ArrayUtil.sortByType(children);
         }
      }

      totalCount = children.length;

      // Above 1000 children only the first page is added: folders are placed ahead of files, the
      // first 1000 become nodes, and pageOffset records how many were shown.
      if (totalCount > 1000)
      {
         pageOffset = 0;
         int maxChildCount = 1000;
         
         ArrayList dirs = new ArrayList();
         ArrayList files = new ArrayList();
         
         for (int i = 0; i < totalCount; i++)
         {
            if (isDirectory(children[i]))
            {
               dirs.add(children[i]);
            }
            else
            {
               files.add(children[i]);
            }
         }
         
         int dn, fn;
         dn = dirs.size();
         fn = files.size();
         pageItems = new Object[dn + fn];
         
         for (int i = 0; i < dn; i++)
         {
            pageItems[i] = dirs.get(i);
         }
         for (int i = dn; i < dn + fn; i++)
         {
            pageItems[i] = files.get(i - dn);
         }
         
         for (int i = 0; i < maxChildCount; i++)
         {
            pageOffset++;

            if (isDirectory(pageItems[i]))
            {
               addFileNode(pageItems[i], true);
            }
            else
            {
               addFileNode(pageItems[i], false);
            }
         }

         // The next-page label covers the following range, capped at the total; e.g. 2500 children
         // give 1001 - 2000, and 1200 give 1001 - 1200.
         int pageStartIndex = pageOffset + 1;
         int pageEndIndex = pageOffset + maxChildCount;

         if (pageEndIndex > totalCount)
         {
            pageEndIndex = totalCount;
         }

         FileNode nextPageNode = new FileNode(explorer, null, FileSystemTree.nextIcon, new StringBuffer().append(UIRes.INSTANCE.getMessage(new StringBuffer().append("NEXT_PAGE").toString())).append(" (").append(pageStartIndex).append(" - ").append(pageEndIndex).append("; ").append(UIRes.INSTANCE.getMessage(new StringBuffer().append("TOTAL").toString())).append(": ").append(totalCount).append(")").toString(), false, false, false, false);
         nextPageNode.setDisplayOrder(1);
         add(nextPageNode);
      }
      else
      {
         ArrayList fileList = new ArrayList();

         // Folders are added as they are met and plain files collected and added afterwards, so
         // folders come first; objects of other types are skipped.
         for (int i = 0; i < children.length; i++)
         {
            Object obj = children[i];
            
            if (obj instanceof LotusFile)
            {
               if (((LotusFile) obj).isDir())
               {
                  addFileNode(obj, true);
               }
               else
               {
                  fileList.add(obj);
               }
            }
            else if (obj instanceof File)
            {
               File folder = (File) obj;
               // A File goes in the folder pass only when the explorer reports child paths under
               // it, since isDirectory is false for any File.
               if (!isDirectory(obj) && !explorer.hasChildPath(folder.getAbsolutePath()))
               {
                  fileList.add(obj);
               }
               else
               {
                  addFileNode(obj, true);
               }
            }
         }

         for (int i = 0; i < fileList.size(); i++)
         {
            addFileNode(fileList.get(i), false);
         }
      }
   }

   protected final Object[] listObjects()
   {
      if (Logger.debug)
      {
         System.out.println("[UI - pre] In LotusExplorer.listObjects");
      }
      
      // Only a LotusFile directory is listed, by its relative path; anything else returns null,
      // which loadChildren treats as no listed children.
      if (userObject != null && userObject instanceof LotusFile)
      {
         if (isDirectory(userObject))
         {
            String relativePath = ((LotusFile) userObject).getRelativeFilePath();
            
            if (Logger.debug)
            {
               System.out.println("[UI] In LotusExplorer.listObjects; to call LotusBackupManager.listFiles");
               System.out.println("LotusFile full path: " + ((LotusFile) userObject).getFullPath());
               System.out.println("LotusFile relative path: " + relativePath);
            }
            
            return explorer.backupManager.listFiles(relativePath);
         }
      }
      
      return null;
   }
   
   /**
    * Only a LotusFile can report a directory; null and File objects always give false.
    */
   protected final boolean isDirectory(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      else if (obj instanceof LotusFile)
      {
         return ((LotusFile) obj).isDir();
      }
      
      return false;
   }
}
