/*
 * Routes a button click to the wizard panel's back, next, finish or cancel handler by comparing
 * the event source, by identity, with each of its button fields. Clicks from any other source are
 * ignored.
 */
package unnamed;

class ButtonActionListener3 implements java.awt.event.ActionListener
{
	private DecryptWizard panel;

	ButtonActionListener3(DecryptWizard panel)
	{
		this.panel = panel;
	} // constructor

	public final void actionPerformed(java.awt.event.ActionEvent e)
	{
		final Object source = e.getSource();
		if (source == panel.backButton)
		{
			panel.onBack(e);
		}
		else if (source == panel.nextButton)
		{
			panel.onNext(e);
		}
		else if (source == panel.finishButton)
		{
			panel.onFinish(e);
		}
		else if (source == panel.cancelButton)
		{
			panel.onCancel(e);
		} // if else
	} // method actionPerformed
} // class ButtonActionListener3
