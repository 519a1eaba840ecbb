/*
 * Tree node for a browser of MAPI folders and items that loads its contents lazily. refresh clears
 * the children, and loadChildren lists the nodes under this node's path through the panel's
 * backupManager. It splits them into folders and items, sorts each group, and adds one child node
 * per entry. Each new child then gets a placeholder child until its own refresh replaces it. Each
 * child's folder type is derived from this node's type and the child's type string, so the type
 * codes are refined level by level from root to store to user folder to a specific folder kind.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPINodes$MAPIMailNode;
import com.ixdaria.afc.microsoft.MAPINodes$MAPINode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

class MapiFolderNode extends RootNode {
	protected boolean selectable;
	/**
	 * Type code passed down and refined from the parent; it is 0 on placeholders, and values 57 or
	 * 58 make loadChildren sort items as messages.
	 */
	protected byte folderType;
	private final ExchangeTreePanel2 provider;

	/**
	 * Used by addPlaceholder to build the dummy child: it is not selectable and has folder type 0.
	 */
	public MapiFolderNode(ExchangeTreePanel2 _panel) {
		super(_panel);
		provider = _panel;
		selectable = false;
		folderType = 0;
	}

	public MapiFolderNode(ExchangeTreePanel2 _panel, Object _userObj, Icon _icon, String _label, byte _type, boolean _allowChildren, boolean _expandable, boolean _selectable) { 
		super(_panel, _userObj, _icon, _label, _allowChildren, _expandable);
		provider = _panel;
		selectable = false;
		folderType = 0;
		folderType = _type;
		selectable = _selectable;
	}

	public MapiFolderNode(ExchangeTreePanel2 _panel, Object _userObj, Icon _icon, String _label, byte _type, boolean _allowChildren) {
		// Every child built by addChildNode goes through here, so all of them are expandable and
		// selectable.
		this(_panel, _userObj, _icon, _label, _type, _allowChildren, true, true);
	}

	public final String getNodePath(){
		String _path = "";

		// Returns an empty path for placeholders or any node whose user object is not a MAPI node.
		if (userObject != null && userObject instanceof MAPINodes$MAPINode) {
			_path = ((MAPINodes$MAPINode)userObject).getPath();
		}

		return _path;
	}

	public final String getNodeType(){
		String _type = "";

		if (userObject != null && userObject instanceof MAPINodes$MAPINode) {
			_type = ((MAPINodes$MAPINode)userObject).getType();
		}

		return _type;
	}

	/**
	 * Children are removed before loading, so if listing fails the node is left with no children
	 * at all.
	 */
	public final void refresh() {
		removeAllChildren();
		loadChildren();
		for (Enumeration children = children(); children.hasMoreElements();)
			((MapiFolderNode)children.nextElement()).addPlaceholder();
	}

	protected final void loadChildren(){
		MAPINodes$MAPINode pint = null;
		Vector oMAPINodes;

		try {
			oMAPINodes = provider.backupManager.list(getNodePath());
		} catch (Exception oExp){
			return;
		}

		if (oMAPINodes != null && oMAPINodes.size() > 0) {

			Object[] objList = oMAPINodes.toArray();

			if (objList == null){
				return;
			}

			ArrayList folderList = new ArrayList();
			ArrayList itemList = new ArrayList();
 
			for (int i=0; i<objList.length; i++){
				if (!(objList[i] instanceof com.ixdaria.afc.microsoft.MAPINodes$MAPINode)) {
					continue;
				}

				MAPINodes$MAPINode pn = (MAPINodes$MAPINode)objList[i];

				if (pn.isDir()){
					folderList.add(pn);
				}
				else {
					itemList.add(pn);
				}
			}

			// Empties the returned Vector once its elements have been copied out.
			oMAPINodes.removeAllElements();

			Object[] folderArray = folderList.toArray(); 
			folderList.clear();

			Object[] itemArray = itemList.toArray();
			itemList.clear();
 
			if (folderArray != null && folderArray.length > 0){
				sortFolders(folderArray);
				for (int i=0; i<folderArray.length; i++){
					addChildNode(folderArray[i], true);
				}
			}

			if (itemArray != null && itemArray.length > 0){

				// outbox or sent items
				if (folderType == 57 ||
					folderType == 58){
					sortMessages(itemArray);
				}
				else {
					sortItems(itemArray);
				}

				for (int i=0; i<itemArray.length; i++){
					addChildNode(itemArray[i], false);
				}
			}
		}

		return;
	}

	protected final void addChildNode(Object _nodeObj, boolean _isFolder){

		if (_nodeObj == null) {
			return;
		}

		if (!(_nodeObj instanceof com.ixdaria.afc.microsoft.MAPINodes$MAPINode)) {
			return;
		}
		
		MAPINodes$MAPINode mapiChild = (MAPINodes$MAPINode)_nodeObj;
		String _subject = "";
		if (mapiChild instanceof MAPINodes$MAPIMailNode) {
			_subject = ((MAPINodes$MAPIMailNode)mapiChild).getSubject();
		}

		String _nodeType = mapiChild.getType();

		Icon _nodeIcon = ExchangeTreePanel2.iconFor(_isFolder, mapiChild.getType(), _subject);
		String _label = getNodeDisplayName(mapiChild);

		// A child starts with this node's type, and only folders with a non-empty type string are
		// refined. For example, a folder of type IPF.Inbox under a type-33 node becomes 53, but
		// under any other parent it keeps the parent's type. Items always inherit the parent's
		// type.
		byte _theFolderType = folderType;

		if (_isFolder && _nodeType != null && !"".equals(_nodeType)){
			if (_theFolderType == 1){ // root
				if (_nodeType.equals("PRIVATE_STORE_TYPE")){
					_theFolderType = 17;
				}
				else if (_nodeType.equals("PUBLIC_STORE_TYPE")){
					_theFolderType = 18;
				}
			}
			else if (_theFolderType == 17){ // private store
				if (_nodeType.equals("USER_TYPE")){
					_theFolderType = 33;
				}
			}
			else if (_theFolderType == 33){ // user's folder
				// The checks match prefixes, so any type string that begins with one of these
				// names maps to the same code.
				if (_nodeType.startsWith("IPF.Appointment")){
					_theFolderType = 49;
				}
				else if (_nodeType.startsWith("IPF.Contact")){
					_theFolderType = 50;
				}
				else if (_nodeType.startsWith("IPF.DeletedItems")){
					_theFolderType = 51;
				}
				else if (_nodeType.startsWith("IPF.Drafts")){
					_theFolderType = 52;
				}
				else if (_nodeType.startsWith("IPF.Inbox")){
					_theFolderType = 53;
				}
				else if (_nodeType.startsWith("IPF.Journal")){
					_theFolderType = 54;
				}
				else if (_nodeType.startsWith("IPF.JunkEmail")){
					_theFolderType = 55;
				}
				else if (_nodeType.startsWith("IPF.StickyNote")){
					_theFolderType = 56;
				}
				else if (_nodeType.startsWith("IPF.Outbox")){
					_theFolderType = 57;
				}
				else if (_nodeType.startsWith("IPF.SentItems")){
					_theFolderType = 58;
				}
				else if (_nodeType.startsWith("IPF.Task")){
					_theFolderType = 59;
				}
			}
		}

		MapiFolderNode _childNode = new MapiFolderNode(this.provider, mapiChild, _nodeIcon, _label, _theFolderType, _isFolder);

		add(_childNode);
		return;
	}

	public final void addPlaceholder() {

		// Nodes built as not expandable get no placeholder child.
		if ( expandable == false ) {
			return;
		}

		MapiFolderNode node = new MapiFolderNode(provider);
		add(node);
	}

	private final String getNodeDisplayName(MAPINodes$MAPINode _node){

		if (_node == null) {
			return "";
		}

		String _displayName = _node.getDisplayName();

		// Label text shows a backslash wherever the panel's separator appears in the display name.
		if (_displayName != null && _displayName.indexOf(ExchangeTreePanel2.separator) != -1){
			_displayName = StringUtil.replaceString(_displayName, ExchangeTreePanel2.separator, "\\");
		}
		return _displayName;
	}

	private final void sortFolders(Object[] folders){
		Arrays.sort(folders, new MapiNodeNameComparator(this));
	}

	private final void sortMessages(Object[] messages){
		Arrays.sort(messages, new MapiMessageComparator(this));
	}

	private final void sortItems(Object[] items){
		Arrays.sort(items, new MapiItemComparator(this));
	}

	public final boolean isSelectable(){
		return selectable;
	}

	/**
	 * Static bridge that lets code outside this class use the private display-name logic, given a
	 * node as context.
	 */
	static final String getDisplayNameOf(
		final MapiFolderNode _context, final MAPINodes$MAPINode mapiNode) {
		return _context.getNodeDisplayName(mapiNode);
	}
}
