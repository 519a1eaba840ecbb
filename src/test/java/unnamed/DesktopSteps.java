package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** The user's steps in the desktop program's windows, shared by its tests. */
class DesktopSteps {

    /** The first showing window of the class, waited for up to 20 s. */
    static Window find(Class type) throws InterruptedException {
        // 200 polls 100 ms apart give the 20 s; a window that exists but is not yet showing is
        // passed over.
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (type.isInstance(windows[j]) && windows[j].isShowing()) return windows[j];
            Thread.sleep(100);
        }
        // Fails the test instead of returning null, so callers can use the window without a check.
        throw new AssertionError("no " + type.getName() + " shown");
    }

    /**
     * invokeAndWait blocks until r has run on the event thread, and throws an Error if called from
     * that thread itself.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A menu item with that action command chosen, as MainFrame builds its per-set items. */
    static void menu(final MainFrame main, final String command) {
        // invokeLater returns at once, so a modal question the action opens cannot block the test,
        // which can then answer it.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // Only the command carries the choice; the source is a new item attached to no menu.
            main.handleMenuAction(new ActionEvent(new JMenuItem(), ActionEvent.ACTION_PERFORMED, command));
        } });
    }

    /** Answers the question shown. */
    static void answer(int option) throws Exception {
        JOptionPane found = null;
        // The sleep sits in the update clause, so even a pane found on the first pass costs 100
        // ms; 20 s at most.
        for (int i = 0; i < 200 && found == null; i++, Thread.sleep(100)) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof JDialog && windows[j].isShowing()
                        && ((JDialog) windows[j]).getContentPane().getComponent(0) instanceof JOptionPane)
                    found = (JOptionPane) ((JDialog) windows[j]).getContentPane().getComponent(0);
        }
        // If no question showed, pane stays null and setValue throws on the event thread;
        // invokeAndWait rethrows that wrapped.
        final JOptionPane pane = found;
        final Integer value = Integer.valueOf(option);
        // Setting the value closes the option dialog and becomes what its show call returns, e.g.
        // JOptionPane.YES_OPTION.
        onEdt(new Runnable() { public void run() { pane.setValue(value); } });
    }

    /** Until the set's run, once started, has ended (60 s at most). */
    static void waitForRun(String id) throws InterruptedException {
        // Up to 100 × 50 ms = 5 s for the run to start; if it never does, the second loop ends at
        // once.
        for (int i = 0; i < 100 && !BackupManager.isRunning(id); i++) Thread.sleep(50);
        // Then up to 1200 × 50 ms = 60 s for it to end.
        for (int i = 0; i < 1200 && BackupManager.isRunning(id); i++) Thread.sleep(50);
    }

    /** Opens the tree down the path's names from its root's first child; returns the last node. */
    static TreeNode open(JTree tree, String path) {
        TreeNode node = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        // The leading "/" is dropped: "/a/b" gives {"a", "b"}.
        String[] names = path.substring(1).split("/");
        for (int i = 0; i < names.length; i++) {
            // Each level is expanded before its children are searched; the cast needs
            // DefaultMutableTreeNode nodes.
            tree.expandPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
            // A name no child matches leaves node where it is; the check below catches it unless
            // that node has the same name.
            for (int j = 0; j < node.getChildCount(); j++)
                if (node.getChildAt(j).toString().equals(names[i])) { node = node.getChildAt(j); break; }
        }
        // The last name must be the node reached.
        assertEquals(names[names.length - 1], node.toString());
        return node;
    }

    /** A click on the node's icon (or check box), as the tree's mouse listeners take it. */
    static void click(JTree tree, TreeNode node) {
        // getPathBounds gives null for a node that is not shown, so its parents must be expanded
        // first, as open does.
        Rectangle row = tree.getPathBounds(new TreePath(((DefaultMutableTreeNode) node).getPath()));
        // Four pixels into the row, where the icon or check box is.
        MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK,
            row.x + 4, row.y + row.height / 2, 1, false);
        MouseListener[] listeners = tree.getMouseListeners();
        // Only the release is delivered, straight to the listeners on this thread and not through
        // the event queue.
        for (int i = 0; i < listeners.length; i++) listeners[i].mouseReleased(click);
    }

    /** The first component of the class inside parent. */
    static Component component(Container parent, Class type) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (type.isInstance(c)) return c;
            // Depth-first in child order; a container of the class is returned before its
            // children. Null when nothing matches.
            if (c instanceof Container && (c = component((Container) c, type)) != null) return c;
        }
        return null;
    }
}
