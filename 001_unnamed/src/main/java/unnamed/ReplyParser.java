package unnamed;

/**
 * Reads the text of a one-line server reply that is not OK, such as
 * "&lt;Reply&gt;&lt;Err&gt;message&lt;/Err&gt;&lt;/Reply&gt;": the line less its tags, "" for none.
 */
public class ReplyParser
{
	public static final String getErrorMessage(String line)
	{
		// Strips every tag, so "<Reply><Err>disk full</Err></Reply>" gives "disk full".
		return line == null ? "" : line.replaceAll("<[^>]*>", "").trim();
	}
}
