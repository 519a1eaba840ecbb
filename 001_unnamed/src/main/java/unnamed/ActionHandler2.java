/*
 * Builds and runs the modal dialog for one backup filter. The constructor lays out the form, wires
 * its buttons and radios to small listener classes, and fills the fields from the filter being
 * edited or with defaults for a new one. handleAction trims the name, turns the pattern text into
 * a list of non-blank lines and validates them through check. It then stores a new BackupFilter in
 * the shared filters list, either appended or in the edited filter's place. performAction only
 * closes, and onButtonPressed only fills the path field. The saved field records whether a filter
 * was stored.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * The dialog that adds a filter to a backup set or edits one: its name, the folder it applies
 * under, whether it includes or excludes what its patterns match (and with the others box, the
 * opposite for the rest), whether it matches file names, folder names or both, how its patterns
 * match (start with, contain, end with, or Perl 5 regular expressions) and the patterns, one a
 * line.
 */
public class ActionHandler2 extends JDialog
{
	/**
	 * Mode names as stored in a filter. MODE_TEXTS holds each one's message key at the same index,
	 * and the combo gets them in this order, so an index into MODES is also a combo index.
	 */
	public static final String[] MODES = {"START_WITH", "CONTAIN", "END_WITH", "CUSTOM"};
	static final String[] MODE_TEXTS = {"FILTER_START_WITH", "FILTER_CONTAIN", "FILTER_END_WITH", "FILTER_CUSTOM"};

	/**
	 * The set's filter list, shared with the caller and changed in place by handleAction.
	 */
	protected ArrayList filters;
	/**
	 * The filter being edited, null for a new one; check compares against it by reference so the
	 * edited entry doesn't clash with its own name.
	 */
	protected BackupFilter filter;
	/**
	 * Becomes true only once handleAction has stored a filter.
	 */
	protected boolean saved = false;

	JTextField nameField = new JTextField(25);
	JTextField pathField = new JTextField(25);
	JButton browseButton = new JButton(UIRes.U.getString("B_BROWSE"));
	JRadioButton includeRadio = new JRadioButton(UIRes.U.getString("FILTER_INCLUDE"));
	JRadioButton excludeRadio = new JRadioButton(UIRes.U.getString("FILTER_EXCLUDE"));
	JCheckBox includeOthersText = new JCheckBox();
	JCheckBox filesCheck = new JCheckBox(UIRes.U.getString("FILTER_FILES"));
	JCheckBox foldersCheck = new JCheckBox(UIRes.U.getString("FILTER_FOLDERS"));
	JComboBox modeCombo = new JComboBox();
	JTextArea patternArea = new JTextArea(5, 25);
	JButton okButton = new JButton(UIRes.U.getString("B_OK"));
	JButton cancelButton = new JButton(UIRes.U.getString("B_CANCEL"));

