package unnamed;

/**
 * The schedule editor of TreeNodeDialog: the plain one.
 */
public class OwnerTreeNode extends DefaultTypePanel
{
	/**
	 * Adds nothing to DefaultTypePanel and passes the editor context as it is.
	 */
	public OwnerTreeNode(EditorContext context)
	{
		super(context);
	}
}
