/*
 * Builds the logon frame from the session's config, then reacts through forwarder listeners. Key
 * releases re-check whether OK may be enabled, typed blanks are dropped, and a language pick
 * reloads the texts. OK writes the fields into the in-memory config before the profile download.
 * The config is saved only after the download returns normally; a failure leaves the frame open
 * with an error.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The logon window: login name, password, language and backup server, as config.sys holds them.
 * OK logs on: the profile is downloaded from the backup server with these (ProfileDownloader),
 * config.sys is saved, and the main window opens. A refusal is shown and the window stays.
 */
public class BackupLauncher extends JFrame
{
	static final String[] PROTOCOLS = { "http", "https" };

	JPanel outerPanel = new JPanel();
	BorderLayout outerLayout = new BorderLayout();
	JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 2));
	JPanel serverPanel = new JPanel(new BorderLayout(2, 0));
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JLabel loginLabel = new JLabel();
	JLabel passwordLabel = new JLabel();
	JLabel languageLabel = new JLabel();
	JLabel serverLabel = new JLabel();
	JTextField loginField = new JTextField(20);
	JPasswordField passwordField = new JPasswordField(20);
	JComboBox languageCombo = new JComboBox();
	JComboBox protocolCombo = new JComboBox(PROTOCOLS);
	JTextField hostField = new JTextField(20);
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	public BackupLauncher()
	{
		super(BrandResources.getTitle());
		setIconImage(BrandResources.getLogo(false));
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		buildLayout();
		loadConfig();
		setTexts();
		// Listeners are added after loadConfig has filled the language combo. If they were added
		// first, the selection events from filling it would reach handleItemEvent and apply each
		// language in turn.
		addListeners();
		UiHelper.applyDefaults(this);
		pack();
		setResizable(false);
		DialogHelper.centerOnScreen(this);
	}

	public static final void launch()
	{
		new BackupLauncher().setVisible(true);
	}

	private final void buildLayout()
	{
		outerPanel.setLayout(outerLayout);
		outerLayout.setHgap(5);
		outerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		labelPanel.add(loginLabel);
		fieldPanel.add(loginField);
		labelPanel.add(passwordLabel);
		fieldPanel.add(passwordField);
		labelPanel.add(languageLabel);
		fieldPanel.add(languageCombo);
		serverPanel.add(protocolCombo, BorderLayout.WEST);
		serverPanel.add(hostField, BorderLayout.CENTER);
		// A brand that hides the server leaves it as config.sys or custom.xml sets it.
		if (!BrandResources.getSession().getRestrictions().isServerHidden())
		{
			labelPanel.add(serverLabel);
			fieldPanel.add(serverPanel);
		}
		outerPanel.add(labelPanel, BorderLayout.WEST);
		outerPanel.add(fieldPanel, BorderLayout.CENTER);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(outerPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	private final void loadConfig()
	{
		PropertyConfigFile config = BrandResources.getSession().getConfig();
		loginField.setText(config.getId());
		passwordField.setText(config.getPassword());
		hostField.setText(config.getHost());
		// Any stored protocol other than https, including null or empty, is shown as http.
		protocolCombo.setSelectedItem("https".equalsIgnoreCase(config.getProtocol()) ? "https" : "http");
		selectLanguage(languageCombo, config.getLanguage());
		refreshButtons();
	}

	/**
	 * Fills the combo with the languages offered and selects code (English when it is not one).
	 */
	static final void selectLanguage(JComboBox combo, String code)
	{
		ArrayList languages = LanguageUtil.getLanguages();
		for (int i = 0; i < languages.size(); i++)
		{
			// If no code matches, the combo keeps the item it selected by itself on the first
			// addItem, which is the first language of the list. Codes are matched by exact,
			// case-sensitive equality.
			combo.addItem(languages.get(i));
			if (((NameValuePair) languages.get(i)).getName().equals(code))
				combo.setSelectedIndex(i);
		}
	}

	private final void setTexts()
	{
		loginLabel.setText(UIRes.U.getString("F_LNAME"));
		passwordLabel.setText(UIRes.U.getString("F_PASSWORD"));
		languageLabel.setText(UIRes.U.getString("F_LANGUAGE"));
		serverLabel.setText(UIRes.U.format("P_COLON", UIRes.U.getString("T_SERVER")));
		okButton.setText(UIRes.U.getString("B_OK"));
		cancelButton.setText(UIRes.U.getString("B_CANCEL"));
	}

	private final void addListeners()
	{
		okButton.addActionListener(new ActionForwarder6(this));
		cancelButton.addActionListener(new ActionForwarder6(this));
		languageCombo.addItemListener(new ChoiceItemForwarder(this));
		// JPasswordField is a JTextField, so the password gets the same three listeners: pressed
		// for Escape, released for the OK state, and typed for dropping blanks.
		JTextField[] fields = { loginField, passwordField, hostField };
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].addKeyListener(new KeyPressListener(this));
			fields[i].addKeyListener(new KeyForwarder(this));
			fields[i].addKeyListener(new KeyTypedForwarder(this));
		}
	}

	public final void handleAction(ActionEvent e)
	{
		if (e.getSource() == okButton)
			logon();
		else if (e.getSource() == cancelButton)
			System.exit(0);
	}

	/**
	 * A language picked is used at once, for this window's texts and what opens after it.
	 */
	public final void handleItemEvent(ItemEvent e)
	{
		// A change of language also fires DESELECTED for the old item; only the newly selected
		// item is applied.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		String code = ((NameValuePair) e.getItem()).getName();
		BrandResources.getSession().getConfig().setLanguage(code);
		LanguageUtil.applyUiDefaults(code);
		setTexts();
		// Label widths change with the language, so the window is packed again.
		pack();
	}

	/**
	 * Escape leaves the program (Enter is the default button, OK).
	 */
	public final void handleKeyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			System.exit(0);
	}

	public final void handleKeyReleased(KeyEvent e)
	{
		refreshButtons();
	}

	/**
	 * A login name, a password and a host name hold no blanks; a typed one is dropped.
	 */
	public final void handleKeyTyped(KeyEvent e)
	{
		if (Character.isWhitespace(e.getKeyChar()))
			e.consume();
	}

	/**
	 * OK needs a login name and a server.
	 */
	private final void refreshButtons()
	{
		// Both values are trimmed, so a login of "  " leaves OK disabled.
		okButton.setEnabled(loginField.getText().trim().length() > 0 && hostField.getText().trim().length() > 0);
	}

	private final void logon()
	{
		// Returns without logging on while OK is disabled, i.e. while the login name or host is
		// blank after trimming.
		if (!okButton.isEnabled())
			return;
		AppContext context = BrandResources.getSession();
		PropertyConfigFile config = context.getConfig();
		config.setId(loginField.getText().trim());
		// The password is trimmed like the other fields before it is stored in the config.
		config.setPassword(new String(passwordField.getPassword()).trim());
		config.setProtocol((String) protocolCombo.getSelectedItem());
		config.setHost(hostField.getText().trim());
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			new ProfileDownloader(context).download();
			// Reached only when download returns normally. A failed logon therefore leaves
			// config.sys on disk as it was, although the in-memory config already holds the new
			// values.
			config.save();
		}
		catch (Exception e)
		{
			String message = e.getMessage();
			// Connection failures, unknown hosts and exceptions without a message all show the
			// generic connect error; any other exception shows its own message.
			if (e instanceof ConnectException || e instanceof UnknownHostException || message == null)
				message = UIRes.U.getString("M_ERR_CONNECT");
			JOptionPane.showMessageDialog(this, message, BrandResources.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally
		{
			// Runs on both the success and the failure path, so the wait cursor never outlives the
			// attempt.
			setCursor(Cursor.getDefaultCursor());
		}
		setVisible(false);
		dispose();
		// The logon frame is disposed before the main window opens, so the two are never shown
		// together.
		MainFrame.showMainWindow();
	}
}
