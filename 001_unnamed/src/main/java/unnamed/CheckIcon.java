/*
 * Shows a centered check-box image chosen by an integer state code; setStatus is an alias for
 * setState.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Small-square check icon label. States: white-unchecked(0),
 * white-checked(1), green-unchecked(2), green-checked(3), and disabled(4).
 * Images are loaded from the application classpath at class-init time.
 */
public class CheckIcon extends JLabel {
    /**
     * All five images load once, at class initialization, from absolute classpath paths under
     * /image.
     */
    private static final Icon greenCheckedIcon = new ImageIcon(CheckIcon.class.getResource("/image/boxGChecked.gif"));
    private static final Icon greenUncheckedIcon = new ImageIcon(CheckIcon.class.getResource("/image/boxGUnchecked.gif"));
    private static final Icon whiteCheckedIcon = new ImageIcon(CheckIcon.class.getResource("/image/boxWChecked.gif"));
    private static final Icon whiteUncheckedIcon = new ImageIcon(CheckIcon.class.getResource("/image/boxWUnchecked.gif"));
    private static final Icon disabledIcon = new ImageIcon(CheckIcon.class.getResource("/image/boxDisabled.gif"));

    public CheckIcon() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        // A new label starts in state 0, white unchecked.
        setState(0);
    }

    /**
     * Adds 2 pixels of width and 4 of height to the label's own preferred size.
     */
    public final Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.width += 2;
        size.height += 4;
        return size;
    }

    public final void setStatus(int state) {
        setState(state);
    }

    /**
     * A code outside 0 to 4 matches no case and leaves the current icon unchanged.
     */
    public final void setState(int state) {
        switch(state) {
        case 0:
            setIcon(whiteUncheckedIcon);
            break;
        case 1:
            setIcon(whiteCheckedIcon);
            break;
        case 2:
            setIcon(greenUncheckedIcon);
            break;
        case 3:
            setIcon(greenCheckedIcon);
            break;
        case 4:
            setIcon(disabledIcon);
            break;
        }
    }
}
