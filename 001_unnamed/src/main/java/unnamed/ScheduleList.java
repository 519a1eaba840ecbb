package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The backup schedules of a set, with buttons to add one, remove one and edit one in the schedule
 * dialog. The set keeps each type in its own list: the daily schedules in getDailySchedules, the
 * weekly ones in getWeeklySchedules, the monthly ones in getMonthlySchedules and the custom ones in
 * getCustomSchedules.
 */
public class ScheduleList extends JPanel
{
	protected BackupSet backupSet;

	DefaultListModel listModel = new DefaultListModel();
	JList scheduleList = new JList(listModel);
	JButton addButton = new JButton(UIRes.U.getString("B_ADD"));
	JButton removeButton = new JButton(UIRes.U.getString("B_DEL"));
	JButton propertiesButton = new JButton(UIRes.U.getString("B_PROPERTIES"));

	public ScheduleList(BackupSet backupSet)
	{
		super(new BorderLayout(0, 5));
		this.backupSet = backupSet;
		// Rows are filled daily, weekly, monthly, then custom, so the list is grouped by type.
		ArrayList[] lists = {backupSet.getDailySchedules(), backupSet.getWeeklySchedules(),
			backupSet.getMonthlySchedules(), backupSet.getCustomSchedules()};
		for (int i = 0; i < lists.length; i++)
			for (int j = 0; j < lists[i].size(); j++)
				listModel.addElement(lists[i].get(j));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(propertiesButton);
		add(new JScrollPane(scheduleList), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		ActionRouter router = new ActionRouter(this);
		addButton.addActionListener(router);
		removeButton.addActionListener(router);
		propertiesButton.addActionListener(router);
		UiHelper.applyDefaults(this);
	}

	/**
	 * The set's list that holds schedules of the type of setting.
	 */
	protected final ArrayList listOf(BaseSetting setting)
	{
		// The checks run in this order; a setting that matches none of them is filed as custom.
		if (setting instanceof DatabaseScheduleEntry)
			return backupSet.getDailySchedules();
		if (setting instanceof DatabaseSchedule)
			return backupSet.getWeeklySchedules();
		if (setting instanceof MonthlySchedule)
			return backupSet.getMonthlySchedules();
		return backupSet.getCustomSchedules();
	}

	public final void addSchedule(BaseSetting schedule)
	{
		// The schedule is appended both to the set's list and to the display. Then the new row is
		// selected and scrolled into view.
		listOf(schedule).add(schedule);
		listModel.addElement(schedule);
		scheduleList.setSelectedValue(schedule, true);
	}

	/**
	 * The schedule edited (the one selected) is replaced by schedule, which may be of another type.
	 */
	public final void updateSchedule(BaseSetting schedule)
	{
		// This relies on the edited schedule still being selected; with no selection the index is
		// -1 and get throws. The old schedule leaves its type's list and the new one joins its
		// own, so a change of type moves it between lists. The row keeps its position.
		int index = scheduleList.getSelectedIndex();
		BaseSetting old = (BaseSetting) listModel.get(index);
		listOf(old).remove(old);
		listOf(schedule).add(schedule);
		listModel.set(index, schedule);
	}

	public final void removeSchedule(BaseSetting schedule)
	{
		// Only the first equal element is removed from each list.
		listOf(schedule).remove(schedule);
		listModel.removeElement(schedule);
	}

	// Add.
	final void okButtonPressed(ActionEvent e)
	{
		showDefaultDialog();
	}

	// Remove: the selected schedule, once the user confirms.
	final void cancelButtonPressed(ActionEvent e)
	{
		BaseSetting selected = (BaseSetting) scheduleList.getSelectedValue();
		// The removal happens only when confirmOnMain returns 0.
		if (selected != null && BackupManager.confirmOnMain(UIRes.U.format("M_INF_CONFIRM_DEL", selected.getText()),
			UIRes.U.format("T_CONFIRM_DEL", UIRes.U.getString("T_SCHEDULE"))) == 0)
			removeSchedule(selected);
	}

	// Properties: the selected schedule.
	final void helpButtonPressed(ActionEvent e)
	{
		BaseSetting selected = (BaseSetting) scheduleList.getSelectedValue();
		if (selected != null)
			showDialog(selected);
	}

	/**
	 * Opens the schedule dialog to add a schedule.
	 */
	protected void showDefaultDialog()
	{
		showDialog(null);
	}

	/**
	 * Opens the schedule dialog on schedule, or to add one when it is null.
	 */
	protected void showDialog(BaseSetting schedule)
	{
		ScheduleDialog dialog;
		Container ancestor = getTopLevelAncestor();
		// The dialog is parented to the window holding this list. Any ancestor that is not a
		// Dialog is cast to Frame.
		if (ancestor instanceof Dialog)
			dialog = new BackupScheduleDialog((Dialog) ancestor, this, backupSet.getName(), schedule);
		else
			dialog = new BackupScheduleDialog((Frame) ancestor, this, backupSet.getName(), schedule);
		dialog.setVisible(true);
	}
}
