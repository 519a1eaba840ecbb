/*
 * Mutable holder for day, hour and minute with no range checks, so values such as BackupSchedule's
 * default minute of -1 are kept as given.
 */
package unnamed;

public class TimeOfDay
{
	public final void setDay(int day)
	{
		this.day = day;
	}
	
	public final int getDay()
	{
		return this.day;
	}
	
	public final void setHour(int hour)
	{
		this.hour = hour;
	}
	
	public final int getHour()
	{
		return this.hour;
	}
	
	public final void setMinute(int minute)
	{
		this.minute = minute;
	}
	
	public final int getMinute()
	{
		return this.minute;
	}
	
	private int day;
	private int hour;
	private int minute;
}
