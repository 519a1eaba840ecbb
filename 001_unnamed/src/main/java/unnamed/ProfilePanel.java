/*
 * Shows a UserEditPanel inside a scroll pane, in a panel with the profile icon and the T_PROFILE
 * message as its title.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ProfilePanel extends BasePanel {
    //~ Static fields/initializers -------------------------------------------------------------------

    public static final ImageIcon icon = new ImageIcon(ProfilePanel.class.getResource("/image/nodeProfile.gif"));

    //~ Constructors ---------------------------------------------------------------------------------

    public ProfilePanel() {
        super(icon, UIRes.U.getMessage("T_PROFILE"));

        JComponent jsp = new JScrollPane(new UserEditPanel());
        // The border goes on the scroll pane, so it frames the scrolled view rather than the edit
        // panel itself.
        jsp.setBorder(new PanelBorder());
        add(jsp);
    }
}
