package unnamed;

/**
 * The time stamp that starts a line of the transport's debug output.
 */
public class Timestamps
{
	/**
	 * Both methods give the same text: the time stamp followed by one space.
	 */
	public static final String prefix() { return DateUtil.getTimestamp() + " "; }
	public static final String timestamp() { return DateUtil.getTimestamp() + " "; }
}
