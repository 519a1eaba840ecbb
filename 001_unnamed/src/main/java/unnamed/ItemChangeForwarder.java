package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards item state changes to the {@link RetentionPanel}.
 */
class ItemChangeForwarder implements ItemListener {
	private RetentionPanel panel;

	ItemChangeForwarder(RetentionPanel retentionPanel) {
		this.panel = retentionPanel;
	}

	/**
	 * Forwards every selection and deselection event to the panel without filtering.
	 */
	public final void itemStateChanged(ItemEvent itemEvent) {
		this.panel.onOverlapChanged(itemEvent);
	}
}
