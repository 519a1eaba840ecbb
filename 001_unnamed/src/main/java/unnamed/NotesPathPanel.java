package unnamed;

import com.ixdaria.afc.lotus.LotusRes;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The notes.ini path of a Lotus Domino or Notes set, which the set keeps as its domain name: shown
 * in a field, stored back by applyIniPath.
 */
public class NotesPathPanel extends JPanel
{
	JLabel iniPathLabel = new JLabel(new LotusRes().getMessage(LotusRes.NOTES_V5_NOTES_INI_DESC));
	JTextField iniPathField = new JTextField();
	private BackupSet settings;

	public NotesPathPanel(BackupSet settings)
	{
		super(new BorderLayout(5, 0));
		this.settings = settings;
		add(iniPathLabel, BorderLayout.WEST);
		add(iniPathField, BorderLayout.CENTER);
		// With no set, the field starts blank.
		if (settings != null)
			iniPathField.setText(settings.getDomainName());
	}

	public final void applyIniPath()
	{
		// Surrounding spaces are trimmed before storing. Unlike the constructor, this needs a
		// non-null set.
		settings.setDomainName(iniPathField.getText().trim());
	}
}
