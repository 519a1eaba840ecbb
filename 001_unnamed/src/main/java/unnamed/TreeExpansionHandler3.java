/*
 * Forwards tree expansion events to the tr panel's onNodeExpanded; collapse events do nothing.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class TreeExpansionHandler3 implements TreeExpansionListener {
   private tr treePanel;

   TreeExpansionHandler3(tr treePanel) {
      this.treePanel = treePanel;
   }

   public final void treeExpanded(TreeExpansionEvent event) {
      this.treePanel.onNodeExpanded(event);
   }

   public final void treeCollapsed(TreeExpansionEvent event) {
   }
}
