/*
 * Holds one backup set's name, key, target and a Schedule of minute, hour and day of week, plus
 * the type and active flag passed to BaseSetting. Every constructor chains down to the
 * eight-argument one, which parses the three schedule strings as ints. The no-argument form gives
 * key "Custom", target "15", minute 8, hour 0, day -1, type "FILE", inactive, and a name taken
 * from the current time in milliseconds. Equality and toString both rest on the key alone.
 */
package unnamed;

public class BackupSetConfig extends BaseSetting {
	private String name;

	private String key;

	private String target;

	private Schedule schedule = new Schedule();

	public BackupSetConfig() {
		this("Custom", "15", "8", "0", "-1");
	}

	public BackupSetConfig(String key, String computerName, String minutes, String hour, String dayOfTheWeek) {
		this(key, computerName, minutes, hour, dayOfTheWeek, "FILE");
	}

	public BackupSetConfig(String key, String computerName, String minutes, String hour, String dayOfTheWeek, String type) {
		this(Long.toString(System.currentTimeMillis()), key, computerName, minutes, hour, dayOfTheWeek, type);
	}

	public BackupSetConfig(String name, String key, String computerName, String minutes, String hour, String dayOfTheWeek, String type) {
		this(name, key, computerName, minutes, hour, dayOfTheWeek, type, false);
	}

	public BackupSetConfig(String name, String key, String computerName, String minutes, String hour, String dayOfTheWeek, String type, boolean isActive) {
		super(type, isActive);
		this.name = name;
		this.key = key;
		this.target = computerName;
		// A minutes, hour or day string that is not an integer throws NumberFormatException out of
		// the constructor.
		this.schedule.setMinute(Integer.parseInt(minutes));
		this.schedule.setHour(Integer.parseInt(hour));
		this.schedule.setDayOfWeek(Integer.parseInt(dayOfTheWeek));
	}

	public final void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public final Schedule getSchedule() {
		return this.schedule;
	}

	/**
	 * setText and getText read and write the name field.
	 */
	public final void setText(String name) {
		this.name = name;
	}

	public final String getText() {
		return this.name;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setTarget(String target) {
		this.target = target;
	}

	public final String getTarget() {
		return this.target;
	}

	/**
	 * Two configs are equal when their keys match, whatever their names, targets or schedules. A
	 * null key on this object throws NullPointerException here.
	 */
	public final boolean equals(Object givenKey) {
		if (!(givenKey instanceof BackupSetConfig))
			return false;
		BackupSetConfig anotherKey = (BackupSetConfig) givenKey;
		return this.key.equals(anotherKey.getKey());
	}

	public final String toString() {
		return this.key;
	}
}
