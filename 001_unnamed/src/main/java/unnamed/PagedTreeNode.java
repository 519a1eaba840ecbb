package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;

/**
 * A file or folder of the restore tree. A folder lists its entries when it is first expanded, a
 * page of them at a time; the page before and the page after are nodes of their own (page markers
 * 1 and 2) that a double click turns to.
 */
class PagedTreeNode extends MailTreeNode
{
	/**
	 * Entries per page. The page markers come on top of these, so a folder can show up to 1002
	 * children.
	 */
	static final int PAGE_SIZE = 1000;

	/**
	 * 1 for a node made from a listing entry, 0 for anything else.
	 */
	int itemType = 0;
	private final tr panel;
	private final String path;
	private final boolean browsable;
	private boolean loaded;
	private int pageMarker = 0;
	private int offset = 0;

	PagedTreeNode(tr panel, Object item, Icon icon, String path, boolean expandable, boolean selectable,
		boolean browsable, boolean loaded)
	{
		super(panel, item, icon, labelOf(path), expandable, selectable);
		this.panel = panel;
		this.path = path;
		this.browsable = browsable;
		this.loaded = loaded;
	}

	/**
	 * A page marker: 1 the page before, 2 the page after.
	 */
	PagedTreeNode(tr panel, int pageMarker, String label)
	{
		// A marker has no item, path or children and counts as loaded, so it never lists itself.
		this(panel, null, pageMarker == 1 ? tr.previousIcon : tr.nextIcon, "", false, false, false, true);
		this.pageMarker = pageMarker;
		this.label = label;
	}

	private static final String labelOf(String path)
	{
		String name = new File(path).getName();
		// A root such as "/" has an empty name, so the whole path becomes the label.
		return "".equals(name) ? path : name;
	}

	public final void addDummyChild()
	{
		// The empty placeholder lets a folder be expanded before it is listed; reload2 removes it.
		add(new MailTreeNode(panel, null, null, "", false, false));
	}

	/**
	 * A folder not listed yet.
	 */
	public final boolean isEnabled()
	{
		// True until reload2 has run once.
		return browsable && !loaded;
	}

	public final int getPageMarker()
	{
		return pageMarker;
	}

	/**
	 * Lists the folder's entries of the current page.
	 */
	public final void reload2()
	{
		removeAllChildren();
		// The folder is marked loaded before the query, so a failed listing is not tried again on
		// expand. The error message is shown as its only child.
		loaded = true;
		ArrayList results = new ArrayList();
		int total = 0;
		try
		{
			// The return value counts every entry of the folder, not only this page's.
			total = panel.queryPage(results, path, panel.session.getBasePath(), offset, PAGE_SIZE, "ALL");
		}
		catch (Exception e)
		{
			add(new MailTreeNode(panel, null, null, e.getMessage(), false, false));
			return;
		}
		// Example with offset 1000 and total 2500: "(1 - 1000; ...)" before the entries and "(2001
		// - 2500; ...)" after them.
		if (offset > 0)
		{
			add(new PagedTreeNode(panel, 1, pageLabel("PREVIOUS_PAGE", Math.max(0, offset - PAGE_SIZE), total)));
		}
		for (int i = 0; i < results.size(); i++)
		{
			DeltaRecord record = (DeltaRecord) results.get(i);
			boolean folder = !record.isFile();
			Icon icon = folder ? RestoreTreePanel.closedDirIcon : ndd.iconForFile(new File(record.getPath()));
			PagedTreeNode child = new PagedTreeNode(panel, record, icon, record.getPath(), folder,
				!folder || !"".equals(panel.session.getBasePath()), folder, false);
			child.itemType = 1;
			if (folder)
			{
				child.addDummyChild();
			}
			add(child);
		}
		if (offset + PAGE_SIZE < total)
		{
			add(new PagedTreeNode(panel, 2, pageLabel("NEXT_PAGE", offset + PAGE_SIZE, total)));
		}
	}

	/**
	 * "Next Page (1001 - 2000; Total: 2500)".
	 */
	private static final String pageLabel(String key, int start, int total)
	{
		// start is zero-based and the end is capped at total, so start 2000 with total 2500 gives
		// "(2001 - 2500; ...)".
		return UIRes.INSTANCE.getMessage(key) + " (" + (start + 1) + " - " + Math.min(start + PAGE_SIZE, total) + "; "
			+ UIRes.INSTANCE.getMessage("TOTAL") + ": " + total + ")";
	}

	/**
	 * Turns the folder this marker is in to the page before (1) or after (2).
	 */
	public final void reloadParent(int marker)
	{
		// A marker whose parent is not a paged folder does nothing.
		if (!(getParent() instanceof PagedTreeNode))
		{
			return;
		}
		PagedTreeNode folder = (PagedTreeNode) getParent();
		// Going back never goes below offset 0. Going forward adds 1000, and a next marker exists
		// only while offset + 1000 < total.
		folder.offset = marker == 1 ? Math.max(0, folder.offset - PAGE_SIZE) : folder.offset + PAGE_SIZE;
		// Relisting replaces every child, so the model is reloaded from the folder down.
		folder.reload2();
		((DefaultTreeModel) panel.tree.getModel()).reload(folder);
	}
}
