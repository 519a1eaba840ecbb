/*
 * Holds a weekly schedule: a key, a name, seven day flags and a Schedule time, on top of the
 * backup type that BaseSetting keeps.
 */
package unnamed;

/**
 * A weekly backup schedule: the days of the week it runs on (0 Sunday to 6 Saturday) besides
 * what a daily one holds.
 */
public class DatabaseSchedule extends BaseSetting
{
	/**
	 * By default the key is the creation time in milliseconds, so two schedules made in the same
	 * millisecond get the same key.
	 */
	private String key = Long.toString(System.currentTimeMillis());
	private String text = "";
	/**
	 * The order of the flags matches the constructor's parameters, from Sunday at 0 to Saturday at
	 * 6.
	 */
	private boolean[] days = new boolean[7];
	private Schedule time = new Schedule();

	public DatabaseSchedule()
	{
	}

	public DatabaseSchedule(String text, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu,
		boolean fri, boolean sat, String hour, String minute, String duration)
	{
		// A schedule built without a type runs a "FILE" backup.
		this(text, sun, mon, tue, wed, thu, fri, sat, hour, minute, duration, "FILE");
	}

	public DatabaseSchedule(String text, boolean sun, boolean mon, boolean tue, boolean wed, boolean thu,
		boolean fri, boolean sat, String hour, String minute, String duration, String type)
	{
		this(Long.toString(System.currentTimeMillis()), text, sun, mon, tue, wed, thu, fri, sat, hour, minute,
			duration, type);
	}

	public DatabaseSchedule(String key, String text, boolean sun, boolean mon, boolean tue, boolean wed,
		boolean thu, boolean fri, boolean sat, String hour, String minute, String duration, String type)
	{
		super(type);
		this.key = key;
		this.text = text;
		days = new boolean[] {sun, mon, tue, wed, thu, fri, sat};
		// For example, "7", "30" and "60" give Schedule(7, 30, 60); text that is not a number
		// throws NumberFormatException.
		time = new Schedule(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(duration));
	}

	public final String getKey()
	{
		return key;
	}

	public final void setKey(String key)
	{
		this.key = key;
	}

	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final void addDay(int day)
	{
		// A day outside 0 to 6 throws ArrayIndexOutOfBoundsException here, and the same holds for
		// removeDay and hasDay.
		days[day] = true;
	}

	public final void removeDay(int day)
	{
		days[day] = false;
	}

	public final boolean hasDay(int day)
	{
		return days[day];
	}

	public final Schedule getTime()
	{
		return time;
	}

	public final void setTime(Schedule time)
	{
		this.time = time;
	}
}
