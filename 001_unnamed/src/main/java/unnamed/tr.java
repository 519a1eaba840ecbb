/*
 * Tree panel that lists the backup files for the current session and loads children on demand.
 * loadEntries fills a node with the first page of items under the empty path. It adds a dummy
 * child to each non-file entry so the entry shows an expand handle. Expanding a node later reaches
 * onNodeExpanded, which reloads that node while the tree is disabled. Double clicks on page-marker
 * nodes reload their parent.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class tr extends RestoreTreePanel {
   protected static final Locale locale = Locale.ENGLISH;
   protected static String separator = (new Character('\u001f')).toString();
   protected static final ImageIcon previousIcon;
   protected static final ImageIcon nextIcon;
   static Class classRef;

   public tr() {
      this.tree.addTreeExpansionListener(new TreeExpansionHandler3(this));
   }

   protected final void loadEntries(MailTreeNode node) {
      if (node == null) {
         return;
      }

      // The old children are cleared first, so a failed or empty query leaves the node empty,
      // though the model is still reloaded.
      node.removeAllChildren();
      Object[] items = this.queryItems("");
      if (items == null) {
         ((DefaultTreeModel)this.tree.getModel()).reload(node);
      } else {
         for(int i = 0; i < items.length; ++i) {
            boolean isFile = false;
            // These defaults stay for items that are not DeltaRecord: the root icon, an empty
            // path, and every flag true.
            Icon icon = RestoreTreePanel.rootIcon;
            String path = "";
            boolean expandable = true;
            boolean selectable = true;
            boolean browsable = true;
            if (items[i] instanceof DeltaRecord) {
               path = ((DeltaRecord)items[i]).getPath();
               isFile = ((DeltaRecord)items[i]).isFile();
               if (isFile) {
                  icon = ndd.iconForFile(new File(path));
                  expandable = false;
                  browsable = false;
               } else if ("".equals(this.session.getBasePath())) {
                  selectable = false;
               }
            }

            PagedTreeNode child = new PagedTreeNode(this, items[i], icon, path, expandable, selectable, browsable, false);
            child.itemType = 1;
            if (!isFile) {
               // The dummy child lets the tree draw an expand handle before the real children are
               // fetched.
               child.addDummyChild();
            }

            node.add(child);
         }

         ((DefaultTreeModel)this.tree.getModel()).reload(node);
      }
   }

   protected int queryPage(List results, String path, String setId, int offset, int count, String filter) throws IOException, RestoreListException, DataFormatException {
      // Delegates to BackupRestoreCmd with the brand session and this panel's session id;
      // subclasses can override it to change the paging source.
      return BackupRestoreCmd.listBackupFiles(BrandResources.getSession(), results, path, this.session.getId(), setId, offset, count, filter);
   }

   protected final Object[] queryItems(String path) {
      ArrayList results = new ArrayList();
      // Returns null, not an empty array, for a null path, a null base path, any query exception
      // or an empty result; callers test for null.
      if (path == null) {
         return null;
      } else {
         String setId = this.session.getBasePath();
         if (setId == null) {
            return null;
         } else {
            try {
               // Only the first 1000 entries from offset 0, with the ALL filter, are fetched.
               this.queryPage(results, path, setId, 0, 1000, "ALL");
            } catch (Exception e) {
               return null;
            }

            return results != null && results.size() > 0 ? results.toArray() : null;
         }
      }
   }

   public final void onNodeExpanded(TreeExpansionEvent event) {
      TreePath treePath = event.getPath();
      if (treePath == null) {
         return;
      }

      Object last = treePath.getLastPathComponent();
      if (!(last instanceof PagedTreeNode)) {
         return;
      }

      PagedTreeNode node = (PagedTreeNode)last;
      // Nodes whose isEnabled is false are expanded without a reload.
      if (!node.isEnabled()) {
         return;
      }

      this.disableTree();
      node.reload2();
      ((DefaultTreeModel)this.tree.getModel()).reload(node);
      this.enableTree();
   }

   public final void onTreeMouse(MouseEvent event) {
      TreePath treePath = this.tree.getPathForLocation(event.getX(), event.getY());
      if (treePath == null) {
         return;
      }

      Object last = treePath.getLastPathComponent();
      if (!(last instanceof PagedTreeNode)) {
         return;
      }

      PagedTreeNode node = (PagedTreeNode)last;
      int marker = node.getPageMarker();
      // Nodes with marker 1 or 2 react only to double clicks, which pass the marker to
      // reloadParent; single clicks on them do nothing. Other nodes go to the base handler.
      if (marker != 1 && marker != 2) {
         super.onTreeMouse(event);
      } else if (event.getClickCount() == 2) {
         this.disableTree();
         node.reloadParent(marker);
         this.enableTree();
      }

   }

   /**
    * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError.
    */
   static final Class class$(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static {
      // classRef caches the resolved class for both icon loads. The image paths are absolute from
      // the classpath root.
      previousIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tr")) : classRef).getResource("/image/cmdPrevious.gif"));
      nextIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tr")) : classRef).getResource("/image/cmdNext.gif"));
   }
}
