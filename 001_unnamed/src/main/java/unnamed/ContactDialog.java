/*
 * Dialog for adding a contact or editing an existing one. The constructors build a ContactPanel
 * from the given editor and, when an entry is passed, load it and retitle the dialog. OK saves
 * through the panel and closes only if the save succeeds.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Contact's properties.
 */
public class ContactDialog extends BaseDialog {
	protected ContactPanel editor = null;

	protected final void initContact( ContactEditor contactEditor ) {
		if ( contactEditor == null )
			return;

		setTitle( UIRes.U.formatString( "T_ADD", UIRes.U.getString( "T_CONTACT" ) ) );

		// create edit panel
		editor = new ContactPanel( contactEditor );
		setContentPanel( editor );
	}

	protected final void loadContact( NamedEntry entry ) {
		if ( entry == null )
			return;

		// Relies on editor, which initContact creates in the chained constructor that runs first.
		setTitle( UIRes.U.formatString( "T_PROPERTIES", entry.getValue() ) );

		// load contact properties
		editor.setContact( entry );
	}

	public ContactDialog( Frame owner, ContactEditor contactEditor ) {
		super( owner );
		initContact( contactEditor );
	}

	public ContactDialog( Dialog owner, ContactEditor contactEditor ) {
		super( owner );
		initContact( contactEditor );
	}

	public ContactDialog( Frame owner, ContactEditor contactEditor, NamedEntry entry ) {
		this( owner, contactEditor );
		loadContact( entry );
	}

	public ContactDialog( Dialog owner, ContactEditor contactEditor, NamedEntry entry ) {
		this( owner, contactEditor );
		loadContact( entry );
	}

	/**
	 * OK (and Enter).
	 */
	protected final void onOk() {
		confirmContact();
	}

	/**
	 * Saves the contact and closes the dialog on success.
	 */
	protected final void confirmContact() {
		// A failed save returns with the dialog still open.
		if ( !editor.save() )
			return;

		// close dialog.
		closeDialog();
	}
}
