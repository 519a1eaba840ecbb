/*
 * Swing panel that edits a BackupSet's retention settings in two modes chosen by grouped radio
 * buttons. The simple mode uses an editable count combo and a DAYS/JOBS combo. The advanced mode,
 * stored as "CUSTOMIZE", lists the RetentionEntry objects of the options' first RetentionRule.
 * Handlers write each change directly into the BackupOptions or the RetentionRule as it happens.
 * Without a BackupSet the panel shows defaults and the handlers skip storing.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class RetentionPanel extends JPanel {
    BackupSet backupSet = null;

    /**
     * Stays null when no BackupSet is given, which makes onOverlapChanged do nothing.
     */
    RetentionRule retentionRule = null;

    /**
     * Holds one ScheduleDisplay per shown RetentionEntry in the rule's order; addEntry and
     * deleteSelectedEntry change it together with the rule's entries.
     */
    DefaultListModel listModel = new DefaultListModel();

    /**
     * Index 0 is DAYS and index 1 is JOBS; the constructor relies on this order when restoring a
     * stored JOBS mode.
     */
    NameValuePair[] modeOptions = new NameValuePair[]{
            new NameValuePair("DAYS", UIRes.instance.getJobString("V_DAYS")),
            new NameValuePair("JOBS", UIRes.instance.getJobString("V_JOBS"))};

    RadioListener radioListener = new RadioListener(this);

    ActionDelegate actionHandler = new ActionDelegate(this);

    DialogCallback dialogCallback = new ItemSelectionListener(this);

    BorderLayout mainLayout = new BorderLayout();

    JCheckBox overlapCheckBox = new JCheckBox();

    JScrollPane listScroll = new JScrollPane();

    JList entryList = new JList();

    JPanel buttonPanel = new JPanel();

    FlowLayout buttonLayout = new FlowLayout();

    JButton propertiesButton = new JButton();

    JButton deleteButton = new JButton();

    JButton addButton = new JButton();

    JRadioButton advancedRadio = new JRadioButton();

    JPanel listPanel = new JPanel();

    BorderLayout listLayout = new BorderLayout();

    JRadioButton retentionRadio = new JRadioButton();

    JPanel optionPanel = new JPanel();

    FlowLayout optionLayout = new FlowLayout();

    JComboBox countCombo = new JComboBox();

    JComboBox modeCombo = new JComboBox(modeOptions);

    JPanel radioPanel = new JPanel();

    GridLayout radioLayout = new GridLayout();

    ButtonGroup modeGroup = new ButtonGroup();

    /**
     * Layout is built before initValues fills the count combo and selects simple mode; an
     * exception is printed and leaves the panel as far as it got.
     */
    public RetentionPanel() {
        try {
            buildLayout();
            initValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RetentionPanel(BackupSet backupSet) {
        this();
        // A null set keeps the defaults: count 7, DAYS, simple mode.
        if (backupSet == null) {
            return;
        }
        this.backupSet = backupSet;
        BackupOptions options = backupSet.getBackupOptions();
        // Because the combo is editable, a stored count outside the presets is still shown.
        countCombo.setSelectedItem(Integer.toString(options.getCount()));
        String mode = options.getMode();
        // Any mode other than CUSTOMIZE or JOBS leaves DAYS, index 0, selected.
        if ("CUSTOMIZE".equals(mode)) {
            advancedRadio.setSelected(true);
        } else if ("JOBS".equals(mode)) {
            modeCombo.setSelectedIndex(1);
        }
        ArrayList rules = options.getRetentionRules();
        // Missing rule and entry lists are created and stored back, so later code can call
        // retentionRule.getEntries() without null checks; only the first rule is edited.
        if (rules == null) {
            rules = new ArrayList();
            options.setRetentionRules(rules);
        }
        if (rules.size() > 0) {
            retentionRule = (RetentionRule) rules.get(0);
        } else {
            retentionRule = new RetentionRule();
            rules.add(retentionRule);
        }
        ArrayList entries = retentionRule.getEntries();
        if (entries == null) {
            entries = new ArrayList();
            retentionRule.setEntries(entries);
        }
        if (retentionRule.isOverlap()) {
            overlapCheckBox.setSelected(true);
        } else {
            overlapCheckBox.setSelected(false);
        }
        if (entries.size() <= 0) {
            return;
        }
        // Items that are not RetentionEntry stay in the rule's list but get no row.
        for (int i = 0; i < entries.size(); i++) {
            Object item = entries.get(i);
            if (!(item instanceof RetentionEntry)) {
                continue;
            }
            ScheduleDisplay display = new ScheduleDisplay(this, (RetentionEntry) item);
            listModel.addElement(display);
        }
    }

    private final void buildLayout() {
        setLayout(mainLayout);
        overlapCheckBox.setText(UIRes.instance.getJobString("REMOVE_OVERLAP"));
        overlapCheckBox.addItemListener(new ItemChangeForwarder(this));
        buttonPanel.setLayout(buttonLayout);
        // Buttons sit at the right edge.
        buttonLayout.setAlignment(FlowLayout.RIGHT);
        propertiesButton.setText(UIRes.instance.getJobString("B_PROPERTIES"));
        propertiesButton.addActionListener(actionHandler);
        deleteButton.setText(UIRes.instance.getJobString("B_DEL"));
        deleteButton.addActionListener(actionHandler);
        addButton.setText(UIRes.instance.getJobString("B_ADD"));
        addButton.addActionListener(actionHandler);
        // Negative insets pull the panel content 5 pixels outward on those edges.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -5, -5));
        mainLayout.setVgap(5);
        retentionRadio.setText(UIRes.instance.getJobString("F_RETENTION"));
        retentionRadio.addItemListener(radioListener);
        radioPanel.setLayout(radioLayout);
        // Zero rows with one column lets GridLayout stack any number of children vertically, here
        // the option row above the advanced radio.
        radioLayout.setColumns(1);
        radioLayout.setRows(0);
        optionPanel.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, -5));
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        countCombo.setEditable(true);
        countCombo.addItemListener(new CountChangeListener(this));
        advancedRadio.addItemListener(radioListener);
        modeCombo.addItemListener(new ItemStateForwarder(this));
        entryList.setModel(listModel);
        entryList.addListSelectionListener(new EntrySelectionListener(this));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(propertiesButton);
        optionPanel.setLayout(optionLayout);
        optionLayout.setAlignment(FlowLayout.LEFT);
        optionLayout.setVgap(0);
        optionPanel.add(retentionRadio);
        optionPanel.add(countCombo);
        optionPanel.add(modeCombo);
        advancedRadio.setText(UIRes.instance.getJobString("ADVANCED"));
        listPanel.setLayout(listLayout);
        listPanel.add(listScroll, "Center");
        listScroll.getViewport().add(entryList);
        listPanel.add(buttonPanel, "South");
        add(listPanel, "Center");
        listPanel.add(overlapCheckBox, "North");
        add(radioPanel, "North");
        radioPanel.add(optionPanel);
        radioPanel.add(advancedRadio);
        // The group keeps at most one of the two radios selected.
        modeGroup.add(retentionRadio);
        modeGroup.add(advancedRadio);
    }

    private final void initValues() {
        ((JTextField) countCombo.getEditor().getEditorComponent()).setDocument(new NumericDocument());
        countCombo.addItem("1");
        countCombo.addItem("2");
        countCombo.addItem("3");
        countCombo.addItem("4");
        countCombo.addItem("5");
        countCombo.addItem("6");
        countCombo.addItem("7");
        countCombo.addItem("8");
        countCombo.addItem("9");
        countCombo.addItem("10");
        countCombo.addItem("14");
        countCombo.addItem("21");
        countCombo.addItem("28");
        countCombo.addItem("100");
        countCombo.addItem("365");
        countCombo.setSelectedItem("7");
        UiHelper.applyStyle(this);
        // Selected last, after buildLayout has registered radioListener on this button.
        retentionRadio.setSelected(true);
    }

    /**
     * Delete and Properties act on the selected row, so both are enabled only while a row is
     * selected.
     */
    public final void updateButtonStates() {
        if (entryList.getSelectedIndex() == -1) {
            deleteButton.setEnabled(false);
            propertiesButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            propertiesButton.setEnabled(true);
        }
    }

    /**
     * Appends to the rule's entries and to the list together, then selects the new row; a null
     * entry is ignored. retentionRule must already be set, which happens only when a BackupSet was
     * given.
     */
    protected final void addEntry(RetentionEntry entry) {
        if (entry == null) {
            return;
        }
        retentionRule.getEntries().add(entry);
        ScheduleDisplay display = new ScheduleDisplay(this, entry);
        listModel.addElement(display);
        entryList.setSelectedIndex(listModel.indexOf(display));
    }

    protected final void deleteSelectedEntry() {
        int i = entryList.getSelectedIndex();
        if (i == -1) {
            return;
        }
        Object selected = listModel.get(i);
        if (!(selected instanceof ScheduleDisplay)) {
            return;
        }
        RetentionEntry entry = ((ScheduleDisplay) selected).getSchedule();
        String message = UIRes.instance.getFormattedString("M_INF_CONFIRM_DEL", entry.getDescription());
        String title = UIRes.instance.getFormattedString("T_CONFIRM_DEL",
                UIRes.instance.getJobString("T_RETENTION"));
        // Any result other than 0 from the confirmation leaves the entry in place.
        if (BackupManager.confirmOnMain(message, title) != 0) {
            return;
        }
        retentionRule.getEntries().remove(entry);
        listModel.remove(i);
        // Keeps a row selected at the same index, or on the new last row when the last row was
        // deleted: deleting index 2 of 3 leaves 2 rows, so index 2 becomes 1. An emptied list gets
        // no selection.
        if (listModel.size() < 1) {
            return;
        }
        if (i != 0 && i >= listModel.size()) {
            i = listModel.size() - 1;
        }
        entryList.setSelectedIndex(i);
    }

    protected final void refreshList() {
        // Reinstalls the list's look-and-feel delegate, which makes it re-measure and redraw its
        // rows.
        entryList.updateUI();
    }

    /**
     * Add and Properties open an ItemChangeHandler owned by the panel's top-level Dialog or Frame,
     * passing dialogCallback, the backup set id and the rule's live entries list; Properties also
     * passes the selected entry. Nothing opens without a BackupSet or when the ancestor is neither
     * a Dialog nor a Frame. Delete needs no BackupSet.
     */
    public final void handleAction(ActionEvent event) {
        Object source = event.getSource();
        if (source == addButton && backupSet != null) {
            Container ancestor = getTopLevelAncestor();
            if (ancestor instanceof Dialog) {
                new ItemChangeHandler((Dialog) ancestor, dialogCallback, backupSet.getBackupSetId(),
                        retentionRule.getEntries()).setVisible(true);
            } else if (ancestor instanceof Frame) {
                new ItemChangeHandler((Frame) ancestor, dialogCallback, backupSet.getBackupSetId(),
                        retentionRule.getEntries()).setVisible(true);
            }
        } else if (source == deleteButton) {
            deleteSelectedEntry();
        } else if (source == propertiesButton && backupSet != null) {
            Object selectedValue = entryList.getSelectedValue();
            if (selectedValue == null || !(selectedValue instanceof ScheduleDisplay)) {
                return;
            }
            Container ancestor = getTopLevelAncestor();
            if (ancestor instanceof Dialog) {
                new ItemChangeHandler((Dialog) ancestor, dialogCallback, backupSet.getBackupSetId(),
                        retentionRule.getEntries(), ((ScheduleDisplay) selectedValue).getSchedule()).setVisible(true);
            } else if (ancestor instanceof Frame) {
                new ItemChangeHandler((Frame) ancestor, dialogCallback, backupSet.getBackupSetId(),
                        retentionRule.getEntries(), ((ScheduleDisplay) selectedValue).getSchedule()).setVisible(true);
            }
        }
    }

    public final void onRetentionRadioChanged(ItemEvent event) {
        // Deselect events are ignored because the group also
        // fires SELECTED for the other radio.
        if (event.getStateChange() != ItemEvent.SELECTED)
            return;
        Object source = event.getSource();
        // Simple mode enables both combos and disables the list controls, greying the list with
        // the panel background; the DAYS or JOBS name currently shown is then stored as the mode.
        if (source == retentionRadio) {
            countCombo.setEnabled(true);
            countCombo.getEditor().getEditorComponent().setBackground(UIManager.getColor("TextField.background"));
            modeCombo.setEnabled(true);
            overlapCheckBox.setEnabled(false);
            entryList.setEnabled(false);
            entryList.setBackground(UIManager.getColor("Panel.background"));
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            propertiesButton.setEnabled(false);
            if (backupSet == null)
                return;
            Object selectedItem = modeCombo.getSelectedItem();
            if (selectedItem instanceof NameValuePair) {
                backupSet.getBackupOptions().setMode(((NameValuePair) selectedItem).getName());
            }
        } else if (source == advancedRadio) {
            countCombo.setEnabled(false);
            countCombo.getEditor().getEditorComponent().setBackground(UIManager.getColor("Panel.background"));
            modeCombo.setEnabled(false);
            overlapCheckBox.setEnabled(true);
            entryList.setEnabled(true);
            entryList.setBackground(UIManager.getColor("List.background"));
            addButton.setEnabled(true);
            updateButtonStates();
            if (backupSet == null)
                return;
            backupSet.getBackupOptions().setMode("CUSTOMIZE");
        }
    }

    /**
     * Stores the selected pair's name, DAYS or JOBS, as the mode.
     */
    public final void onModeChanged(ItemEvent event) {
        if (backupSet == null) {
            return;
        }
        Object selectedItem = modeCombo.getSelectedItem();
        if (selectedItem instanceof NameValuePair) {
            backupSet.getBackupOptions().setMode(((NameValuePair) selectedItem).getName());
        }
    }

    public final void onCountChanged(ItemEvent event) {
        // Empty text is replaced with "1" and this call stores nothing.
        String s = countCombo.getSelectedItem().toString();
        if ("".equals(s)) {
            countCombo.setSelectedItem("1");
            return;
        }
        if (backupSet == null) {
            return;
        }
        // Text that fails to parse as an int, such as a value above Integer.MAX_VALUE, restores
        // the combo to the stored count.
        try {
            backupSet.getBackupOptions().setCount(Integer.parseInt(s));
        } catch (Exception exception) {
            countCombo.setSelectedItem(Integer.toString(backupSet.getBackupOptions().getCount()));
        }
    }

    public final void onSelectionChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

    /**
     * Without a rule, which means no BackupSet was given, the change is not stored.
     */
    public final void onOverlapChanged(ItemEvent event) {
        if (retentionRule == null) {
            return;
        }
        if (event.getStateChange() == ItemEvent.SELECTED) {
            retentionRule.setOverlap(true);
        } else {
            retentionRule.setOverlap(false);
        }
    }
}