	/**
	 * Edits filter, or adds a new one to filters when it is null.
	 */
	public ActionHandler2(Window owner, ArrayList filters, BackupFilter filter)
	{
		super(owner, UIRes.U.getString("T_FILTER"), ModalityType.APPLICATION_MODAL);
		this.filters = filters;
		this.filter = filter;
		// Closing the window does nothing by itself; only the window listener added below can
		// react to it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		for (int i = 0; i < MODES.length; i++)
			modeCombo.addItem(new NameValuePair(MODES[i], UIRes.U.getString(MODE_TEXTS[i])));
		// Grouping makes include and exclude mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(includeRadio);
		group.add(excludeRadio);
		includeRadio.addItemListener(new ExcludeOthersItemListener(this));
		excludeRadio.addItemListener(new IncludeOthersItemListener(this));
		okButton.addActionListener(new ActionForwarder(this));
		cancelButton.addActionListener(new ForwardingActionListener(this));
		browseButton.addActionListener(new ButtonActionListener2(this));
		addWindowListener(new WindowCloseAdapter4(this));

		// Labels and fields are parallel one-column grids, so each label must be added with its
		// field to stay on the same row; the empty label keeps the include/exclude row aligned.
		JPanel labels = new JPanel(new GridLayout(0, 1, 0, 5));
		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
		labels.add(new JLabel(UIRes.U.getString("F_NAME")));
		fields.add(nameField);
		labels.add(new JLabel(UIRes.U.getString("F_FILTER_PATH")));
		JPanel pathPanel = new JPanel(new BorderLayout(5, 0));
		pathPanel.add(pathField, BorderLayout.CENTER);
		pathPanel.add(browseButton, BorderLayout.EAST);
		fields.add(pathPanel);
		labels.add(new JLabel(""));
		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		kindPanel.add(includeRadio);
		kindPanel.add(excludeRadio);
		kindPanel.add(includeOthersText);
		fields.add(kindPanel);
		labels.add(new JLabel(UIRes.U.getString("F_FILTER_APPLY")));
		JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		applyPanel.add(filesCheck);
		applyPanel.add(foldersCheck);
		fields.add(applyPanel);
		labels.add(new JLabel(UIRes.U.getString("F_FILTER_MODE")));
		fields.add(modeCombo);
		JPanel form = new JPanel(new BorderLayout(5, 5));
		form.setBorder(new EmptyBorder(5, 5, 5, 5));
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		JPanel patternPanel = new JPanel(new BorderLayout(0, 2));
		patternPanel.add(new JLabel(UIRes.U.getString("F_FILTER_PATTERNS")), BorderLayout.NORTH);
		patternPanel.add(new JScrollPane(patternArea), BorderLayout.CENTER);
		form.add(patternPanel, BorderLayout.SOUTH);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		UiHelper.applyDefaults(getContentPane());

		// A new filter starts as include, matching files only, with the first mode and no
		// patterns.
		if (filter == null)
		{
			includeRadio.setSelected(true);
			filesCheck.setSelected(true);
		}
		else
		{
			nameField.setText(filter.getName());
			pathField.setText(filter.getPath());
			// The flag named isExclude takes in what matches (see BackupFilter.getMatchResult).
			if (filter.isExclude())
				includeRadio.setSelected(true);
			else
				excludeRadio.setSelected(true);
			includeOthersText.setSelected(filter.isDefaultMatch());
			filesCheck.setSelected(filter.isMatchFiles());
			foldersCheck.setSelected(filter.isMatchParents());
			// A mode not in MODES gives indexOf -1, which max turns into 0, START_WITH.
			modeCombo.setSelectedIndex(Math.max(0, Arrays.asList(MODES).indexOf(filter.getMode())));
			// One pattern per line with a trailing newline; handleAction drops blank lines, so the
			// text turns back into the same list.
			String patterns = "";
			for (int i = 0; i < filter.getPatterns().size(); i++)
				patterns += filter.getPatterns().get(i) + "\n";
			patternArea.setText(patterns);
		}
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The reason the filter as entered can't be kept (a message key), or null when it can.
	 */
	protected final String check(String name, ArrayList patterns, String mode)
	{
		// The name arrives trimmed from handleAction, so a name of only spaces fails here.
		if ("".equals(name))
			return "M_ERR_FILTER_NAME";
		// Names must be unique within the list and are compared case-sensitively; the reference
		// test skips the filter being edited.
		for (int i = 0; i < filters.size(); i++)
			if (filters.get(i) != filter && name.equals(((BackupFilter) filters.get(i)).getName()))
				return "M_ERR_FILTER_NAME";
		if (!filesCheck.isSelected() && !foldersCheck.isSelected())
			return "M_ERR_FILTER_APPLY";
		if (patterns.isEmpty())
			return "M_ERR_FILTER_PATTERN";
		// Only CUSTOM patterns are compiled as Perl 5 expressions; for other modes the loop
		// condition is false from the start. The first pattern that fails rejects the whole
		// filter.
		for (int i = 0; "CUSTOM".equals(mode) && i < patterns.size(); i++)
		{
			try
			{
				new Perl5Compiler().compile((String) patterns.get(i));
			}
			catch (MalformedPatternException e)
			{
				return "M_ERR_FILTER_PATTERN";
			}
		}
		return null;
	}

	/**
	 * OK: the filter is stored in the set's list (in the place of the one edited) and the dialog
	 * closes; a filter that can't be kept is told and the dialog stays.
	 */
	public final void handleAction()
	{
		String name = nameField.getText().trim();
		String mode = ((NameValuePair) modeCombo.getSelectedItem()).getName();
		ArrayList patterns = new ArrayList();
		// Lines are trimmed and blanks dropped, so "a\n\n b \n" gives the patterns a and b.
		String[] lines = patternArea.getText().split("\n");
		for (int i = 0; i < lines.length; i++)
			if (!"".equals(lines[i].trim()))
				patterns.add(lines[i].trim());
		String error = check(name, patterns, mode);
		if (error != null)
		{
			// The dialog stays open with the entries as typed.
			BackupManager.showDialog(this, UIRes.U.getString(error));
			return;
		}
		BackupFilter newFilter = new BackupFilter(name, pathField.getText().trim(), mode, includeRadio.isSelected(),
			includeOthersText.isSelected(), foldersCheck.isSelected(), filesCheck.isSelected(), patterns);
		// An edit replaces the old filter at its own index, which keeps the list's order.
		if (filter == null)
			filters.add(newFilter);
		else
			filters.set(filters.indexOf(filter), newFilter);
		// From here on the dialog refers to the stored filter.
		filter = newFilter;
		saved = true;
		closeWindow();
	}

	public final void performAction()
	{
		// Closes without storing, so saved keeps its value.
		closeWindow();
	}

	public final void onButtonPressed()
	{
		// The chooser opens at the path typed so far and returns folders only.
		JFileChooser chooser = BackupManager.chooserForPath(pathField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A cancelled choice leaves the field as it was.
		if (chooser.showDialog(this, UIRes.U.getString("B_OK")) != JFileChooser.APPROVE_OPTION)
			return;
		File folder = chooser.getSelectedFile();
		if (folder != null)
			pathField.setText(folder.getAbsolutePath());
	}

	public final void closeWindow()
	{
		setVisible(false);
		// The dialog is hidden first, then disposed to release its native resources.
		dispose();
	}
}
