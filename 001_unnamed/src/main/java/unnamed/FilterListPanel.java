/*
 * Lists the filters of one backup set and lets the user add, remove or edit them. The list model
 * is filled from the set's filter list and then updated in step with it. Remove takes the filter
 * out of both the set and the model. Add and edit open the filter dialog on the set's list and
 * change the model only when the dialog reports it was saved.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The filters of a backup set (getFilters), with buttons to add one, remove one and edit one in
 * the filter dialog (ActionHandler2).
 */
public class FilterListPanel extends JPanel implements ActionListener
{
	protected BackupSet backupSet;

	DefaultListModel listModel = new DefaultListModel();
	JList filterList = new JList(listModel);
	JButton addButton = new JButton(UIRes.U.getString("B_ADD"));
	JButton removeButton = new JButton(UIRes.U.getString("B_DEL"));
	JButton propertiesButton = new JButton(UIRes.U.getString("B_PROPERTIES"));

	public FilterListPanel(BackupSet backupSet)
	{
		super(new BorderLayout(0, 5));
		this.backupSet = backupSet;
		for (int i = 0; i < backupSet.getFilters().size(); i++)
			listModel.addElement(backupSet.getFilters().get(i));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(propertiesButton);
		add(new JScrollPane(filterList), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		propertiesButton.addActionListener(this);
		UiHelper.applyDefaults(this);
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Add ignores the current selection. Remove and edit need a selected filter and do nothing
		// without one.
		BackupFilter selected = (BackupFilter) filterList.getSelectedValue();
		if (e.getSource() == addButton)
			selected = null;
		else if (selected == null)
			return;
		if (e.getSource() == removeButton)
		{
			// Any answer other than 0 keeps the filter.
			if (BackupManager.confirmOnMain(UIRes.U.format("M_INF_CONFIRM_DEL", selected.getName()),
				UIRes.U.format("T_CONFIRM_DEL", UIRes.U.getString("T_FILTER"))) != 0)
				return;
			backupSet.getFilters().remove(selected);
			listModel.removeElement(selected);
			return;
		}
		// The call returns only after the dialog closes, so saved and filter can be read right
		// after it.
		ActionHandler2 dialog = new ActionHandler2(SwingUtilities.getWindowAncestor(this), backupSet.getFilters(), selected);
		dialog.setVisible(true);
		if (!dialog.saved)
			return;
		// An edit replaces the old entry in the list at its current position.
		if (selected == null)
			listModel.addElement(dialog.filter);
		else
			listModel.set(listModel.indexOf(selected), dialog.filter);
		// Selects the new or edited filter and scrolls it into view.
		filterList.setSelectedValue(dialog.filter, true);
	}
}
