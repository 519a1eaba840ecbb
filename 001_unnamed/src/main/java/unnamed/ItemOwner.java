package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The first run, when config.sys holds no login: the language and the backup server are asked
 * for (custom.xml's presets shown), written to config.sys, and the logon window follows. Cancel
 * leaves the program.
 */
public class ItemOwner extends BaseDialog
{
	JPanel outerPanel = new JPanel(new BorderLayout(5, 0));
	JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel serverPanel = new JPanel(new BorderLayout(2, 0));
	JLabel languageLabel = new JLabel();
	JLabel serverLabel = new JLabel();
	JComboBox languageCombo = new JComboBox();
	JComboBox protocolCombo = new JComboBox(BackupLauncher.PROTOCOLS);
	JTextField hostField = new JTextField(20);

	public ItemOwner()
	{
		super();
		setTitle(BrandResources.getTitle());
		PropertyConfigFile config = BrandResources.getSession().getConfig();
		BackupLauncher.selectLanguage(languageCombo, config.getLanguage());
		// Any protocol other than "https", in any case, is shown as http.
		protocolCombo.setSelectedItem("https".equalsIgnoreCase(config.getProtocol()) ? "https" : "http");
		hostField.setText(config.getHost());

		labelPanel.add(languageLabel);
		fieldPanel.add(languageCombo);
		serverPanel.add(protocolCombo, BorderLayout.WEST);
		serverPanel.add(hostField, BorderLayout.CENTER);
		// When the server row is hidden, OK still saves the protocol and host loaded from
		// config.sys.
		if (!BrandResources.getSession().getRestrictions().isServerHidden())
		{
			labelPanel.add(serverLabel);
			fieldPanel.add(serverPanel);
		}
		outerPanel.add(labelPanel, BorderLayout.WEST);
		outerPanel.add(fieldPanel, BorderLayout.CENTER);
		addCenterPanel(outerPanel);
		// Texts are set before the listeners are added, so this first fill fires no language
		// change.
		setTexts();

		languageCombo.addItemListener(new ComboItemListener(this));
		hostField.addKeyListener(new KeyTypedAdapter(this));
		UiHelper.applyDefaults(this);
	}

	public static final void open()
	{
		new ItemOwner().setVisible(true);
	}

	private final void setTexts()
	{
		languageLabel.setText(UIRes.U.getString("F_LANGUAGE"));
		serverLabel.setText(UIRes.U.format("P_COLON", UIRes.U.getString("T_SERVER")));
		okButton.setText(UIRes.U.getString("B_OK"));
		cancelButton.setText(UIRes.U.getString("B_CANCEL"));
	}

	/**
	 * A language picked is used at once, for this window's texts and what opens after it.
	 */
	public final void handleItemStateChanged(ItemEvent e)
	{
		// Deselection events are ignored, so each change of language is applied once.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		String code = ((NameValuePair) e.getItem()).getName();
		LanguageUtil.applyUiDefaults(code);
		setTexts();
		// Repacks so the window fits the new texts.
		pack();
	}

	/**
	 * A host name holds no blanks; a typed one is dropped.
	 */
	public final void handleKeyTyped(KeyEvent e)
	{
		// Only typed keys are filtered. The host is also trimmed on OK.
		if (Character.isWhitespace(e.getKeyChar()))
			e.consume();
	}

	/**
	 * OK (and Enter): config.sys gets the language and the server, and the logon window opens.
	 */
	protected final void onOk()
	{
		PropertyConfigFile config = BrandResources.getSession().getConfig();
		config.setLanguage(((NameValuePair) languageCombo.getSelectedItem()).getName());
		config.setProtocol((String) protocolCombo.getSelectedItem());
		config.setHost(hostField.getText().trim());
		try
		{
			// If saving fails, the error is shown, the dialog stays open and the logon window does
			// not open.
			config.save();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), BrandResources.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		setVisible(false);
		// The dialog is disposed before the logon window opens.
		dispose();
		BackupLauncher.launch();
	}

	/**
	 * Cancel, Escape and the close box leave the program.
	 */
	protected final void closeDialog()
	{
		// Exits the program with status 0.
		System.exit(0);
	}
}
