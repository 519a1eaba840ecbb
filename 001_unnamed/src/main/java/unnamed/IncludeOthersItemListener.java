/*
 * Fills the owner's include-others text field with the localized V_INCLUDE_OTHERS message when the
 * watched item becomes selected.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

class IncludeOthersItemListener implements java.awt.event.ItemListener
{

	// instance variables -------------------------------------------------------------------------

	private final ActionHandler2 owner;

	// constructors -------------------------------------------------------------------------------

	IncludeOthersItemListener(ActionHandler2 owner)
	{
		this.owner = owner;
	} // constructor

	// methods : ItemListener ---------------------------------------------------------------------

	public final void itemStateChanged(java.awt.event.ItemEvent e)
	{
		// Only SELECTED changes act; a DESELECTED event leaves whatever text the field already
		// holds, so switching away does not clear or restore it.
		boolean isSelectedState = e.getStateChange() == java.awt.event.ItemEvent.SELECTED;
		if (isSelectedState)
			owner.includeOthersText.setText(UIRes.MESSAGES.getMessage("V_INCLUDE_OTHERS"));
	} // method itemStateChanged
	// end methods --------------------------------------------------------------------------------

} // class IncludeOthersItemListener
