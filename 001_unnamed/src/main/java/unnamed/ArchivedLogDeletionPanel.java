/*
 * Builds the archived log deletion section of a settings panel and keeps it in step with the
 * timeout seconds value of the settings, which here holds the number shown in the combo box, with
 * a negative value meaning archived logs are kept. Both constructors lay out and set up the
 * components, and the BackupSet constructor then loads the stored value through setRetentionValue.
 * Checkbox changes go through onDoNotDeleteItem to onDoNotDeleteChanged. Combo changes go through
 * onItemChanged to applyDaysText, which parses the text and writes it back; text that doesn't
 * parse is ignored.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel section for the archived log deletion setting: either archived logs
 * are not deleted, or a number is picked or typed in the combo box.
 */

public class ArchivedLogDeletionPanel extends ItemOwnerPanel {
	// // Parameters
	Object[] retentionOptions = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "14", "21", "28", "100", "365" };
	
	// // Components
	JPanel mainPanel = new JPanel();
	BorderLayout mainLayout = new BorderLayout();
	
	JPanel deletePanel = new JPanel();
	BorderLayout deleteLayout = new BorderLayout();
	JCheckBox doNotDeleteBox = new JCheckBox();
	
	JPanel optionPanel = new JPanel();
	FlowLayout optionLayout = new FlowLayout();
	JLabel daysSuffixLabel = new JLabel();
	/**
	 * Holds the preset choices only; the combo is made editable in layoutComponents, so other
	 * numbers can be typed into an editor whose document is replaced by a NumericDocument in
	 * setupComponents.
	 */
	JComboBox daysCombo = new JComboBox(retentionOptions);
	JLabel daysLabel = new JLabel();
	
	TitledBorder titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145,
			140)), UIRes.INSTANCE.getMessage("T_ArchivedLog_Deletion"));
	
	public ArchivedLogDeletionPanel() {
		try {
			layoutComponents();
			setupComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The stored value is loaded only after layout and setup, because setRetentionValue drives the
	 * checkbox and combo that those steps configure; a failure in either step is printed and
	 * construction goes on.
	 */
	public ArchivedLogDeletionPanel(BackupSet set) {
		super(set);
		try {
			layoutComponents();
			setupComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int value = set.getTimeoutSeconds();
		setRetentionValue(value);
	}
	
	private final void layoutComponents() {
		mainPanel.setLayout(mainLayout);
		mainLayout.setVgap(5);
		
		deletePanel.setLayout(deleteLayout);
		deletePanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5,
				5)));
		
		doNotDeleteBox.setText(UIRes.INSTANCE.getMessage("M_ArchivedLog_DoNotDelete"));
		doNotDeleteBox.addItemListener(new DoNotDeleteListener(this));
		
		optionPanel.setLayout(optionLayout);
		optionLayout.setAlignment(FlowLayout.LEFT);
		optionLayout.setVgap(0);
		
		daysSuffixLabel.setText(UIRes.INSTANCE.getMessage("M_ArchivedLog_Deletion2"));
		daysLabel.setText(UIRes.INSTANCE.getMessage("M_ArchivedLog_Deletion1"));
		daysCombo.addItemListener(new ItemChangeNotifier(this));
		daysCombo.setEditable(true);
		
		// The nesting is outer panel south, then deletePanel, with the checkbox on top and the
		// left-aligned row of label, combo and suffix label below it.
		super.mainPanel.add(mainPanel, BorderLayout.SOUTH);
		mainPanel.add(deletePanel, BorderLayout.NORTH);
		
		deletePanel.add(doNotDeleteBox, BorderLayout.NORTH);
		deletePanel.add(optionPanel, BorderLayout.CENTER);
		
		optionPanel.add(daysLabel);
		optionPanel.add(daysCombo);
		optionPanel.add(daysSuffixLabel);
	}
	
	private final void setupComponents() {
		
		UiHelper.applyDefaults(mainPanel);
		
		titledBorder.setTitleFont(LookAndFeelSetup.defaultFont);
		
		((JTextField) daysCombo.getEditor().getEditorComponent()).setDocument(new NumericDocument());
	}
	
	/**
	 * Besides the enabled flags, the combo editor's background is set from the look and feel's
	 * text field or panel colour, so a disabled combo blends with the panel.
	 */
	protected final void setDaysEnabled(boolean isEnabled) {
		daysLabel.setEnabled(isEnabled);
		daysCombo.setEnabled(isEnabled);
		if (isEnabled) {
			daysCombo.getEditor().getEditorComponent().setBackground(UIManager.getColor("TextField.background"));
		} else {
			daysCombo.getEditor().getEditorComponent().setBackground(UIManager.getColor("Panel.background"));
		}
		daysSuffixLabel.setEnabled(isEnabled);
	}
	
	// a negative value means that archived logs are not deleted
	protected final void setRetentionValue(int value) {
		// "60" is selected first, so a negative value leaves the combo showing 60 while it is
		// disabled. For example, -1 checks the box, disables the row and shows 60, while 7
		// unchecks the box, enables the row and shows 7. These selections fire the combo's item
		// listener, so applyDaysText may write each selected value in turn.
		daysCombo.setSelectedItem(Integer.toString(60));
		if (value < 0) {
			doNotDeleteBox.setSelected(true);
			setDaysEnabled(false);
		} else {
			doNotDeleteBox.setSelected(false);
			setDaysEnabled(true);
			daysCombo.setSelectedItem(Integer.toString(value));
		}
	}
	
	/**
	 * The argument means that the days row is enabled, not the checkbox state. When it is true the
	 * combo's current text is written; when it is false, -1 is stored to mark that logs are not
	 * deleted.
	 */
	protected final void onDoNotDeleteChanged(boolean isSelected) {
		setDaysEnabled(isSelected);
		if (isSelected) {
			String days = daysCombo.getSelectedItem().toString();
			applyDaysText(days);
		} else {
			settings.setTimeoutSeconds(-1);
		}
	}
	
	protected final void applyDaysText(String text) {
		if (settings == null || text == null) {
			return;
		}
		// An emptied editor counts as 0, and the combo is reset to show "0" so that display and
		// stored value agree.
		if ("".equals(text)) {
			text = "0";
			daysCombo.setSelectedItem(text);
		}
		
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (Exception e) {
			return;
		}
		
		settings.setTimeoutSeconds(value);
	}
	
	public final void onDoNotDeleteItem(ItemEvent e) {
		// Checking "do not delete" turns the days row off and stores -1; unchecking turns it back
		// on and stores the combo's number.
		if (ItemEvent.SELECTED == e.getStateChange()) {
			onDoNotDeleteChanged(false);
		}
		else {
			onDoNotDeleteChanged(true);
		}
	}
	
	public final void onItemChanged(ItemEvent e) {
		applyDaysText(daysCombo.getSelectedItem().toString());
	}
}
