/*
 * Base for dialogs that size themselves to at least a minimum and centre themselves when shown.
 * Initialization turns off the default close action, fixes the size, and hands key and
 * window-closing events to listener objects that hold this dialog. Closing goes through
 * closeDialog, which hides and then disposes. setVisible(true) packs first, and pack asks
 * getPreferredSize, so the minimum applies on every show.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

public class BaseDialog2 extends JDialog {
   private Dimension minSize = null;
   private final KeyHandler2 keyHandler = new KeyHandler2(this);

   /**
    * A dialog built without an owner stays modeless; only the two owner constructors set it modal.
    */
   public BaseDialog2() {
      this.initialize();
   }

   public BaseDialog2(Frame owner) {
      super(owner);
      this.setModal(true);
      this.initialize();
   }

   public BaseDialog2(Dialog owner) {
      super(owner);
      this.setModal(true);
      this.initialize();
   }

   private void initialize() {
      // Closing is left to the window listener and the key handler.
      this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.setResizable(false);
      this.addKeyListener(this.keyHandler);
      this.addWindowListener(new WindowCloseListener3(this));
      // The width floor is 350 and the height floor is 0, so by default only the width can be
      // raised.
      this.minSize = new Dimension(350, 0);
   }

   protected void onOk() {
      this.closeDialog();
   }

   protected void closeDialog() {
      this.setVisible(false);
      this.dispose();
   }

   // Preferred size is at least the minimum size in each dimension.
   public final Dimension getPreferredSize() {
      Dimension preferred = super.getPreferredSize();
      // For example, a preferred size of 300x200 with the default 350x0 floor returns 350x200;
      // after setMinSize(null) the preferred size is returned unchanged.
      if (this.minSize != null && preferred != null) {
         int width;
         if (this.minSize.width > preferred.width) {
            width = this.minSize.width;
         } else {
            width = preferred.width;
         }

         int height;
         if (this.minSize.height > preferred.height) {
            height = this.minSize.height;
         } else {
            height = preferred.height;
         }

         return new Dimension(width, height);
      } else {
         return preferred;
      }
   }

   public final void center() {
      DialogHelper.centerWindow(this);
   }

   public final void setMinSize(Dimension minSize) {
      this.minSize = minSize;
   }

   public final void setVisible(boolean visible) {
      if (visible) {
         this.pack();
         this.center();
      }

      super.setVisible(visible);
   }
}
