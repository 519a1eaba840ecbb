package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the set's encrypting key in the summary, or one star for each of its characters while the
 * mask box is checked.
 */
class MaskKeyToggleListener implements ItemListener
{
	private final EncryptionPanel2 owner;

	MaskKeyToggleListener(EncryptionPanel2 owner)
	{
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent e)
	{
		String key = owner.encryptedKey;
		if (e.getStateChange() == ItemEvent.SELECTED)
			key = key.replaceAll(".", "*");
		owner.summaryKeyText.setText(key);
	}
}
