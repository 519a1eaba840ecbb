/*
 * Installs Swing UI defaults, a scrollbar track colour and one shared font for buttons, labels,
 * option panes and tool tips; components read these defaults when they are created or their UI is
 * updated.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class LookAndFeelSetup {

    public static Font defaultFont = new Font("Dialog", 0, 12);

    public static final void setupUIFonts() {
        UIManager.put("ScrollBar.track", new Color(0xdddddd));
        UIManager.put("Button.font", defaultFont);
        UIManager.put("Label.font", defaultFont);
        UIManager.put("OptionPane.font", defaultFont);
        UIManager.put("ToolTip.font", defaultFont);
    }

}
