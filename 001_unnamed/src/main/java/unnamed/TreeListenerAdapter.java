package unnamed;

/**
 * Passes tree events on to the log view panel.
 */
class TreeListenerAdapter extends TreeListener
{

	private final LogViewPanel view;

	TreeListenerAdapter(LogViewPanel view)
	{
		this.view = view;
	}

	/** This method is invoked when user select a tree node */
	public final void onNodeSelected(FileEvent ev)
	{
		Object o = ev.getItem();
		// Selections of items that are not SourceTreeNode are ignored.
		if (!(o instanceof SourceTreeNode))
			return;
		view.onNodeSelected((SourceTreeNode)o);
	}

	public final void onTreeChanged(FileEvent ev)
	{
		view.logPanel.refresh();
	}

}
