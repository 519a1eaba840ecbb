/*
 * Holds one monthly schedule entry: a week ordinal, a day name, a duration, a time of day, a label
 * and a key. Each constructor fills in a default and passes on to the next one. The defaults are
 * content "FILE", a label from the current time, and disabled false. Numeric fields arrive as text
 * and are parsed once in the final constructor. Identity, display and the editable text all come
 * from the key.
 */
package unnamed;

public class MonthlySchedule extends BaseSetting
{
	/**
	 * The constructors store dayName as given, without checking it against this list.
	 */
	public final static String[] DAY_NAMES = new String[] {
		"Day",
		"Weekday",
		"Weekend",
		"Sunday",
		"Monday",
		"Tuesday",
		"Wednesday",
		"Thursday",
		"Friday",
		"Saturday"
	};

	public final static String[] ORDINAL_NAMES = new String[] {
		"First",
		"Second",
		"Third",
		"Fourth",
		"Last"
	};
	
	private String label;
	private String key;
	private int weekOrdinal;
	private String dayName;
	private String duration;
	private Schedule timeOfDay = new Schedule();
	
	public MonthlySchedule()
	{
		// Defaults: key "Monthly-Schedule", the first (1) Friday at 8:00, run until done (-1).
		this("Monthly-Schedule", "1", "Friday", "-1", "8", "0", "-1");
	}
	
	public MonthlySchedule(String key, String weekOrdinal, String dayName,
		String duration, String hour, String min, String ampm)
	{
		// Content defaults to "FILE".
		this(key, weekOrdinal, dayName, duration, hour, min, ampm, "FILE");
	}
		
	public MonthlySchedule(String key, String weekOrdinal, String dayName,
		String duration, String hour, String min, String ampm, String content)
	{
		// The label defaults to the current time in milliseconds, written as decimal text.
		this(Long.toString(System.currentTimeMillis()), key, weekOrdinal, 
		     dayName, duration, hour, min, ampm, content);
	}

	public MonthlySchedule(String label, String key, String weekOrdinal, String dayName,
		String duration, String hour, String min, String ampm, String content)
	{
		// A new schedule starts enabled.
		this(label, key, weekOrdinal, dayName, duration, hour, min, ampm, content,
		     false);		
	}

	public MonthlySchedule(String label, String key, String weekOrdinal, String dayName,
		String duration, String hour, String min, String ampm, String content, boolean disabled)
	{
		super(content, disabled);
		this.label = label;
		this.key = key;
		// Non-numeric text throws NumberFormatException here. For example, weekOrdinal "1" becomes
		// 1 and hour "8" becomes 8.
		this.weekOrdinal = Integer.parseInt(weekOrdinal);
		this.dayName = dayName;
		this.duration = duration;
		timeOfDay.setHour(Integer.parseInt(hour));
		timeOfDay.setMinute(Integer.parseInt(min));
		timeOfDay.setAmPm(Integer.parseInt(ampm));
	}

	public final void setTimeOfDay(Schedule timeOfDay)
	{
		this.timeOfDay = timeOfDay;
	}
	
	public final Schedule getTimeOfDay()
	{
		return timeOfDay;
	}
	
	public final void setWeekOrdinal(int weekOrdinal)
	{
		this.weekOrdinal = weekOrdinal;	
	}
	
	public final int getWeekOrdinal()
	{
		return weekOrdinal;
	}

	public final void setDayName(String dayName)
	{
		this.dayName = dayName;
	}
	
	public final String getDayName()
	{
		return dayName;
	}

	public final void setDuration(String duration)
	{
		this.duration = duration;
	}
	
	public final String getDuration()
	{
		return duration;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final void setKey(String key)
	{
		this.key = key;
	}

	public final String getKey()
	{
		return key;
	}

	/** @see java.lang.Object#equals(java.lang.Object) */	
	public final boolean equals(Object o)
	{
		// Two schedules are equal when their keys match, whatever their times or days.
		if(!(o instanceof MonthlySchedule)) return false;
		MonthlySchedule other = (MonthlySchedule) o;
		return key.equals(other.getKey());
	}

	public final String toString()
	{
		return key;
	}

	// The schedule's name as shown and edited (the key).
	public final String getText()
	{
		return key;
	}

	/**
	 * Editing the text renames the key, which changes both equals and toString.
	 */
	public final void setText(String text)
	{
		key = text;
	}
}
