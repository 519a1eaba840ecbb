/*
 * Edits one backup schedule, and nothing is laid out until a subclass finishes building it. The
 * constructor fills every combo and picks defaults from the current clock, with a start time of
 * 21:00. A subclass adds its own parts and then calls finishLayout or buildLayout, which builds
 * the form and the four type cards and only then starts listening to the type combo. loadSetting
 * copies a stored schedule into the fields, and the getters read the user's choices back as plain
 * numbers and strings.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of a backup schedule in the schedule dialog: its name, its type (daily, weekly on
 * chosen days, monthly on a day such as the first Friday, or custom on one date), its start time
 * and how long it may run. A subclass adds what its backup type needs above (setHeaderLabel or
 * addSettingComponent) and names the backup type the schedule runs (getTypeName).
 */
public abstract class BaseSettingPanel extends JPanel implements ItemListener
{
	/**
	 * These names serve as the NameValuePair names in typeCombo and also as the CardLayout keys,
	 * so getScheduleType's result can be passed straight to show. TYPE_TEXTS follows the same
	 * order.
	 */
	public static final String[] TYPES = {"DAILY", "WEEKLY", "MONTHLY", "CUSTOM"};
	static final String[] TYPE_TEXTS = {"SCHEDULE_DAILY", "SCHEDULE_WEEKLY", "SCHEDULE_MONTHLY", "SCHEDULE_CUSTOM"};

	protected EditorContext context;

	JPanel settingPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JTextField nameField = new JTextField(20);
	JComboBox typeCombo = new JComboBox();
	JPanel typePanel = new JPanel(new CardLayout());
	/**
	 * Index 0 is Sunday and index 6 is Saturday, matching the days array, hasDay(i) in loadSetting
	 * and the isXSelected getters.
	 */
	JCheckBox[] dayBoxes = new JCheckBox[7];
	JComboBox ordinalCombo = new JComboBox(MonthlySchedule.ORDINAL_NAMES);
	JComboBox dayNameCombo = new JComboBox(MonthlySchedule.DAY_NAMES);
	JTextField yearField = new JTextField(4);
	JComboBox monthCombo = new JComboBox();
	JComboBox dayCombo = new JComboBox();
	JComboBox hourCombo = new JComboBox();
	JComboBox minuteCombo = new JComboBox();
	JComboBox durationCombo = new JComboBox();

	public BaseSettingPanel(EditorContext context)
	{
		super(new BorderLayout(0, 5));
		this.context = context;
		for (int i = 0; i < TYPES.length; i++)
			typeCombo.addItem(new NameValuePair(TYPES[i], UIRes.U.getString(TYPE_TEXTS[i])));
		String[] days = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
		for (int i = 0; i < 7; i++)
			dayBoxes[i] = new JCheckBox(UIRes.U.getString(days[i]));
		for (int i = 1; i <= 12; i++)
			monthCombo.addItem(Integer.toString(i));
		for (int i = 1; i <= 31; i++)
			dayCombo.addItem(Integer.toString(i));
		// Each item's index equals its value, so getHour and getMinute return the selected index.
		// Values below ten are padded in the text only: 7 shows as "07".
		for (int i = 0; i < 24; i++)
			hourCombo.addItem(i < 10 ? "0" + i : Integer.toString(i));
		for (int i = 0; i < 60; i++)
			minuteCombo.addItem(i < 10 ? "0" + i : Integer.toString(i));
		// The "-1" entry goes first, so "until done" is the default. Entries "1" to "23" follow;
		// getDuration parses whichever name is selected.
		durationCombo.addItem(new NameValuePair("-1", UIRes.U.getString("SCHEDULE_UNTIL_DONE")));
		for (int i = 1; i < 24; i++)
			durationCombo.addItem(new NameValuePair(Integer.toString(i), UIRes.U.format("SCHEDULE_HOURS", Integer.toString(i))));
		yearField.setDocument(new NumericDocument());
		Calendar now = Calendar.getInstance();
		yearField.setText(Integer.toString(now.get(Calendar.YEAR)));
		// Calendar.MONTH counts from 0, so it is already the combo index. The day of month counts
		// from 1, so the 15th becomes index 14.
		monthCombo.setSelectedIndex(now.get(Calendar.MONTH));
		dayCombo.setSelectedIndex(now.get(Calendar.DAY_OF_MONTH) - 1);
		hourCombo.setSelectedIndex(21);
	}

