/*
 * Panel showing a backup set's source tree and, for database-style application types, a temporary
 * directory setting. The constructor taking a set builds a type-specific TreeBrowserPanel through
 * createSourcePanel and places it in the center, while the south section holds a read-only path
 * field with a Change button and a checkbox. Both controls are wired in the base constructor, and
 * browseTempDir and onRemoveTempChanged write their changes straight back to the backup set.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DestinationPanel extends JPanel {

    /**
     * Set being edited; null after the no-argument constructor alone.
     */
    protected BackupSet sourceItem = null;
    /**
     * Type-specific browser from createSourcePanel; stays null when no set was given.
     */
    protected TreeBrowserPanel handler = null;


    // layout variables
    TitledBorder tempDirBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), UIRes.U.getMessage("F_TMPDIR"));
    JCheckBox removeTempCheck = new JCheckBox();
    JPanel southPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    JTextField pathField = new JTextField();
    JButton changeButton = new JButton();




    /**
     * Builds only the south temp-dir section; the source tree is added by the constructors that
     * take a set.
     */
    public DestinationPanel() {

        setLayout(new BorderLayout(0,5));
        setSize(430,270);

        southPanel.setLayout(new BorderLayout(0,0));
        add("South", southPanel);
        southPanel.setBorder(BorderFactory.createCompoundBorder(tempDirBorder, BorderFactory.createEmptyBorder(0,5,5,5)));
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        centerPanel.setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;

        // Read-only, so the path changes only through the chooser behind the Change button.
        pathField.setEditable(false);
        pathField.setBackground(Color.white);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        gridbag.setConstraints(pathField, c);
        centerPanel.add(pathField);

        c.gridx = 1;
        c.insets = new Insets(0,5,0,0);
        c.weightx = 0.0;
        gridbag.setConstraints(changeButton, c);
        centerPanel.add(changeButton);

        southPanel.add("Center", centerPanel);
        removeTempCheck.setText(UIRes.U.getMessage("MSG_REMOVE_TEMP_FILE"));
        removeTempCheck.addItemListener(new ItemChangeListener(this));
        southPanel.add("South", removeTempCheck);


        UiHelper.applyDefaults(this);
        tempDirBorder.setTitleFont(LookAndFeelSetup.defaultFont);
        changeButton.setText(UIRes.U.getMessage("B_CHANGE"));
        ButtonClickListener al = new ButtonClickListener(this);
        changeButton.addActionListener(al);
    }




    public DestinationPanel(BackupSet source) {
        this(source,true);
    }




    /**
     * A null set hides the temp-dir section and adds no tree; with useTempDir false the tree is
     * shown but the section hidden.
     */
    public DestinationPanel(BackupSet source, boolean useTempDir) {
        this();

        if (source == null) {
            southPanel.setVisible(false);
            return;
        }

        sourceItem = source;

        add("Center", createSourcePanel());

        if (!useTempDir) {
            southPanel.setVisible(false);
            return;
        }

        String type = source.getApplicationType();
        // Only these types get the temp dir: the field shows the set's destination dir and the
        // checkbox mirrors isAutoSchedule, where selecting it fires the item listener, which
        // writes the same true value back.
        if ("Lotus Domino".equals(type) || "Lotus Notes".equals(type) ||
            "Microsoft Exchange Server".equals(type) || "Microsoft SQL Server".equals(type) || 
            "MySQL".equals(type) || "Oracle Database Server".equals(type) || "System State".equals(type)) {
            pathField.setText(source.getDestinationDir());
            if (source.isAutoSchedule())
                removeTempCheck.setSelected(true);
        }
        else {
            southPanel.setVisible(false);
        }
    }






    /**
     * Picks the browser by application type; unlisted types get a file-system view, Mac-style when
     * os.name starts with mac.
     */
    protected final JPanel createSourcePanel() {

        if (sourceItem == null)
            return new JPanel();

        String type = sourceItem.getApplicationType();

        if ("Lotus Domino".equals(type) || "Lotus Notes".equals(type)) { // $NON-NLS-1$ $NON-NLS-2$
            handler = new LotusTree(sourceItem);
        }
        else if ("Microsoft Exchange Server".equals(type)) { // $NON-NLS-1$
            handler = new ExchangeTree(sourceItem);
        }
        else if ("Microsoft Exchange Mail".equals(type)) { // $NON-NLS-1$
            handler = new ExchangeTreePanel(sourceItem);
        }
        else if ("Microsoft Exchange Mail (MAPI)".equals(type)) { // $NON-NLS-1$
            handler = new ExchangeTreePanel2(sourceItem);
        }
        else if ("Microsoft SQL Server".equals(type)) { // $NON-NLS-1$
            handler = new DatabasePanel(sourceItem);
        }
        else if ("MySQL".equals(type)) { // $NON-NLS-1$
            handler = new MySqlTreePanel(sourceItem);
        }
        else if ("Oracle Database Server".equals(type)) { // $NON-NLS-1$
            handler = new cr(sourceItem);
        }
        else if ("System State".equals(type)) { // $NON-NLS-1$
            handler = new SystemStateTreePanel(sourceItem);
        }
        else {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.startsWith("mac")) {
                handler = new MacStylePathPanel(sourceItem);
            }
            else {
                handler = new FileSystemTree(sourceItem);
            }
        }

        return handler;
    }





    public final TreeBrowserPanel getHandler() {
        return handler;
    }






    /**
     * Requires a handler, so call only on a panel built with a non-null set.
     */
    public final void initHandler() {
        handler.refresh();
    }




    final void browseTempDir(ActionEvent e) {
        // The chooser opens at the field's path or its nearest existing parent; a cancel or an
        // empty selection leaves the field and the set unchanged.
        JFileChooser fileChooser = BackupManager.chooserForPath(pathField.getText());

        if (fileChooser.showDialog(this, UIRes.U.getMessage("B_OK")) != JFileChooser.APPROVE_OPTION)
            return;

        File temp = fileChooser.getSelectedFile();
        if (temp == null)
            return;

        String path = temp.getPath();

        pathField.setText(path);

        sourceItem.setDestinationDir(path);
    }




    protected final void setRemoveTempFile(boolean b) {
        sourceItem.setAutoSchedule(b);
    }




    /**
     * The checkbox state is stored on the set through setAutoSchedule.
     */
    public final void onRemoveTempChanged(ItemEvent ie) {
        if (ItemEvent.SELECTED == ie.getStateChange()) {
            setRemoveTempFile(true);
        }
        else {
            setRemoveTempFile(false);
        }
    }
}
