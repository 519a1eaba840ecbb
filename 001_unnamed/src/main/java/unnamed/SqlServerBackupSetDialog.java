/*
 * Dialog that creates a new Microsoft SQL Server backup set with default values. createBackupSet
 * fills in the set. The two panel getters then build a SouthPanel and a ScheduleList from that
 * set, once each, so they depend on createBackupSet having run first. If the session cannot be
 * opened, createBackupSet returns without setting any default.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Dialog that makes a new MS SQL Server backup set: its settings, its databases, its schedules
 * (a full database backup at 21:00 and transaction log backups on weekdays).
 */
public class SqlServerBackupSetDialog extends BackupSetDialogBase
{
	public SqlServerBackupSetDialog(Frame parent)
	{
		super(parent);
		setTitle(UIRes.U.formatMessage("T_ADD", UIRes.U.formatMessage("SPACE_F", UIRes.U.getMessage("C_NEW_SQLBSET"))));
		infoMessage = UIRes.U.formatMessage("M_INF_NEW_BSET2", UIRes.U.getMessage("V_DATABASE"));
		sourceErrorMessage = UIRes.U.formatMessage("M_ERR_SOURCE", UIRes.U.getMessage("V_DATABASE"));
	}

	protected final void createBackupSet()
	{
		try
		{
			// Any exception here ends the method before any field of the set is filled in.
			backupSet = new BackupSet(BrandResources.getSession());
		}
		catch (Exception e)
		{
			return;
		}
		backupSet.setApplicationType("Microsoft SQL Server");
		backupSet.setDestinationDir("C:\\Backup\\MSSQL");
		backupSet.setEnabledFlag("N");
		// The id is the current time in milliseconds as decimal text.
		backupSet.setBackupSetId(Long.toString(System.currentTimeMillis()));
		String name = "MSSQL" + UIRes.U.getMessage("V_BSet") + "-";
		// Takes the lowest free suffix counting from 1. If the names ending in 1 and 2 are already
		// taken, the set's name ends in 3.
		int count = 1;
		while (existingNames.contains(name + count))
			count++;
		backupSet.setName(name + count);
		backupSet.setBackupOptions(new BackupOptions());
		backupSet.setBlockSize(131072L);

		// Both defaults go into the weekly list, which is the list ScheduleList.listOf picks for a
		// DatabaseSchedule.
		ArrayList schedules = backupSet.getWeeklySchedules();
		// Each schedule takes seven flags, then the hour "21", the minute "0", "-1" and a type.
		// This one sets a single flag and has type DATABASE; the next sets four flags and has type
		// LOG.
		schedules.add(new DatabaseSchedule(Long.toString(System.currentTimeMillis()),
			UIRes.U.formatMessage("N_Schedule", UIRes.U.getMessage("V_DATABASE")),
			false, false, false, false, false, true, false, "21", "0", "-1", "DATABASE"));
		// The id is one millisecond later, so the two schedules never share an id, even when both
		// are made within the same millisecond.
		schedules.add(new DatabaseSchedule(Long.toString(System.currentTimeMillis() + 1),
			UIRes.U.formatMessage("N_Schedule", UIRes.U.getMessage("V_BACKUP_TL")),
			false, true, true, true, true, false, false, "21", "0", "-1", "LOG"));

		backupSet.setLocalHost(true);
		backupSet.setSkipEmpty(false);
		backupSet.setErrorCount(1);
		backupSet.setWarningCount(0);
		backupSet.setAvailable(false);
		backupSet.setAutoSchedule(true);
		backupSet.setRecursive(true);
		backupSet.setDateCode("I");
	}

	protected final Component getCenterComponent()
	{
		// Built on the first call and reused on later calls, so every call returns the same panel.
		if (panel == null)
			panel = new SouthPanel(backupSet);
		return panel;
	}

	protected final Component createSchedulePanel()
	{
		if (schedulePanel == null)
			schedulePanel = new ScheduleList(backupSet);
		return schedulePanel;
	}
}
