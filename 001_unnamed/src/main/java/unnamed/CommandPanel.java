/*
 * Builds a Swing panel where the user views, adds, edits and removes the commands of one of a
 * backup set's two command lists, chosen by the mode passed in. The combo box holds one name per
 * list entry at the same index, or only a placeholder text while the list is empty, and every
 * method that reads the selection depends on that index match. Adding and editing go through
 * editCommand, which changes the list and then fires added or changed events on the listener list,
 * where a forwarder bound to this panel is registered.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CommandPanel extends JPanel
{
	/**
	 * 0 selects the history list and stores new commands as PRE; any other value selects the temp
	 * list and stores them as POST.
	 */
	protected int mode;

	/**
	 * The list returned by the backup set; the panel adds, replaces and removes entries in it by
	 * combo index.
	 */
	protected ArrayList items; 

	protected ListenerList listener = new ListenerList();

	JPanel topPanel = new JPanel();
	
	JPanel westPanel = new JPanel();

	JPanel borderPanel = new JPanel();

	JPanel comboPanel = new JPanel();
	JComboBox commandCombo = new JComboBox();

	JPanel centerPanel = new JPanel();

	JPanel labelPanel = new JPanel();
	JLabel commandLabel = new JLabel();
	JLabel workDirLabel = new JLabel();

	JPanel valuePanel = new JPanel();
	JLabel commandValue = new JLabel();
	JLabel workDirValue = new JLabel();

	JLabel detailArea = new JLabel();

	JPanel buttonPanel = new JPanel();
	JButton addButton = new JButton();
	JButton removeButton = new JButton();
	JButton propertiesButton = new JButton();

	/**
	 * Shown as the only combo item while there are no commands; several methods test item 0
	 * against it to detect that empty state.
	 */
	public static final String noCommandText = UIRes.SETTINGS.getString("M_ERR_CMD");

	public CommandPanel(BackupSet set, int modeId)
	{
		mode = modeId;
		if (modeId == 0)
		{
			items = set.getHistoryList();
		}
		else
		{
			items = set.getTempList();
		}
		setLayout(new BorderLayout(0, 0));
		setSize(300, 270);
		topPanel.setLayout(new BorderLayout(0, 0));
		add("North", topPanel);
		westPanel.setLayout(new BorderLayout(0, 0));
		topPanel.add("West", westPanel);
		borderPanel.setLayout(new BorderLayout(0, 5));
		westPanel.add("North", borderPanel);
		comboPanel.setLayout(new BorderLayout(0, 0));
		borderPanel.add("North", comboPanel);
		comboPanel.add("Center", commandCombo);
		centerPanel.setLayout(new BorderLayout(5, 0));
		borderPanel.add("Center", centerPanel);
		labelPanel.setLayout(new GridLayout(0, 1, 0, 5));
		centerPanel.add("West", labelPanel);
		commandLabel.setText("Command:");
		labelPanel.add(commandLabel);
		workDirLabel.setText("Working Directory:");
		labelPanel.add(workDirLabel);
		valuePanel.setLayout(new GridLayout(0, 1, 0, 5));
		centerPanel.add("Center", valuePanel);
		valuePanel.add(commandValue);
		valuePanel.add(workDirValue);
		westPanel.add("Center", detailArea);
		// Alignment 2 is FlowLayout.RIGHT, so the buttons line up at the right edge.
		buttonPanel.setLayout(new FlowLayout(2, 5, 5));
		westPanel.add("South", buttonPanel);
		addButton.setText("Add");
		addButton.setActionCommand("Add");
		buttonPanel.add(addButton);
		removeButton.setText("Remove");
		removeButton.setActionCommand("Remove");
		removeButton.setEnabled(false);
		buttonPanel.add(removeButton);
		propertiesButton.setText("Properties");
		propertiesButton.setActionCommand("Properties");
		propertiesButton.setEnabled(false);
		buttonPanel.add(propertiesButton);
		UiHelper.setup(this);

		// These resource texts replace the English texts set above.
		commandLabel.setText(UIRes.SETTINGS.getString("F_CMD"));
		workDirLabel.setText(UIRes.SETTINGS.getString("F_WORKDIR"));
		addButton.setText(UIRes.SETTINGS.getString("B_ADD"));
		removeButton.setText(UIRes.SETTINGS.getString("B_DEL"));
		propertiesButton.setText(UIRes.SETTINGS.getString("B_PROPERTIES"));

		borderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// A preferred width of 300 widens the west column, and a height of 1 asks for almost no
		// vertical room.
		detailArea.setPreferredSize(new Dimension(300, 1));
		comboPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		centerPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
		buttonPanel.setBorder(new EmptyBorder(0, 5, 0, 5));

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		commandCombo.setModel(model);
		// The placeholder is in place first; refresh below replaces it when the list already holds
		// commands.
		model.addElement(noCommandText);

		addButton.addActionListener(new ActionCallbackListener(this));
		propertiesButton.addActionListener(new EditCommandListener(this));
		removeButton.addActionListener(new RemoveCommandListener(this));
		commandCombo.addItemListener(new CommandSelectionListener(this));
		listener.addListener(new IntEventForwarder(this));

		refresh();
        
		return;
	}

	public final void refresh()
	{
		int dataNum = items.size();
		//no item in arraylist
		if (dataNum <= 0) {
			return;
		}
		
		//rebuild combo box
		DefaultComboBoxModel model = (DefaultComboBoxModel) commandCombo.getModel();
		model.removeAllElements();

		for(int i = 0; i < dataNum; i++)
		{
			Command set = (Command) items.get(i);
			model.addElement(set.getName());
		}
		
		// Reached only with at least one entry, so index 0 exists.
		commandCombo.setSelectedIndex(0);
		
		propertiesButton.setEnabled(true);
		removeButton.setEnabled(true);
	}
	
	//display the command and work directory of selected command
	public final void showSelectedDetail()
	{	
		//get selected index
		int index = commandCombo.getSelectedIndex();

		if(index < 0) return;

		// The placeholder clears both value labels instead of reading items, which is empty in
		// that state.
		if (index == 0 && commandCombo.getItemAt(0).equals(noCommandText)) {
			commandValue.setText("");
			workDirValue.setText("");
			return;
		}

		// Guards against a combo that holds more names than the list has entries.
		if(index >= items.size()) return;

		Command set = (Command) items.get(index);
		
		//get command and work directory
		commandValue.setText(set.getCommand());
		workDirValue.setText(set.getWorkingDirectory());
		return;
	}

	//process when an item added to command arraylist
	public final void onItemAdded()
	{
		int arraySize = items.size();
		
		//get combo count
		int count = commandCombo.getItemCount();

		// Appends only when the combo is exactly one name behind the list, so a repeated call for
		// the same addition adds nothing. With the placeholder shown, the list must hold exactly
		// one entry; for example, two names and three entries pass, while three names and three
		// entries return.
		if (count == 1 && commandCombo.getItemAt(0).equals(noCommandText))
		{
			if (arraySize != 1)
			{
				return;
			}
		}
		else if(arraySize - 1 != count)
		{
			return;
		}

		//get the last one of array
		Command set = (Command) items.get(arraySize - 1);
		
		//add the command to combo
		addCommandItem(set.getName());
	}

	//send a command text to command combo
	private final void addCommandItem(String commandText)
	{
		// The first real command replaces the placeholder and enables Remove and Properties.
		if (commandCombo.getItemCount() == 1 && commandCombo.getItemAt(0).equals(noCommandText))
		{
			commandCombo.removeAllItems();
			this.propertiesButton.setEnabled(true);
			removeButton.setEnabled(true);
		}
		//add command to combo
		commandCombo.addItem(commandText);

		//if added, combo box will set their selection to that item
		int count = commandCombo.getItemCount();
		// Selects the item just added, e.g. index 2 once the third name is in.
		commandCombo.setSelectedIndex(count - 1);
		return;
	}

	//process when an item in the arraylist is changed
	public final void onItemChanged()
	{
		//get the selected item index
		int index = commandCombo.getSelectedIndex();
		
		if(index < 0 || index >= items.size()) return;
		
		//get settings
		Command set = (Command) items.get(index);
		
		//remove and add to combo box
		commandCombo.removeItemAt(index);
		// The name is replaced by removing it and inserting it again at the same index, and is
		// then selected again because the removal moves the selection.
		commandCombo.insertItemAt(set.getName(), index);
		commandCombo.setSelectedIndex(index);
		
		return;
	}

	//remove the selected command
	public final void removeSelected()
	{
		//get selected index
		int index = commandCombo.getSelectedIndex();

		if(index < 0 || index >= items.size()) return;

		Command set = (Command) items.get(index);

		//confirm to delete
		int choice = BackupManager.confirmOnMain
		(
			UIRes.SETTINGS.format
			(
				"M_INF_CONFIRM_DEL",
				set.getName()
			),
			UIRes.SETTINGS.format
			(
				"T_CONFIRM_DEL",
				UIRes.SETTINGS.getString("T_CMDTOOL")
			)
		);

		// Any choice other than 0 cancels the removal.
		if(choice != 0) return;

		//remove from list
		items.remove(index);
		
		//remove from combo
		removeItemAt(index);

		return;
	}

	//remove by index
	private final void removeItemAt(int index)
	{
		if(index < 0 || index >= commandCombo.getItemCount()) return;
		commandCombo.removeItemAt(index);
		
		if(commandCombo.getItemCount() == 0)
		{
			// With the last command gone, the placeholder returns through addCommandItem, which
			// selects it, and both buttons are disabled again.
			addCommandItem(noCommandText);
			propertiesButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		else
		{
			// Otherwise the details of whatever item is now selected are shown.
			showSelectedDetail();
		}
		return;
	}

	//add a command
	public final void performCommand()
	{
		// Index -1 makes editCommand create a new command.
		editCommand(-1);
	}

	//edit the selected command
	public final void editSelected()
	{
		int index = commandCombo.getSelectedIndex();
		if(index < 0 || index >= items.size()) return;
		editCommand(index);
	}

	/**
	 * Asks for the name, command line and working directory of the command at index (a new one
	 * for -1), then stores it in the list and tells the listeners. A command without a name or a
	 * command line is not kept.
	 */
	protected final void editCommand(int index)
	{
		Command old = index < 0 ? null : (Command) items.get(index);
		JTextField nameField = new JTextField(old == null ? "" : old.getName(), 25);
		JTextField commandField = new JTextField(old == null ? "" : old.getCommand(), 25);
		JTextField workDirField = new JTextField(old == null ? "" : old.getWorkingDirectory(), 25);
		JPanel form = new JPanel(new BorderLayout(5, 0));
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 5));
		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
		labels.add(new JLabel(UIRes.SETTINGS.getString("F_NAME")));
		fields.add(nameField);
		labels.add(new JLabel(UIRes.SETTINGS.getString("F_CMD")));
		fields.add(commandField);
		labels.add(new JLabel(UIRes.SETTINGS.getString("F_WORKDIR")));
		fields.add(workDirField);
		form.add("West", labels);
		form.add("Center", fields);
		UiHelper.setup(form);
		// Repeats until OK is pressed with a non-blank name and command line. Cancel or closing
		// returns with nothing changed, and a blank field shows M_ERR_CMD and asks again.
		while(true)
		{
			int choice = JOptionPane.showConfirmDialog(this, form, UIRes.SETTINGS.getString("T_CMDTOOL"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if(choice != JOptionPane.OK_OPTION) return;
			if(!"".equals(nameField.getText().trim()) && !"".equals(commandField.getText().trim())) break;
			BackupManager.showDialog(this, UIRes.SETTINGS.getString("M_ERR_CMD"));
		}
		// The name and working directory are trimmed, but the command line is stored as typed; the
		// check above looks only at its trimmed form.
		Command command = new Command(nameField.getText().trim(), mode == 0 ? "PRE" : "POST",
			commandField.getText(), workDirField.getText().trim());
		if(index < 0)
		{
			// Appending puts the new command last, which is where onItemAdded reads it.
			items.add(command);
			listener.fireAdded(mode);
		}
		else
		{
			items.set(index, command);
			listener.fireChanged(mode);
		}
		// Refreshes the value labels for the current selection; the combo's own names are not
		// touched here.
		showSelectedDetail();
	}
}
