/*
 * Three pages share one CardLayout whose cards are named "0", "1" and "2" after the page field,
 * and showPage keeps that field, the visible card and the button states in step. Typing, browsing
 * and paging all end in refreshButtons, so Next and Finish are only enabled on a page that can
 * move on. Next on the first page lists the backup sets of the folder's files directory as radio
 * buttons. Next on the second page builds a file tree from the chosen set. Finish hands the tree's
 * job to RestoreProgressDialog.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Decrypts files of a local copy without the server, in three steps: the folder of the copy
 * (the one that holds "files"), one of its backup sets, and the files of the set to decrypt.
 * Finish hands them to the decrypt dialog, which asks for the key and the folder to decrypt to.
 */
public class DecryptWizard extends JDialog
{
	JButton backButton = new JButton(UIRes.U.getString("B_BACK"));
	JButton nextButton = new JButton(UIRes.U.getString("B_NEXT"));
	JButton finishButton = new JButton(UIRes.U.getString("B_FINISH"));
	JButton cancelButton = new JButton(UIRes.U.getString("B_CANCEL"));
	JButton browseButton = new JButton(UIRes.U.getString("B_BROWSE"));
	JTextField sourceField = new JTextField(30);

	/**
	 * Static, so every wizard shares one chooser; the mode and title set in each constructor apply
	 * to all of them, and the folder last browsed carries over.
	 */
	static final JFileChooser directoryChooser = new JFileChooser();

	private final CardLayout pageLayout = new CardLayout();
	private final JPanel pagePanel = new JPanel(pageLayout);
	private final JPanel setPanel = new JPanel(new GridLayout(0, 1));
	private final JPanel filePanel = new JPanel(new BorderLayout());
	/**
	 * Replaced each time the sets are listed, so buttons of an earlier listing stay out of the new
	 * group.
	 */
	private ButtonGroup setGroup = new ButtonGroup();
	/**
	 * Index of the card shown: 0 folder, 1 set, 2 files; Back, Next and Finish read it.
	 */
	private int page = 0;
	/**
	 * Null until Next is pressed on the set page.
	 */
	WadTreeModel fileTree = null;

