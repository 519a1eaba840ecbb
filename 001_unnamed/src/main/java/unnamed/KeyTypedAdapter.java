package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Passes typed keys on to its {@link ItemOwner}.
 */
class KeyTypedAdapter extends KeyAdapter {
	private ItemOwner panel;
	
	KeyTypedAdapter(ItemOwner owner) {
		this.panel = owner;
	}
	
	public final void keyTyped(KeyEvent e) {
		// Each typed key is passed on as it is; nothing else happens here.
		panel.handleKeyTyped(e);
	}
}
