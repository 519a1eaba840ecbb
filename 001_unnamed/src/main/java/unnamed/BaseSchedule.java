package unnamed;

/**
 * Base of the schedule parts a backup set keeps beside its schedule list: the marks for each
 * weekday (WeeklySchedule) and the monthly rule (WeekdayRule).
 */
public class BaseSchedule
{
}
