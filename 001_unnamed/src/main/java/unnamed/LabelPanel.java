/*
 * Panel with one empty label at the bottom of a subpanel on its west side. The label's preferred
 * size of 300 x 1 reserves width but almost no height. Layout errors are printed, not thrown.
 * westPanel is protected so subclasses can add to it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelPanel extends JPanel
{
	BorderLayout mainLayout = new BorderLayout();

	protected JPanel westPanel = new JPanel();

	BorderLayout westLayout = new BorderLayout();

	JLabel messageLabel = new JLabel();

	public LabelPanel()
	{
		try
		{
			initLayout();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void initLayout()
	{
		setLayout(mainLayout);

		westPanel.setLayout(westLayout);

		messageLabel.setPreferredSize(new Dimension(300, 1));
		messageLabel.setText("");

		add(westPanel, BorderLayout.WEST);

		westPanel.add(messageLabel, BorderLayout.SOUTH);
	}
}
