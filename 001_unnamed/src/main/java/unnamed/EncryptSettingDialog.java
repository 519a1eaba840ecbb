/*
 * Modal dialog that shows one backup set's encryption settings. The constructor looks up the set
 * from the string passed in through BackupSetUtil.getBackupSetById, once for the message label and
 * again for the EncryptionPanel. It then lays out the message, the titled settings panel and an OK
 * button, wires the close and OK listeners, packs, and centres itself on the owner. applyAndClose
 * lets the panel validate and apply its values, saves the session's config file, then hides and
 * disposes the dialog.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class EncryptSettingDialog extends JDialog
{
	JPanel mainPanel = new JPanel();
	JLabel messageLabel = new JLabel();
	JPanel borderPanel = new JPanel();
	JLabel spacerLabel = new JLabel();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	protected EncryptionPanel settingPanel;
	
	public EncryptSettingDialog(Frame owner, String backupSetName)
	{
		super(owner);

		setTitle(UIRes.INSTANCE.formatMessage("T_SETUP", UIRes.INSTANCE.getMessage("T_SETTING_ENCRYPT")));
		setResizable(false);
		setModal(true);
		// The window's close box does nothing by itself; closing is left to the
		// WindowCloseListener4 added below.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));
		setSize(430, 270);
		setVisible(false);
		mainPanel.setLayout(new BorderLayout(0, 0));
		getContentPane().add("North", mainPanel);
		mainPanel.add("North", messageLabel);
		borderPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add("Center", borderPanel);
		getContentPane().add("Center", spacerLabel);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		getContentPane().add("South", buttonPanel);
		okButton.setText("OK");
		okButton.setActionCommand("OK");
		buttonPanel.add(okButton);
		// Replaces the "OK" label with the localized B_OK text; the action command stays "OK".
		okButton.setText(UIRes.INSTANCE.getMessage("B_OK"));

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		BackupSet bset = BackupSetUtil.getBackupSetById(backupSetName);
		
		messageLabel.setText(UIRes.INSTANCE.formatMessage("M_INF_ENCRYPT", bset.getName()));
		messageLabel.setBorder(new EmptyBorder(0, 3, 5, 3));

		TitledBorder tb = new TitledBorder(UIRes.INSTANCE.getMessage("T_SETTING_ENCRYPT"));
		tb.setTitleFont(LookAndFeelSetup.defaultFont);
		borderPanel.setBorder(tb);

		settingPanel = new EncryptionPanel(BackupSetUtil.getBackupSetById(backupSetName));
		settingPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

		borderPanel.add("Center", settingPanel);

		// The 300-pixel preferred width keeps the packed dialog at least that wide.
		spacerLabel.setPreferredSize(new Dimension(300, 1));

		UiHelper.applyDefaults(this);
		
		addWindowListener(new WindowCloseListener4(this));
		okButton.addActionListener(new NextActionListener(this));
		pack();
		
		// Without an owner the dialog keeps its default position.
		if (owner == null)
			return;

		// center the dialog on its parent frame
		Rectangle parentBounds = owner.getBounds();
		Rectangle dialogBounds = getBounds();
		int dialogX = parentBounds.x;
		int dialogY = parentBounds.y;
		// Centres within the owner when the dialog is smaller. For example, an 800-wide owner at
		// x=100 and a 400-wide dialog give x = 100 + 200 = 300. A dialog as wide or wider is
		// offset 10 px from the owner's left edge.
		if (dialogBounds.width >= parentBounds.width)
			dialogX += 10;
		else
			dialogX += (parentBounds.width - dialogBounds.width) / 2;
		if (dialogBounds.height >= parentBounds.height)
			dialogY += 10;
		else
			dialogY += (parentBounds.height - dialogBounds.height) / 2;
		setLocation(dialogX, dialogY);
	}

	public final void applyAndClose()
	{
		// Invalid input keeps the dialog open so the user can correct it.
		if (!settingPanel.validateAndApply())
		{
			return;
		}
		try
		{
			PropertyConfigFile configFile = BrandResources.getSession().getConfigFile();
			// With no config file nothing is saved. A save failure is only printed to stderr, and
			// the dialog still closes.
			if (configFile != null)
			{
				configFile.save();
			}
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		}
		setVisible(false);
		dispose();
	}
}
