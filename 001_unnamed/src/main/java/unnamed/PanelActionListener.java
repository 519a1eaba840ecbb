/*
 * Triggers the owning ActionPanel's performAction on every action event; the event itself is not
 * passed on.
 */
package unnamed;

class PanelActionListener implements java.awt.event.ActionListener
{
	private final ActionPanel owner;

	PanelActionListener(ActionPanel owner)
    {
	     this.owner = owner;
    }
	
	public final void actionPerformed(java.awt.event.ActionEvent e)
	{
		owner.performAction();
	} // method actionPerformed
}
