package unnamed;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * Modal dialog that closes through closeWindow, whether by its window's close box or by OK and
 * Cancel, which close it unless a subclass does more.
 */
public class ParentWindow extends JDialog
{
	public ParentWindow()
	{
		// The form without an owner is not made modal.
		super();
		initialize();
	}

	public ParentWindow(Dialog owner)
	{
		super(owner);
		setModal(true);
		initialize();
	}

	private void initialize()
	{
		// The close box does nothing by itself; closing is left to WindowCloseListener2.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener2(this));
	}

	protected void okPressed()
	{
		closeWindow();
	}

	protected void cancelPressed()
	{
		closeWindow();
	}

	protected void closeWindow()
	{
		// The dialog is hidden first, then disposed, which frees its native window resources.
		setVisible(false);
		dispose();
	}
}
