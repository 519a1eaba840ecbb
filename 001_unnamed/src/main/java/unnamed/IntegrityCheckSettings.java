/*
 * Holds one integrity-check schedule as fixed values: an enabled flag, a schedule name, and an
 * hour and minute. The no-argument form gives disabled, WEEKLY, 8:00.
 */
package unnamed;

public class IntegrityCheckSettings
{
	private boolean enabled;
	private String schedule;
	private int hour;
	private int minute;

	public IntegrityCheckSettings()
	{
		this("N", "WEEKLY", 8, 0);
	} // constructor

	public IntegrityCheckSettings(String enabled, String schedule, int hour, int minute)
	{
		// Only the exact string Y enables the check; y, N, null or anything else leaves it
		// disabled.
		this.enabled = "Y".equals(enabled);
		this.schedule = schedule;
		this.hour = hour;
		this.minute = minute;
	}

	public final boolean isEnabled()
	{
		return this.enabled;
	} // method isEnabled

	public final String getSchedule()
	{
		return this.schedule;
	} // method getSchedule

	public final int getHour()
	{
		return this.hour;
	} // method getHour

	public final int getMinute()
	{
		return this.minute;
	} // method getMinute

	/**
	 * Equality compares hour, minute and schedule only, so two settings that differ just in the
	 * enabled flag are equal.
	 */
	public final boolean equals(Object o)
	{
		if (o == null || !(o instanceof IntegrityCheckSettings))
		{
			return false;
		} // if

		IntegrityCheckSettings ics = (IntegrityCheckSettings) o;
		return this.hour == ics.getHour() && this.minute == ics.getMinute()
		        && this.schedule.equals(ics.getSchedule());
	} // method equals

	public final String toString()
	{
		return "Integrity Check";
	} // method toString
} // class IntegrityCheckSettings
