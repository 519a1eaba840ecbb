package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Status bar of the main window: the latest message on the left, and on the right one field for
 * each value put in under a key (the quota, the last backup).
 */
public class StatusPanel extends JPanel
{
	/**
	 * A single space rather than an empty string keeps the label's height when there is no
	 * message.
	 */
	protected JLabel messageLabel = new JLabel(" ");
	protected JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
	protected Hashtable labels = new Hashtable();

	public StatusPanel()
	{
		super(new BorderLayout());
		messageLabel.setBorder(fieldBorder());
		add(messageLabel, BorderLayout.CENTER);
		add(valuePanel, BorderLayout.EAST);
	}

	/**
	 * Adds a field for key, after those already there.
	 */
	public final void putLabel(String key, String text)
	{
		JLabel label = new JLabel(text);
		label.setBorder(fieldBorder());
		// Putting a key again replaces its map entry, but the old field stays on the panel;
		// setLabelText then reaches only the newest one.
		labels.put(key, label);
		valuePanel.add(label);
		revalidate();
	}

	/**
	 * Sets the text of the field of key; a key never put in is ignored.
	 */
	public final void setLabelText(String key, String text)
	{
		JLabel label = (JLabel) labels.get(key);
		if (label != null)
		{
			label.setText(text);
		}
	}

	public final void setMessage(String text)
	{
		// Null or empty is shown as a space, so the bar keeps its height.
		messageLabel.setText(text == null || "".equals(text) ? " " : text);
	}

	private static final CompoundBorder fieldBorder()
	{
		// Each field gets its own border instance.
		return new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(0, 4, 0, 4));
	}
}
