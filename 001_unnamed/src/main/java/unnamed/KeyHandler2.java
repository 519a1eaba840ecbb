package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyHandler2 extends KeyAdapter
{
	private final BaseDialog2 dialog;

	KeyHandler2(BaseDialog2 p_dialog)
	{
		dialog = p_dialog;
	}

	/** This method is invoked when any key is pressed */
	public final void keyPressed(KeyEvent ev)
	{
		int code = ev.getKeyCode();
		// Enter calls onOk and Escape closes the dialog.
		if (code == KeyEvent.VK_ENTER)
			dialog.onOk();
		else if (code == KeyEvent.VK_ESCAPE)
			dialog.closeDialog();
	}
}
