package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Changes the display name of the user profile; the profile panel hears of it through the hub.
 */
public class DisplayNameDialog extends BaseDialog
{
	protected DisplayNamePanel editor;

	public DisplayNameDialog(Frame owner, ContactEditor hub)
	{
		super(owner);
		// Both owner kinds build the same content.
		init(hub);
	}

	public DisplayNameDialog(Dialog owner, ContactEditor hub)
	{
		super(owner);
		init(hub);
	}

	private final void init(ContactEditor hub)
	{
		setTitle(UIRes.U.getString("DISPLAY_NAME"));
		editor = new DisplayNamePanel(hub);
		setContentPanel(editor);
	}

	/**
	 * OK (and Enter): a valid name is kept and the dialog closes.
	 */
	protected final void onOk()
	{
		// If applyDisplayName returns false, the dialog stays open so the name can be corrected.
		if (editor.applyDisplayName())
		{
			closeDialog();
		}
	}
}
