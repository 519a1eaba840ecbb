package unnamed;

/**
 * The time of a backup schedule: the hour (0-23) and minute it starts at, and how many hours it
 * may run (-1: until the backup is done).
 */
public class Schedule
{
	/**
	 * The defaults are 21:00 with no time limit.
	 */
	private int hour = 21;
	private int minute = 0;
	private int duration = -1;

	public Schedule()
	{
	}

	/**
	 * Nothing is range-checked; the values are stored as given.
	 */
	public Schedule(int hour, int minute, int duration)
	{
		this.hour = hour;
		this.minute = minute;
		this.duration = duration;
	}

	public final int getHour()
	{
		return hour;
	}

	public final void setHour(int hour)
	{
		this.hour = hour;
	}

	public final int getMinute()
	{
		return minute;
	}

	public final void setMinute(int minute)
	{
		this.minute = minute;
	}

	public final int getDuration()
	{
		return duration;
	}

	public final void setDuration(int duration)
	{
		this.duration = duration;
	}

	// The names the monthly and custom schedules give the third value of their constructors.
	public final void setAmPm(int duration)
	{
		setDuration(duration);
	}

	public final void setDayOfWeek(int duration)
	{
		setDuration(duration);
	}
}
