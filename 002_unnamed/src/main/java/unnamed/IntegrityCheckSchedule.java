/*
 * Holds when and how often an integrity check runs; equality compares hour, minute and frequency
 * but not the enabled flag.
 */
package unnamed;

public class IntegrityCheckSchedule 
{
	public IntegrityCheckSchedule()
	{
		// The default is disabled, weekly, at 8:00.
		this("N", "WEEKLY", 8, 0);
	}
	
	public IntegrityCheckSchedule(String enabled, String freq, int hours, int minutes)
	{
		// Only the exact string "Y" enables the check; "y", "N" and null all give false.
		this.enabled = "Y".equals(enabled);
		this.frequency = freq;
		this.hour = hours;
		this.minute = minutes;		
	}
	
	public final boolean isEnabled()
	{
		return this.enabled;
	}
	
	public final String getFrequency()
	{
		return this.frequency;
	}
	
	public final int getHour()
	{
		return this.hour;
	}
	
	public final int getMinute()
	{
		return this.minute;
	}	

	public final boolean equals(Object o)
	{
		if (o == null || ! (o instanceof IntegrityCheckSchedule))
			return false;
		
		IntegrityCheckSchedule s = (IntegrityCheckSchedule) o;
		
		return hour == s.getHour() &&
			   minute == s.getMinute() &&
			   frequency.equals(s.getFrequency());
	}

	public final String toString()
	{
		return "Integrity Check";
	}	
	
	private boolean enabled;
	private String frequency;
	private int hour;
	private int minute;
}
