package unnamed;

/**
 * The schedule editor of AlternateDialog: the plain one.
 */
public class AlternatePanel extends DefaultTypePanel
{
	/**
	 * Adds nothing to DefaultTypePanel; the context goes to it unchanged.
	 */
	public AlternatePanel(EditorContext context)
	{
		super(context);
	}
}
