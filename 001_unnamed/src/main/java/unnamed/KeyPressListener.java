/*
 * Sends each key press to BackupLauncher.handleKeyPressed; key releases and typed keys keep
 * KeyAdapter's empty defaults.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyPressListener extends KeyAdapter {
    private BackupLauncher panel;

    KeyPressListener(BackupLauncher mainPanel1) {
        panel = mainPanel1;
    }

    public final void keyPressed(KeyEvent e) {
        panel.handleKeyPressed(e);
    }
}
