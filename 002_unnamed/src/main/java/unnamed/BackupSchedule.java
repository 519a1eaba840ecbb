/*
 * Names a backup schedule and its source, with a TimeOfDay built from day, hour and minute
 * strings. Each shorter constructor fills defaults and passes on to the next, until the full one
 * hands profile and enabled to ScheduleBase. Two schedules are equal when their names match,
 * whatever their times.
 */
package unnamed;

public class BackupSchedule extends ScheduleBase 
{
	public BackupSchedule()
	{
		this("Custom", "15", "8", "0", "-1");
	}
	
	public BackupSchedule(String name, String source, String day, String hour, String minute)
	{
		this(name, source, day, hour, minute, "FILE");		
	}
	
	public BackupSchedule(String name, String source, String day, String hour, String minute, String profile)
	{
		// The id defaults to the current time in milliseconds as a decimal string, so two
		// schedules made in the same millisecond share an id.
		this(Long.toString(System.currentTimeMillis()), name, source, day, hour, minute, profile);
	}

	public BackupSchedule(String id, String name, String source, String day, String hour, String minute, String profile)
	{
		this(id, name, source, day, hour, minute, profile, false);
	}
	
	public BackupSchedule(String id, String name, String source, String day, String hour, String minute, String profile, boolean enabled)
	{
		super(profile, enabled);
		
		this.time = new TimeOfDay();
		this.id = id;
		this.name = name;
		this.source = source;
		// Integer.parseInt throws NumberFormatException for a non-numeric or null day, hour or
		// minute, so no schedule is built. No range check follows, so the default minute "-1" is
		// stored as -1.
		this.time.setDay(Integer.parseInt(day));
		this.time.setHour(Integer.parseInt(hour));
		this.time.setMinute(Integer.parseInt(minute));
	}
	
	public final TimeOfDay getTime()
	{
		return this.time;
	}
	
	public final String getId()
	{
		return id;
	}
	
	public final String getName()
	{
		return this.name;
	}
	
	public final String getSource()
	{
		return this.source;
	}

	public final boolean equals(Object o)
	{
		if (! (o instanceof BackupSchedule))
			return false;
		
		BackupSchedule s = (BackupSchedule) o;
		
		return this.name.equals(s.getName());
	}

	public final String toString()
	{
		return this.name;
	}	
	
	private TimeOfDay time;
	private String id;
	private String name;
	private String source;
}
