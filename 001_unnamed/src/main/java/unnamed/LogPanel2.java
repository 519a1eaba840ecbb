package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;
import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The window of a local backup (the Local Backup choice of the backup confirm dialog): the set is
 * backed up into the folder given here, by the seed load job of its type, which writes it there
 * to be carried to the backup server; the window shows the job's log and progress. Save writes
 * the log to a file; Close stops a run still going.
 */
public class LogPanel2 extends JDialog implements Runnable
{
	protected BackupSet backupSet;
	protected String backupType;
	protected BackupSetEvent event = null;
	protected Thread runner = null;

	JTextField pathField = new JTextField();
	JLabel messageLabel = new JLabel(" ");
	JTextArea logArea = new JTextArea();
	JProgressBar progressBar = new JProgressBar(0, 100);
	JLabel statusLabel = new JLabel(" ");
	JButton copyButton = new JButton(UIRes.U.getMessage("T_START"));
	JButton saveButton = new JButton(UIRes.U.getMessage("C_SAVE"));
	JButton clearButton = new JButton(UIRes.U.getMessage("B_CLEAR"));
	JButton closeButton = new JButton(UIRes.U.getMessage("CLOSE"));

	/**
	 * backupType is the backup of a database set chosen before (its credential dialog), "" for
	 * the others.
	 */
	public LogPanel2(MainFrame owner, BackupSet backupSet, String backupType)
	{
		super(owner, UIRes.U.getMessage("T_LocalBackup") + " (" + backupSet.getName() + ")");
		this.backupSet = backupSet;
		this.backupType = backupType;
		// The frame's close button does nothing by itself. The listener added next decides what
		// closing does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));

		JPanel north = new JPanel(new BorderLayout(5, 5));
		north.add(new JLabel(UIRes.U.formatMessage("P_COLON", UIRes.U.getMessage("T_COPYTO"))), BorderLayout.WEST);
		north.add(pathField, BorderLayout.CENTER);
		north.add(messageLabel, BorderLayout.SOUTH);
		logArea.setEditable(false);
		JPanel south = new JPanel(new BorderLayout(5, 5));
		south.add(progressBar, BorderLayout.NORTH);
		south.add(statusLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttons.add(copyButton);
		buttons.add(saveButton);
		buttons.add(clearButton);
		buttons.add(closeButton);
		south.add(buttons, BorderLayout.SOUTH);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(new EmptyBorder(5, 5, 5, 5));
		content.add(north, BorderLayout.NORTH);
		content.add(new JScrollPane(logArea), BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		UiHelper.applyDefaults(content);

		ButtonActionListener4 listener = new ButtonActionListener4(this);
		copyButton.addActionListener(listener);
		saveButton.addActionListener(listener);
		clearButton.addActionListener(listener);
		closeButton.addActionListener(listener);
		pathField.addKeyListener(new PanelKeyListener(this));
		// The field starts with the folder from the set's transfer settings.
		pathField.setText(backupSet.getTransferSettings().getLocalCopyDir());
		refreshButtons();
		setSize(560, 400);
		DialogHelper.centerWindow(this);
	}

	protected final boolean isRunning()
	{
		// runner is set from Start until the run's thread ends. A non-null runner means a run is
		// going.
		return runner != null;
	}

	/**
	 * Start needs a folder and no run going on; Clear and Save a log.
	 */
	public final void refreshButtons()
	{
		boolean hasLog = logArea.getDocument().getLength() > 0;
		// A blank folder leaves Start off. The path is trimmed both here and in run.
		copyButton.setEnabled(!isRunning() && pathField.getText().trim().length() > 0);
		// The field is locked during a run because run reads the folder from it after the thread
		// starts.
		pathField.setEditable(!isRunning());
		clearButton.setEnabled(!isRunning() && hasLog);
		saveButton.setEnabled(hasLog);
	}

	public final void appendLog(String line)
	{
		logArea.append(line + "\n");
	}

	final void onCopyClicked(ActionEvent e)
	{
		if (isRunning())
			return;
		// Each run gets a new event, so listeners of an earlier run hear nothing of this one.
		event = new BackupSetEvent();
		event.addListener(new LogEventForwarder(this));
		progressBar.setValue(0);
		statusLabel.setText(" ");
		// runner is set before refreshButtons, so Start is already off when the thread begins. A
		// second click returns at isRunning.
		runner = new Thread(this);
		refreshButtons();
		runner.start();
	}

	/**
	 * The run, in its own thread.
	 */
	public final void run()
	{
		try
		{
			// This runs on the worker thread. The folder is read here, once the field is already
			// locked.
			SeedLoad.runSeedJob(BrandResources.getSession(), backupSet, pathField.getText().trim(), backupType, event);
		}
		catch (Exception e)
		{
			// An exception with no message is logged by its toString instead of as "null".
			appendLog(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		// Cleared whether the job ended or threw, so Start comes back.
		runner = null;
		refreshButtons();
	}

	final void onSaveClicked(ActionEvent e)
	{
		JFileChooser chooser = BackupManager.chooserForPath(System.getProperty("user.home"));
		// A cancelled chooser or a missing selection writes nothing.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
			return;
		try
		{
			FileWriter writer = new FileWriter(chooser.getSelectedFile());
			try
			{
				writer.write(logArea.getText());
			}
			finally
			{
				// The writer is closed even when the write fails.
				writer.close();
			}
		}
		catch (IOException ex)
		{
			// A failed save is shown to the user. The log stays in the window.
			BackupManager.showDialogOn(this, ex.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}

	final void onClearClicked(ActionEvent e)
	{
		logArea.setText("");
		refreshButtons();
	}

	final void onCloseClicked()
	{
		closeWindow();
	}

	/**
	 * A run still going is stopped first, if the user agrees.
	 */
	final void closeWindow()
	{
		if (isRunning())
		{
			// Cancel keeps both the window and the run.
			if (JOptionPane.showConfirmDialog(this, UIRes.U.formatMessage("M_INF_CONFIRM_STOP", backupSet.getName()),
				UIRes.U.getMessage("T_CONFIRM_STOP"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			// The job is told to stop through its event. The window closes without waiting for the
			// thread.
			event.fireInterruptedByUserEvent("User Interrupted!");
		}
		dispose();
	}
}
