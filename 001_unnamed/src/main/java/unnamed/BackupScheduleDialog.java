package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * The schedule dialog of a backup set: a Lotus set's schedules run a backup type of their own (a
 * database or transaction log backup), an MS SQL set's a database, differential or log backup, a
 * MySQL set's its databases and an Exchange mail set's its mailboxes; any other set's run its files.
 */
public class BackupScheduleDialog extends ScheduleDialog
{
	/**
	 * Adds a schedule to the list when schedule is null, else edits it.
	 */
	public BackupScheduleDialog(Frame frame, ScheduleList scheduleList, String scheduleName, BaseSetting schedule)
	{
		super(frame, scheduleList, scheduleName);
		// The form is filled for editing only after the superclass has built the dialog.
		if (schedule != null)
			initializeForEdit(schedule);
	}

	public BackupScheduleDialog(Dialog dialog, ScheduleList scheduleList, String scheduleName, BaseSetting schedule)
	{
		super(dialog, scheduleList, scheduleName);
		if (schedule != null)
			initializeForEdit(schedule);
	}

	protected final BaseSettingPanel createEditor(EditorContext context)
	{
		// Equality is tested on the literals, so a null type does not throw and falls through to
		// DefaultTypePanel.
		String type = scheduleList.backupSet.getApplicationType();
		if ("Lotus Domino".equals(type) || "Lotus Notes".equals(type))
			return new LotusBackupTypePanel(context, type);
		if ("Microsoft SQL Server".equals(type))
			return new BackupTypePanel(context);
		if ("MySQL".equals(type))
			return new DatabaseTypePanel(context);
		if ("Microsoft Exchange Mail".equals(type) || "Microsoft Exchange Mail (MAPI)".equals(type))
			return new ExchangeMailboxPanel(context);
		// A System State set picks its files, like a file set, but through FileSourcePanel.
		if ("System State".equals(type))
			return new FileSourcePanel(context);
		// "FILE" and every type not named above.
		return new DefaultTypePanel(context);
	}
}
