/*
 * Calls WizardController.refreshButtons on the owner after every key release, so button states
 * follow typed input.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseAdapter extends KeyAdapter {
    private final WizardController owner;

    KeyReleaseAdapter(WizardController owner) {
        this.owner = owner;
    }

    public final void keyReleased(KeyEvent e) {
        WizardController.refreshButtons(owner);
    }
}
