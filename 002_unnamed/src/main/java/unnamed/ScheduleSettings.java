/*
 * Fixed settings of one schedule: timestamp, name, frequency, interval, start time, seven flags,
 * retry, keep and copy counts, and a year. All values are set once in the constructor and only
 * read afterwards.
 */
package unnamed;

import java.util.Calendar;

public class ScheduleSettings 
{
	public ScheduleSettings()
	{
		// Defaults are the current timestamp, an empty name and start time, "DAILY" with interval
		// 7, every flag false, counts of 1, and the current year from a calendar in the default
		// time zone.
		this(System.currentTimeMillis(), "", "DAILY", 7, "", false, false, false, false, false, false, false, 1, 1, 1, Calendar.getInstance().get(Calendar.YEAR));
	}
	
	/**
	 * The flag parameters run monitor, enable, lock, delete, verify, compress, encrypt. This
	 * differs from the field order, so arguments must follow the parameter list, not the field
	 * list.
	 */
	public ScheduleSettings(long ts, String name, String freq, int interval, String startTime, boolean monitor, boolean enable, boolean lock, boolean delete, boolean verify, boolean compress, boolean encrypt, int retry, int keepn, int copyn, int year)
	{
		this.timestamp = ts;
		this.name = name;
		this.frequency = freq;
		this.interval = interval;
		this.startTime = startTime;
		this.enabled = enable;
		this.locked = lock;
		this.deleted = delete;
		this.verified = verify;		
		this.compressed = compress;
		this.encrypted = encrypt;
		this.monitored = monitor;
		this.retryCount = retry;
		this.keepCount = keepn;
		this.copyCount = copyn;
		this.year = year;
	}
	
	public final int getYear()
	{
		return this.year;
	}
	
	public final int getCopyCount()
	{
		return this.copyCount;
	}

	public final int getKeepCount()
	{
		return this.keepCount;
	}
	
	public final int getRetryCount()
	{
		return this.retryCount;
	}
	
	public final boolean isMonitored()
	{
		return this.monitored;
	}
	
	public final boolean isCompressed()
	{
		return this.compressed;
	}
	
	public final boolean isEncrypted()
	{
		return this.encrypted;
	}	
	
	public final boolean isVerified()
	{
		return this.verified;
	}
	
	public final boolean isDeleted()
	{
		return this.deleted;
	}
	
	public final boolean isLocked()
	{
		return this.locked;
	}
	
	public final boolean isEnabled()
	{
		return this.enabled;
	}
	
	public final String getStartTime()
	{
		return this.startTime;
	}
	
	public final int getInterval()
	{
		return this.interval;
	}
	
	public final String getFrequency()
	{
		return this.frequency;
	}
	
	public final String getName()
	{
		return this.name;
	}
	
	public final long getTimestamp()
	{
		return this.timestamp;
	}	
	
	private long timestamp;
	private String name;
	private String frequency;
	private int interval;
	private String startTime;
	private boolean enabled;
	private boolean locked;
	private boolean deleted;
	private boolean verified;
	private boolean encrypted;
	private boolean compressed;	
	private boolean monitored;
	private int retryCount;
	private int keepCount;
	private int copyCount;
	private int year;
}
