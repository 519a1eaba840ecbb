package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Unzips the zipped local copy of a backup set (its folder under the local copy path) into a
 * folder: the copy's folders are made again there, each zip file gives back the file it holds,
 * other files are copied. Start while a copy runs starts it again; closing the window stops it.
 */
public class BsetDialog extends JDialog
{
	static final int STATE_IDLE = 0;
	static final int STATE_BUSY = 1;

	/**
	 * One chooser is shared by every dialog of this kind, and each constructor sets it again to
	 * folders only.
	 */
	static final JFileChooser directoryChooser = new JFileChooser();

	private final BsetDialogListener listener = new BsetDialogListener(this);
	private File source = null;

	/**
	 * volatile because the copy thread reads these while the event thread sets them.
	 */
	volatile boolean cancelled = false;
	volatile boolean running = false;
	boolean restartRequested = false;
	int savedState = STATE_IDLE;
	String copyError = null;

	JLabel backupSetLabel = new JLabel();
	JLabel destinationLabel = new JLabel(UIRes.U.format("P_COLON", UIRes.U.getString("T_COPYTO")));
	JTextField destinationField = new JTextField(30);
	JButton browseButton = new JButton(UIRes.U.getString("B_BROWSE"));
	JLabel statusLabel = new JLabel(" ");
	JButton copyButton = new JButton(UIRes.U.getString("T_START"));
	JButton closeButton = new JButton(UIRes.U.getString("CLOSE"));

	public BsetDialog(Frame owner, BackupSet backupSet)
	{
		super(owner, UIRes.U.getString("UNZIPLC"), true);
		if (backupSet != null)
		{
			// The copy sits at localCopyDir/backupSetId. With no backup set, source stays null and
			// Start stays disabled.
			source = new File(backupSet.getTransferSettings().getLocalCopyDir(), backupSet.getBackupSetId());
			backupSetLabel.setText(backupSet.getName() + " (" + source.getPath() + ")");
		}

		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 2));
		labels.add(new JLabel(UIRes.U.format("P_COLON", UIRes.U.getString("C_BSET"))));
		labels.add(destinationLabel);
		JPanel destination = new JPanel(new BorderLayout(5, 0));
		destination.add(destinationField, BorderLayout.CENTER);
		destination.add(browseButton, BorderLayout.EAST);
		JPanel values = new JPanel(new GridLayout(0, 1, 0, 2));
		values.add(backupSetLabel);
		values.add(destination);
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		center.add(labels, BorderLayout.WEST);
		center.add(values, BorderLayout.CENTER);
		center.add(statusLabel, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(copyButton);
		buttons.add(closeButton);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		destinationField.addKeyListener(listener);
		browseButton.addActionListener(listener);
		copyButton.addActionListener(listener);
		closeButton.addActionListener(listener);
		addWindowListener(new WindowCloseAdapter8(this));
		// Closing must go through onWindowClosing so that a running copy is cancelled first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		directoryChooser.setDialogTitle(UIRes.U.getString("T_SelectDir"));
		UiHelper.applyDefaults(this);
		setControlsEnabled(true);
		pack();
		DialogHelper.centerDialog(this);
	}

	/**
	 * Start needs a copy to unzip and a folder to unzip it to.
	 */
	final void setControlsEnabled(boolean enabled)
	{
		destinationField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
		// Start ignores enabled: it stays on during a copy, so a second click can ask for a
		// restart.
		copyButton.setEnabled(source != null && destinationField.getText().trim().length() > 0);
	}

	final void setState(int state)
	{
		setCursor(Cursor.getPredefinedCursor(state == STATE_BUSY ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	final void browse()
	{
		if (directoryChooser.showDialog(this, UIRes.U.getString("B_OK")) == JFileChooser.APPROVE_OPTION)
		{
			destinationField.setText(directoryChooser.getSelectedFile().getAbsolutePath());
			setControlsEnabled(true);
		}
	}

	/**
	 * Start: a copy that runs is stopped and started again when it has stopped.
	 */
	final void startCopy()
	{
		if (running)
		{
			// Only flags are set here: the copy sees cancelled at its next file, and
			// restartRequested asks for a new run once it has stopped.
			restartRequested = true;
			cancelled = true;
			return;
		}
		restartCopy();
	}

	final void restartCopy()
	{
		setControlsEnabled(false);
		// Cleared so that an error from the last run does not replace this run's done message.
		copyError = null;
		new FileCopyThread(this, source, destinationField.getText().trim()).start();
	}

	/**
	 * Unzips the folder or file into the folder or file given; a problem with one file is shown
	 * and the others go on.
	 */
	final void copyFile(File from, File to)
	{
		// Cancel is checked once per file; a file already being unzipped or copied runs to its
		// end.
		if (cancelled)
		{
			statusLabel.setText(UIRes.U.getString("USER_INTERRUPTED"));
			return;
		}
		statusLabel.setText(from.getPath());
		try
		{
			if (from.isDirectory())
			{
				to.mkdirs();
				File[] files = from.listFiles();
				// listFiles gives null on an I/O error; that folder is then treated as empty.
				for (int i = 0; files != null && i < files.length; i++)
				{
					copyFile(files[i], new File(to, files[i].getName()));
				}
			}
			else if (from.getName().endsWith(".zip"))
			{
				// Entries go into the parent of to, so x.zip holding x gives back x beside it, not
				// inside a folder named x.zip.
				ZipUtil.unzip(new FileInputStream(from), to.getParentFile());
			}
			else
			{
				FileUtil.copyFile(from, to);
			}
		}
		catch (IOException e)
		{
			// Only this file stops; the caller's loop goes on with its siblings.
			copyError = e.getMessage();
			statusLabel.setText(copyError);
			return;
		}
		// Only the top-level call reports the end, and an error from any file shows instead of the
		// done message.
		if (from.equals(source) && !cancelled)
		{
			statusLabel.setText(copyError != null ? copyError : UIRes.U.format("UNZIP_DONE", to.getPath()));
		}
	}

	/**
	 * Closing the window stops a copy that runs.
	 */
	final void onWindowClosing()
	{
		// Cleared first so that closing never leads to a new copy.
		restartRequested = false;
		cancelled = true;
		setVisible(false);
		dispose();
	}
}
