/*
 * Each constructor first builds the fields through initialize; the editing constructors then fill
 * them through load. The three item handlers each refresh the summary line under the fields. onOk
 * checks the fields against the policy's entries list, writes them into the entry, hands it to the
 * callback and closes the dialog.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog that adds an entry to a set's customized retention policy, or edits one. A new entry
 * is handed to the callback as selected, an edited one as deselected (its row is redrawn).
 */
public class ItemChangeHandler extends BaseDialog
{
	protected DialogCallback callback;
	protected String backupSetId;
	protected ArrayList entries;
	/**
	 * Null while adding; load sets it when editing, and onOk uses it to choose between creating
	 * and updating.
	 */
	protected RetentionEntry entry = null;

	JTextField nameField = new JTextField(20);
	JComboBox typeCombo = new JComboBox();
	/**
	 * The list offers presets only; the combo is made editable in initialize, so other counts can
	 * be typed.
	 */
	JComboBox copiesCombo = new JComboBox(new Object[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "52", "100"});
	JLabel copiesLabel = new JLabel();

	public ItemChangeHandler(Frame frame, DialogCallback callback, String backupSetId, ArrayList entries)
	{
		super(frame);
		initialize(callback, backupSetId, entries);
	}

	public ItemChangeHandler(Dialog dialog, DialogCallback callback, String backupSetId, ArrayList entries)
	{
		super(dialog);
		initialize(callback, backupSetId, entries);
	}

	public ItemChangeHandler(Frame frame, DialogCallback callback, String backupSetId, ArrayList entries, RetentionEntry entry)
	{
		this(frame, callback, backupSetId, entries);
		// load must follow initialize, because it selects among the type items that initialize
		// adds.
		load(entry);
	}

	public ItemChangeHandler(Dialog dialog, DialogCallback callback, String backupSetId, ArrayList entries, RetentionEntry entry)
	{
		this(dialog, callback, backupSetId, entries);
		load(entry);
	}

	private final void initialize(DialogCallback callback, String backupSetId, ArrayList entries)
	{
		this.callback = callback;
		this.backupSetId = backupSetId;
		this.entries = entries;
		setTitle(UIRes.instance.format("T_ADD", UIRes.instance.getString("T_RETENTION")));

		// Each item's name is the stored type code and its value is the localized text, so
		// TYPE_TEXTS needs an entry for every index of TYPES.
		for (int i = 0; i < RetentionEntry.TYPES.length; i++)
			typeCombo.addItem(new NameValuePair(RetentionEntry.TYPES[i], UIRes.instance.getString(RetentionEntry.TYPE_TEXTS[i])));
		copiesCombo.setEditable(true);
		((JTextField) copiesCombo.getEditor().getEditorComponent()).setDocument(new NumericDocument());
		// A copy count is preset so that showCopies, run at the end of initialize, has a selected
		// item to format.
		copiesCombo.setSelectedItem("1");
		typeCombo.addItemListener(new ItemChangeListener2(this));
		copiesCombo.addItemListener(new ItemEventForwarder(this));

		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 5));
		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
		labels.add(new JLabel(UIRes.instance.getString("F_NAME")));
		fields.add(nameField);
		labels.add(new JLabel(UIRes.instance.getString("F_TYPE")));
		fields.add(typeCombo);
		labels.add(new JLabel(UIRes.instance.getString("F_RETENTION_COPIES")));
		fields.add(copiesCombo);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(labels, BorderLayout.WEST);
		panel.add(fields, BorderLayout.CENTER);
		panel.add(copiesLabel, BorderLayout.SOUTH);
		UiHelper.applyDefaults(panel);
		addCenterPanel(panel);
		showCopies();
	}

	private final void load(RetentionEntry entry)
	{
		this.entry = entry;
		setTitle(UIRes.instance.format("T_PROPERTIES", entry.getDescription()));
		nameField.setText(entry.getName());
		// Matching is on the type code. If no code matches, the first type stays selected, since
		// adding the first item to the empty combo selected it.
		for (int i = 0; i < typeCombo.getItemCount(); i++)
			if (((NameValuePair) typeCombo.getItemAt(i)).getName().equals(entry.getType()))
				typeCombo.setSelectedIndex(i);
		// Because the combo is editable, a stored count outside the presets, such as 30, is still
		// shown.
		copiesCombo.setSelectedItem(Integer.toString(entry.getCopies()));
	}

	/**
	 * The line under the fields tells what the entry keeps, e.g. "the last 4 weekly jobs".
	 */
	protected final void showCopies()
	{
		copiesLabel.setText(UIRes.instance.format("RETENTION_KEEP", copiesCombo.getSelectedItem().toString(),
			typeCombo.getSelectedItem().toString()));
	}

	public final void handleItemChange(ItemEvent e)
	{
		showCopies();
	}

	public final void onItemStateChanged(ItemEvent e)
	{
		showCopies();
	}

	public final void itemChanged(ItemEvent e)
	{
		showCopies();
	}

	/**
	 * OK: an entry needs a name that no other entry of the policy has, and keeps at least one copy.
	 */
	protected final void onOk()
	{
		String name = nameField.getText().trim();
		int copies = 0;
		try
		{
			// Text that does not parse, such as an empty field, leaves copies at 0. The check
			// below then reports it as a copies error.
			copies = Integer.parseInt(copiesCombo.getSelectedItem().toString());
		}
		catch (NumberFormatException e)
		{
		}
		String error = null;
		if ("".equals(name))
			error = "M_ERR_RETENTION_NAME";
		// Checking stops at the first error, so a name error is reported before a copies error.
		for (int i = 0; error == null && i < entries.size(); i++)
		{
			Object other = entries.get(i);
			// The entry being edited is skipped by identity, so keeping its own name is not a
			// duplicate. Names are compared after trimming and with case counting.
			if (other != entry && other instanceof RetentionEntry && name.equals(((RetentionEntry) other).getName()))
				error = "M_ERR_RETENTION_NAME";
		}
		if (error == null && copies < 1)
			error = "M_ERR_RETENTION_COPIES";
		if (error != null)
		{
			// The dialog stays open, so the values can be corrected and OK pressed again.
			BackupManager.showDialog(this, UIRes.instance.getString(error));
			return;
		}

		// An edit changes the existing object in place. A new entry is not added to entries here;
		// only the callback receives it.
		RetentionEntry target = entry == null ? new RetentionEntry() : entry;
		target.setName(name);
		target.setType(((NameValuePair) typeCombo.getSelectedItem()).getName());
		target.setCopies(copies);
		if (entry == null)
			callback.handleSelected(new FileEvent(this, target));
		else
			callback.handleDeselected(new FileEvent(this, target));
		closeDialog();
	}
}
