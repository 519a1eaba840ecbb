/*
 * Shows a read-only path with a Change button that opens a file chooser. onChangeClicked puts the
 * chosen file's canonical path into the field and announces it through pathHolder, but only when
 * it differs. setPath changes the field without any announcement.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileChooserPanel extends JPanel
{

    public FileChooserPanel()
    {
        pathHolder = new PathHolder();
        initialDir = "";
        pathField = new JTextField();
        changeButton = new JButton();
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        setLayout(gridbaglayout);
        // Value 2 is GridBagConstraints.HORIZONTAL. The field takes all extra width (weightx 1),
        // while the button keeps its width with a 5-pixel gap on its left.
        gridbagconstraints.fill = 2;
        pathField.setEditable(false);
        pathField.setBackground(Color.white);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbaglayout.setConstraints(pathField, gridbagconstraints);
        add(pathField);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.insets = new Insets(0, 5, 0, 0);
        gridbagconstraints.weightx = 0.0D;
        gridbaglayout.setConstraints(changeButton, gridbagconstraints);
        add(changeButton);
        changeButton.setText(UIRes.U.getString("B_CHANGE"));
        NodeActionListener nodeactionlistener = new NodeActionListener(this);
        changeButton.addActionListener(nodeactionlistener);
    }

    public final String getPath()
    {
        return pathField.getText();
    }

    public final void setInitialDir(String s)
    {
        // Only handed to BackupManager.titledChooser together with the current path; it does not
        // change the stored path.
        initialDir = s;
    }

    public final void setPath(String s)
    {
        pathField.setText(s);
    }

    void onChangeClicked(ActionEvent actionevent)
    {
        JFileChooser jfilechooser = BackupManager.titledChooser(getPath(), initialDir);
        // Any result other than 0, the approve option, leaves the path unchanged; Cancel is one
        // such result.
        if(jfilechooser.showDialog(this, UIRes.U.getString("B_OK")) != 0)
            return;
        try
        {
            String s = jfilechooser.getSelectedFile().getCanonicalPath();
            // Picking the same path again fires no event.
            if(!pathField.getText().equals(s))
            {
                setPath(s);
                pathHolder.fireEvent(s);
            }
        }
        catch(Exception exception)
        {
            // If resolving the canonical path or a path listener throws, the message is shown in a
            // dialog over the enclosing top-level window.
            BackupManager.showDialog(getTopLevelAncestor(), exception.getMessage());
        }
    }

    protected PathHolder pathHolder;
    protected String initialDir;
    JTextField pathField;
    JButton changeButton;
}
