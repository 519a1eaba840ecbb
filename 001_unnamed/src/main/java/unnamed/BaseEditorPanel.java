package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

/**
 * A schedule list whose subclass opens the schedule dialog of its set's type and gives each
 * schedule's row (createTaskPanel). Remove and Properties are enabled while a row is selected.
 */
public abstract class BaseEditorPanel extends ScheduleList
{
	public BaseEditorPanel(BackupSet backupSet)
	{
		super(backupSet);
		scheduleList.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused)
			{
				// Each row shows the summary of an editor made for that setting on every paint, so
				// the list must only hold BaseSetting objects.
				return super.getListCellRendererComponent(list, createTaskPanel((BaseSetting) value).getSummary(), index, selected, focused);
			}
		});
		scheduleList.addListSelectionListener(new ListSelectionForwarder(this));
		// Called once with no event so that Remove and Properties start out disabled.
		onSelectionChanged(null);
	}

	protected abstract ItemEditor createTaskPanel(BaseSetting setting);

	protected abstract void showDefaultDialog();

	protected abstract void showDialog(BaseSetting setting);

	final void onSelectionChanged(ListSelectionEvent event)
	{
		// An index of -1 means no row is selected.
		boolean selected = scheduleList.getSelectedIndex() != -1;
		removeButton.setEnabled(selected);
		propertiesButton.setEnabled(selected);
	}
}
