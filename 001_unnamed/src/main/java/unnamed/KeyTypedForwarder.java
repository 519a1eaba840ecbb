/*
 * Passes each typed-key event to the launcher's handleKeyTyped; key press and release events do
 * nothing.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyTypedForwarder extends KeyAdapter {
   private BackupLauncher owner;

   KeyTypedForwarder(BackupLauncher owner) {
      this.owner = owner;
   }

   public final void keyTyped(KeyEvent e) {
      owner.handleKeyTyped(e);
   }
}
