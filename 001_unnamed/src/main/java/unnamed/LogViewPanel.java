/*
 * Shows a log tree and a log table side by side in a split pane. Selecting a node in the shared
 * TreeHost reaches onNodeSelected through TreeListenerAdapter, and that method points the table at
 * the node's BackupMonitor.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class LogViewPanel extends JPanel
{
   /**
    * Shared with LogTreePanel, so tree events and this panel's listener meet on the same hub.
    */
   protected TreeHost hub = new TreeHost();
   LogTreePanel treePanel;
   LogTablePanel logPanel;

   public LogViewPanel()
   {
      buildLayout();
      registerListeners();
   }

   private final void buildLayout()
   {
      treePanel = new LogTreePanel(hub);
      logPanel = new LogTablePanel();

      JSplitPane splitPane = new SplitPaneWithRatio(JSplitPane.HORIZONTAL_SPLIT, treePanel, logPanel, 0.3);
      splitPane.setDividerLocation(200);

      this.setBorder(new EmptyBorder(2, 2, 2, 2));
      this.setLayout(new BorderLayout());

      this.add(splitPane, BorderLayout.CENTER);
   }

   private final void registerListeners()
   {
      hub.addListener(new TreeListenerAdapter(this));
      this.addFocusListener(new LogViewFocusAdapter(this));
   }

   public final void refreshTree()
   {
      treePanel.refresh();
   }

   public final void onNodeSelected(SourceTreeNode node)
   {
      Object userObject = node.getUserObject();

      // Nodes that do not hold a BackupMonitor are ignored, so the table keeps its previous
      // monitor and title.
      if (!(userObject instanceof BackupMonitor)) return;

      logPanel.setMonitor((BackupMonitor)userObject);
      logPanel.setTitleText(UIRes.INSTANCE.getMessage("T_LOGTABLE") + " (" + node.toString() + ")");
   }
}
