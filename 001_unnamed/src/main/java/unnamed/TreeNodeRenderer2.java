/*
 * Renders each tree row as a horizontal strip holding an optional check box, an icon and coloured
 * text. One panel instance serves every row, so getTreeCellRendererComponent resets all visible
 * state from the node on each call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

class TreeNodeRenderer2 extends JPanel implements TreeCellRenderer {
   protected CheckIcon checkBox;
   protected JLabel iconLabel;
   protected ColoredLabel textLabel;
   private final ExchangeTreePanel2 treeContext;

   public TreeNodeRenderer2(ExchangeTreePanel2 treeContext) {
      this.treeContext = treeContext;
      // Left to right: check box, 2-pixel gap, icon, 2-pixel gap, text.
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(this.checkBox = new CheckIcon());
      this.checkBox.setBorder(new EmptyBorder(1, 1, 1, 1));
      this.add(Box.createHorizontalStrut(2));
      this.add(this.iconLabel = new RendererIconLabel(this));
      this.add(Box.createHorizontalStrut(2));
      this.add(this.textLabel = new ColoredLabel());
      this.textLabel.setOpaque(false);
   }

   public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Every value must be a RootNode; any other type throws ClassCastException.
      RootNode node = (RootNode)value;
      // The text comes from the panel's own tree table, through convertValueToText, rather than
      // from the tree argument.
      String text = this.treeContext.treeTable.getTree().convertValueToText(value, selected, expanded, leaf, row, hasFocus);
      // The check box is only shown for nodes that have one.
      if (node.hasCheckBox()) {
         // Index 0 keeps the check box first. Adding it while it is already present only moves it,
         // because Container.add first removes a child from its old place.
         this.add(this.checkBox, 0);
         this.checkBox.setState(node.getCheckState());
      } else {
         this.remove(this.checkBox);
      }

      Object icon = node.getIcon();
      if (node.isDisabled()) {
         // A disabled node's icon is wrapped in a TintedIcon with a white tint, and the label
         // shows the wrapper.
         icon = new TintedIcon((Icon)icon);
         ((TintedIcon)icon).setTintColor(Color.white);
      }

      this.iconLabel.setIcon((Icon)icon);
      if (selected) {
         this.textLabel.setTextColor(Color.white);
      } else {
         this.textLabel.resetTextColor();
      }

      this.textLabel.setFont(tree.getFont());
      this.textLabel.setText(text);
      this.textLabel.setEnabled(!node.isDisabled());
      this.textLabel.setFocused(hasFocus);
      this.textLabel.setSelected(selected);
      return this;
   }

   public final Dimension getPreferredSize() {
      Dimension first = this.iconLabel.getPreferredSize();
      Dimension second = this.iconLabel.getPreferredSize();
      Dimension textSize = this.textLabel.getPreferredSize();
      // The height is the tallest of the label heights; the 4 added to the width covers the two
      // 2-pixel struts.
      int height = second.height > first.height ? second.height : first.height;
      height = textSize.height > height ? textSize.height : height;
      int width = first.width + second.width + textSize.width + 4;
      return new Dimension(width, height);
   }

   public final void setBackground(Color color) {
      // Look-and-feel colours become null, so the panel takes its parent's background instead of
      // the UI default.
      if (color instanceof ColorUIResource) {
         color = null;
      }

      super.setBackground(color);
   }
}
