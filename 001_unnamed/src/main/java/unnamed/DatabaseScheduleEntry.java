package unnamed;

/**
 * A daily backup schedule: its key, its name (the text), the backup type it runs (the setting's
 * name: "FILE", or "DATABASE" or "LOG" for the database types) and its time.
 */
public class DatabaseScheduleEntry extends BaseSetting
{
	private String key = Long.toString(System.currentTimeMillis());
	private String text = "";
	private Schedule time = new Schedule();

	public DatabaseScheduleEntry()
	{
	}

	public DatabaseScheduleEntry(String text, String hour, String minute, String duration)
	{
		// Without a type, the entry runs a FILE backup.
		this(text, hour, minute, duration, "FILE");
	}

	public DatabaseScheduleEntry(String text, String hour, String minute, String duration, String type)
	{
		// The key keeps its field default, the creation time in milliseconds.
		super(type);
		this.text = text;
		// hour, minute and duration must be decimal integers, or NumberFormatException is thrown.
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

	public final Schedule getTime()
	{
		return time;
	}

	public final void setTime(Schedule time)
	{
		this.time = time;
	}
}
