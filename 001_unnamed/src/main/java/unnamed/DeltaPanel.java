package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The in-file delta settings of a backup set, written into the set as they are changed: whether a
 * changed file is uploaded as a delta (isRecursive), from which file size on (getMaxFileSize), the
 * most deltas kept before the whole file goes again (getMaxEntries, -1 for no limit), the least
 * share of a file a delta must save in percent (getBatchSize), and whether each delta is made
 * against the last full file ("D", differential) or the last upload ("I", incremental).
 */
public class DeltaPanel extends JPanel implements ItemListener
{
	protected BackupSet backupSet;

	JCheckBox deltaCheck = new JCheckBox(UIRes.U.getString("DELTA_ENABLE"));
	/**
	 * Sizes are in MB and are stored in the set as bytes: 25 becomes 26,214,400.
	 */
	JComboBox sizeCombo = new JComboBox(new Object[] {"1", "5", "10", "25", "50", "100", "500"});
	JComboBox countCombo = new JComboBox();
	JComboBox ratioCombo = new JComboBox(new Object[] {"10", "20", "30", "40", "50", "60", "70", "80", "90"});
	JComboBox typeCombo = new JComboBox();

	public DeltaPanel(BackupSet backupSet)
	{
		super(new BorderLayout(0, 5));
		this.backupSet = backupSet;
		// -1 means no limit and is listed first.
		countCombo.addItem(new NameValuePair("-1", UIRes.U.getString("DELTA_NO_LIMIT")));
		for (int i = 10; i <= 100; i += 10)
			countCombo.addItem(new NameValuePair(Integer.toString(i), Integer.toString(i)));
		typeCombo.addItem(new NameValuePair("D", UIRes.U.getString("DELTA_DIFFERENTIAL")));
		typeCombo.addItem(new NameValuePair("I", UIRes.U.getString("DELTA_INCREMENTAL")));

		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 5));
		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
		labels.add(new JLabel(UIRes.U.getString("DELTA_MIN_SIZE")));
		fields.add(sizeCombo);
		labels.add(new JLabel(UIRes.U.getString("DELTA_MAX_COUNT")));
		fields.add(countCombo);
		labels.add(new JLabel(UIRes.U.getString("DELTA_RATIO")));
		fields.add(ratioCombo);
		labels.add(new JLabel(UIRes.U.getString("DELTA_TYPE")));
		fields.add(typeCombo);
		JPanel form = new JPanel(new BorderLayout(5, 0));
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		add(deltaCheck, BorderLayout.NORTH);
		add(form, BorderLayout.CENTER);
		UiHelper.applyDefaults(this);

		deltaCheck.setSelected(backupSet.isRecursive());
		// Bytes become whole MB by integer division, so 1.5 MB shows as 1; a value not in the list
		// leaves the first item showing.
		sizeCombo.setSelectedItem(Long.toString(backupSet.getMaxFileSize() / (1024 * 1024)));
		select(countCombo, Integer.toString(backupSet.getMaxEntries()));
		ratioCombo.setSelectedItem(Integer.toString(backupSet.getBatchSize()));
		select(typeCombo, backupSet.getDateCode());
		// Values are loaded before the listeners are added, so loading them does not write back
		// into the set.
		setFieldsEnabled(deltaCheck.isSelected());
		deltaCheck.addItemListener(this);
		sizeCombo.addItemListener(this);
		countCombo.addItemListener(this);
		ratioCombo.addItemListener(this);
		typeCombo.addItemListener(this);
	}

	/**
	 * Matches by the stored name, not the text shown; with no match the selection stays as it is.
	 */
	private static final void select(JComboBox combo, String name)
	{
		for (int i = 0; i < combo.getItemCount(); i++)
			if (((NameValuePair) combo.getItemAt(i)).getName().equals(name))
				combo.setSelectedIndex(i);
	}

	protected final void setFieldsEnabled(boolean enabled)
	{
		sizeCombo.setEnabled(enabled);
		countCombo.setEnabled(enabled);
		ratioCombo.setEnabled(enabled);
		typeCombo.setEnabled(enabled);
	}

	public final void itemStateChanged(ItemEvent e)
	{
		// The check box acts on both select and deselect; the combos act only on the newly
		// selected item, because each change also fires a deselect of the old one.
		if (e.getSource() == deltaCheck)
		{
			backupSet.setRecursive(deltaCheck.isSelected());
			setFieldsEnabled(deltaCheck.isSelected());
		}
		else if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		else if (e.getSource() == sizeCombo)
			backupSet.setMaxFileSize(Long.parseLong((String) sizeCombo.getSelectedItem()) * 1024 * 1024);
		else if (e.getSource() == countCombo)
			backupSet.setMaxEntries(Integer.parseInt(((NameValuePair) countCombo.getSelectedItem()).getName()));
		else if (e.getSource() == ratioCombo)
			backupSet.setBatchSize(Integer.parseInt((String) ratioCombo.getSelectedItem()));
		else if (e.getSource() == typeCombo)
			backupSet.setDateCode(((NameValuePair) typeCombo.getSelectedItem()).getName());
	}
}
