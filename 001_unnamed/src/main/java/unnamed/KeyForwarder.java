/*
 * Forwards key releases to BackupLauncher's handleKeyReleased; other key events keep KeyAdapter's
 * empty defaults.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyAdapter for BackupLauncher.
 *
 */
class KeyForwarder extends KeyAdapter
{

	private BackupLauncher target;

	KeyForwarder(BackupLauncher target) { this.target = target; }

	public final void keyReleased(KeyEvent e) { target.handleKeyReleased(e); }

}