	public abstract String getTypeName();

	public abstract void setTypeName(String typeName);

	protected final void setHeaderLabel(JLabel label)
	{
		settingPanel.add(label);
	}

	protected final void addSettingComponent(Component component)
	{
		settingPanel.add(component);
	}

	/**
	 * Neither the constructor nor anything else lays the panel out, so a subclass must call this
	 * or finishLayout once its own parts are added.
	 */
	protected final void buildLayout()
	{
		finishLayout();
	}

	/**
	 * Lays the parts out once the subclass has added its own.
	 */
	protected final void finishLayout()
	{
		// Four columns put the seven day boxes in two rows, four and three.
		JPanel weekly = new JPanel(new GridLayout(0, 4));
		for (int i = 0; i < 7; i++)
			weekly.add(dayBoxes[i]);
		JPanel monthly = new JPanel(new FlowLayout(FlowLayout.LEFT));
		monthly.add(ordinalCombo);
		monthly.add(dayNameCombo);
		JPanel custom = new JPanel(new FlowLayout(FlowLayout.LEFT));
		custom.add(yearField);
		custom.add(new JLabel("-"));
		custom.add(monthCombo);
		custom.add(new JLabel("-"));
		custom.add(dayCombo);
		// A daily schedule needs no extra fields, so its card is empty.
		typePanel.add(new JPanel(), TYPES[0]);
		typePanel.add(weekly, TYPES[1]);
		typePanel.add(monthly, TYPES[2]);
		typePanel.add(custom, TYPES[3]);

		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 5));
		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
		labels.add(new JLabel(UIRes.U.getString("F_NAME")));
		fields.add(nameField);
		labels.add(new JLabel(UIRes.U.getString("F_TYPE")));
		fields.add(typeCombo);
		labels.add(new JLabel(UIRes.U.getString("F_SCHEDULE_TIME")));
		JPanel time = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		time.add(hourCombo);
		time.add(new JLabel(":"));
		time.add(minuteCombo);
		fields.add(time);
		labels.add(new JLabel(UIRes.U.getString("F_SCHEDULE_DURATION")));
		fields.add(durationCombo);
		JPanel form = new JPanel(new BorderLayout(5, 0));
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		form.add(typePanel, BorderLayout.SOUTH);
		add(settingPanel, BorderLayout.NORTH);
		add(form, BorderLayout.CENTER);
		UiHelper.applyDefaults(this);
		// The listener is added last, so card switching and context.fireChanged start only once
		// every card exists.
		typeCombo.addItemListener(this);
	}

	/**
	 * Another type picked: its part is shown and the dialog fitted to it.
	 */
	public final void itemStateChanged(ItemEvent e)
	{
		// A combo reports a DESELECTED event for the old item and a SELECTED event for the new
		// one, so returning early here handles each change once.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		((CardLayout) typePanel.getLayout()).show(typePanel, getScheduleType());
		context.fireChanged();
	}

	/**
	 * Shows a schedule of any of the four types.
	 */
	public final void loadSetting(BaseSetting setting)
	{
		setNameText(setting.getText());
		setTypeName(setting.getName());
		Schedule time = null;
		String type = TYPES[0];
		// The setting's class picks the type. DatabaseScheduleEntry is daily, DatabaseSchedule is
		// weekly, MonthlySchedule is monthly and BackupSetConfig is custom; any other class keeps
		// DAILY.
		if (setting instanceof DatabaseScheduleEntry)
			time = ((DatabaseScheduleEntry) setting).getTime();
		else if (setting instanceof DatabaseSchedule)
		{
			type = TYPES[1];
			time = ((DatabaseSchedule) setting).getTime();
			for (int i = 0; i < 7; i++)
				dayBoxes[i].setSelected(((DatabaseSchedule) setting).hasDay(i));
		}
		else if (setting instanceof MonthlySchedule)
		{
			type = TYPES[2];
			MonthlySchedule monthly = (MonthlySchedule) setting;
			time = monthly.getTimeOfDay();
			// A monthly schedule stores its duration as text. It is parsed into the time here so
			// that the duration match below works the same way for every type.
			time.setDuration(Integer.parseInt(monthly.getDuration()));
			// The ordinal counts from 1 and the combo from 0, so ordinal 1 selects the first item.
			ordinalCombo.setSelectedIndex(monthly.getWeekOrdinal() - 1);
			dayNameCombo.setSelectedItem(monthly.getDayName());
		}
		else if (setting instanceof BackupSetConfig)
		{
			type = TYPES[3];
			time = ((BackupSetConfig) setting).getSchedule();
			// The target is split on "-" into year, month and day, as getTarget writes it. Month
			// "3" becomes index 2.
			String[] date = ((BackupSetConfig) setting).getTarget().split("-");
			yearField.setText(date[0]);
			monthCombo.setSelectedIndex(Integer.parseInt(date[1]) - 1);
			dayCombo.setSelectedIndex(Integer.parseInt(date[2]) - 1);
		}
		// Selecting the matching type fires itemStateChanged when the type differs, which shows
		// that type's card.
		for (int i = 0; i < typeCombo.getItemCount(); i++)
			if (((NameValuePair) typeCombo.getItemAt(i)).getName().equals(type))
				typeCombo.setSelectedIndex(i);
		hourCombo.setSelectedIndex(time.getHour());
		minuteCombo.setSelectedIndex(time.getMinute());
		// The match compares the name strings: a duration of 5 finds "5" and -1 finds "until
		// done". If no name matches, the current choice stays.
		for (int i = 0; i < durationCombo.getItemCount(); i++)
			if (((NameValuePair) durationCombo.getItemAt(i)).getName().equals(Integer.toString(time.getDuration())))
				durationCombo.setSelectedIndex(i);
	}

	public final String getNameText()
	{
		return nameField.getText();
	}

	public final void setNameText(String text)
	{
		nameField.setText(text);
	}

	/**
	 * This returns the backup type the schedule runs, not the schedule type; that comes from
	 * getScheduleType.
	 */
	public final String getSettingName()
	{
		return getTypeName();
	}

	public final String getScheduleType()
	{
		return ((NameValuePair) typeCombo.getSelectedItem()).getName();
	}

	public final boolean isSundaySelected() { return dayBoxes[0].isSelected(); }

	public final boolean isMondaySelected() { return dayBoxes[1].isSelected(); }

	public final boolean isTuesdaySelected() { return dayBoxes[2].isSelected(); }

	public final boolean isWednesdaySelected() { return dayBoxes[3].isSelected(); }

	public final boolean isThursdaySelected() { return dayBoxes[4].isSelected(); }

	public final boolean isFridaySelected() { return dayBoxes[5].isSelected(); }

	public final boolean isSaturdaySelected() { return dayBoxes[6].isSelected(); }

	public final int getYear()
	{
		// An empty field gives 0 instead of a parse of empty text.
		return "".equals(yearField.getText()) ? 0 : Integer.parseInt(yearField.getText());
	}

	// 1 for January.
	public final int getMonth()
	{
		return monthCombo.getSelectedIndex() + 1;
	}

	public final int getDay()
	{
		return dayCombo.getSelectedIndex() + 1;
	}

	public final int getHour()
	{
		return hourCombo.getSelectedIndex();
	}

	public final int getMinute()
	{
		return minuteCombo.getSelectedIndex();
	}

	// In hours; -1 runs until the backup is done.
	public final int getDuration()
	{
		return Integer.parseInt(((NameValuePair) durationCombo.getSelectedItem()).getName());
	}

	public final String getMonthlyDuration()
	{
		return Integer.toString(getDuration());
	}

	// 1 for the first week of the month, 5 for the last.
	public final int getWeekOrdinal()
	{
		return ordinalCombo.getSelectedIndex() + 1;
	}

	public final String getDayName()
	{
		return (String) dayNameCombo.getSelectedItem();
	}

	// The date a custom schedule runs on, as year-month-day.
	public final String getTarget()
	{
		// Parts are not zero-padded, so month 3 and day 9 end in "-3-9", which loadSetting's split
		// reads back.
		return getYear() + "-" + getMonth() + "-" + getDay();
	}
}