	public DecryptWizard(Frame owner)
	{
		super(owner, UIRes.U.getString("DECRYP_WIZARD"), true);

		JPanel sourcePage = new JPanel(new BorderLayout(0, 5));
		sourcePage.add(new JLabel(UIRes.U.getString("DECRYPT_SOURCE")), BorderLayout.NORTH);
		JPanel sourceRow = new JPanel(new BorderLayout(5, 0));
		sourceRow.add(sourceField, BorderLayout.CENTER);
		sourceRow.add(browseButton, BorderLayout.EAST);
		sourcePage.add(sourceRow, BorderLayout.CENTER);
		JPanel source = new JPanel(new BorderLayout());
		source.add(sourcePage, BorderLayout.NORTH);
		JPanel setPage = new JPanel(new BorderLayout(0, 5));
		setPage.add(new JLabel(UIRes.U.getString("DECRYPT_SELECT_BSET")), BorderLayout.NORTH);
		setPage.add(new JScrollPane(setPanel), BorderLayout.CENTER);
		JPanel filePage = new JPanel(new BorderLayout(0, 5));
		filePage.add(new JLabel(UIRes.U.getString("DECRYPT_SELECT_FILES")), BorderLayout.NORTH);
		filePage.add(filePanel, BorderLayout.CENTER);
		// Card names are the page numbers as text, so showPage can show a page by
		// Integer.toString(page).
		pagePanel.add(source, "0");
		pagePanel.add(setPage, "1");
		pagePanel.add(filePage, "2");
		pagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pagePanel.setPreferredSize(new Dimension(500, 350));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		getContentPane().add(pagePanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		ButtonActionListener3 listener = new ButtonActionListener3(this);
		backButton.addActionListener(listener);
		nextButton.addActionListener(listener);
		finishButton.addActionListener(listener);
		cancelButton.addActionListener(listener);
		browseButton.addActionListener(new SourceBrowseListener(this));
		sourceField.addKeyListener(new KeyReleasedHandler(this));
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		directoryChooser.setDialogTitle(UIRes.U.getString("T_SelectDir"));
		UiHelper.applyDefaults(this);
		// With page 0 and an empty field, this leaves only Cancel enabled.
		refreshButtons();
		pack();
		DialogHelper.centerDialog(this);
	}

	private final void showPage(int page)
	{
		this.page = page;
		pageLayout.show(pagePanel, Integer.toString(page));
		refreshButtons();
	}

	private final void refreshButtons()
	{
		backButton.setEnabled(page > 0);
		// The set page always has a set selected, since the first one is selected when listed, so
		// Next needs no check there; page 2 is the last page.
		nextButton.setEnabled(page == 1 || (page == 0 && sourceField.getText().trim().length() > 0));
		finishButton.setEnabled(page == 2);
	}

	final void browse()
	{
		if (directoryChooser.showDialog(this, UIRes.U.getString("B_OK")) == JFileChooser.APPROVE_OPTION)
		{
			sourceField.setText(directoryChooser.getSelectedFile().getAbsolutePath());
			// setText fires no key event, so the Next button is refreshed here instead.
			refreshButtons();
		}
	}

	final void onBack(ActionEvent e)
	{
		// Back is disabled on page 0, so the page never drops below 0; earlier pages keep their
		// contents, including the set chosen.
		showPage(page - 1);
	}

	/**
	 * From the folder to its backup sets, the first of them chosen; from the set chosen to its
	 * files.
	 */
	final void onNext(ActionEvent e)
	{
		if (page == 0)
		{
			File filesDir = DecryptSetFiles.getFilesDir(sourceField.getText().trim());
			// A folder without a files directory gets an empty list, so it ends in the same error
			// as a folder with no sets, and the wizard stays on page 0.
			BackupSetList sets = filesDir.isDirectory()
				? BackupRestoreUtil.listBackupSets(BrandResources.getSession(), filesDir.getPath()) : new BackupSetList(0, 1);
			if (sets.isEmpty())
			{
				BackupManager.showErrorMessage(AppContext.getResources().getMessage("WRONG_SOURCE_LOCATION"));
				return;
			}
			setPanel.removeAll();
			setGroup = new ButtonGroup();
			for (int i = 0; i < sets.size(); i++)
			{
				BackupSetRef set = sets.getTask(i);
				// A set with an empty name shows its id alone, else the name and id, e.g. "Docs
				// (12)".
				String name = "".equals(set.getName()) ? set.getId() : set.getName() + " (" + set.getId() + ")";
				OptionRadioButton button = new OptionRadioButton(this, name, set);
				setGroup.add(button);
				setPanel.add(button);
				button.setSelected(i == 0);
			}
			UiHelper.applyDefaults(setPanel);
			showPage(1);
		}
		else if (page == 1)
		{
			// setPanel holds only these radio buttons, and the group lets at most one be selected,
			// so at most one tree is built.
			for (int i = 0; i < setPanel.getComponentCount(); i++)
			{
				OptionRadioButton button = (OptionRadioButton) setPanel.getComponent(i);
				if (button.isSelected())
				{
					fileTree = new WadTreeModel(button.getOption());
				}
			}
			filePanel.removeAll();
			filePanel.add(fileTree, BorderLayout.CENTER);
			showPage(2);
		}
	}

	/**
	 * The files chosen go to the decrypt dialog, which the wizard makes way for.
	 */
	final void onFinish(ActionEvent e)
	{
		// An empty selection keeps the wizard open with an error.
		RestoreJob job = fileTree.getWadNode();
		if (job == null || job.getIncludedNames().isEmpty())
		{
			BackupManager.showErrorMessage(UIRes.U.getString("M_ERR_SELECT"));
			return;
		}
		setVisible(false);
		// dispose runs only after setVisible on the progress dialog returns.
		new RestoreProgressDialog(this, job).setVisible(true);
		dispose();
	}

	final void onCancel(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	final void handleKeyReleased(KeyEvent e)
	{
		// Keeps Next in step with the folder text as it is typed.
		refreshButtons();
	}
}
