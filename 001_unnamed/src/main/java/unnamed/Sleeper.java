package unnamed;

/**
 * The transport's pause between tries, a PausableTimer.
 */
public class Sleeper extends PausableTimer
{
}
