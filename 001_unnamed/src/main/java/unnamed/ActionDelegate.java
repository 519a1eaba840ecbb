/*
 * Forwards every action event unchanged to the owning RetentionPanel's handleAction method.
 */
package unnamed;

class ActionDelegate implements java.awt.event.ActionListener
{
	private RetentionPanel owner;

	ActionDelegate(RetentionPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(java.awt.event.ActionEvent e)
	{
		owner.handleAction(e);
	}
}
