/*
 * Handles mouse releases on the browser tree. A right click whose modifiers equal BUTTON3_MASK
 * opens a context menu for the node under the pointer, with each action enabled from the node's
 * select state. Another click within 16 pixels of the node's left edge calls applySelect. Error
 * nodes show the panel's select-error message instead.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

class TreeReleaseHandler extends MouseAdapter {
   private final TreeBrowserPanel owner;

   TreeReleaseHandler(TreeBrowserPanel panel) {
      owner = panel;
   }

   public final void mouseReleased(MouseEvent event) {
      TreePath path = owner.tree.getPathForLocation(event.getX(), event.getY());
      if (path == null) {
         return;
      }

      // Assumes every tree node is a RootNode; any other node type throws ClassCastException.
      RootNode rootnode = (RootNode) path.getLastPathComponent();
      if (!rootnode.isSelectable()) {
         return;
      }

      int j = event.getModifiers();
      // Exact equality means a right click with Shift or another modifier held falls through to
      // the left-edge check.
      if (j == InputEvent.BUTTON3_MASK) {
         if (rootnode.isError()) {
            BackupManager.showInfoMessage(owner.getTopLevelAncestor(), owner.getSelectErrorMessage());
         } else if (rootnode.isFolder()) {
            // State 1 disables select-all, only state 3 enables select-only, and state 0 disables
            // deselect-all; state 3, for example, enables all three.
            int k = rootnode.getSelectState();
            if (k == 1) {
               owner.selectAllAction.setEnabled(false);
            } else {
               owner.selectAllAction.setEnabled(true);
            }

            if (k == 3) {
               owner.selectOnlyAction.setEnabled(true);
            } else {
               owner.selectOnlyAction.setEnabled(false);
            }

            if (k == 0) {
               owner.deselectAllAction.setEnabled(false);
            } else {
               owner.deselectAllAction.setEnabled(true);
            }

            owner.selectAllMenu.setTargetNode(rootnode);
            owner.selectAllMenu.show(event.getComponent(), event.getX(), event.getY());
         } else {
            // Leaf nodes can be selected only in state 0 and deselected only in state 1; any other
            // state disables both actions.
            int l = rootnode.getSelectState();
            if (l == 0) {
               owner.selectAction.setEnabled(true);
            } else {
               owner.selectAction.setEnabled(false);
            }

            if (l == 1) {
               owner.deselectAction.setEnabled(true);
            } else {
               owner.deselectAction.setEnabled(false);
            }

            owner.selectMenu.setTargetNode(rootnode);
            owner.selectMenu.show(event.getComponent(), event.getX(), event.getY());
         }
      } else if (event.getX() < owner.tree.getPathBounds(path).x + 16) {
         if (rootnode.isError()) {
            BackupManager.showInfoMessage(owner.getTopLevelAncestor(), owner.getSelectErrorMessage());
         } else {
            owner.applySelect(rootnode);
         }
      }
   }
}
