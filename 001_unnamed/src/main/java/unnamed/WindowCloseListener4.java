/*
 * Makes closing the window call applyAndClose on its EncryptSettingDialog; the other WindowAdapter
 * callbacks keep their empty defaults.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener4 extends WindowAdapter {
    //~ Instance/static variables --------------------------------------------------------------------

    private final EncryptSettingDialog target;

    WindowCloseListener4(EncryptSettingDialog target) {
        this.target = target;
    }

    public final void windowClosing(WindowEvent e) {
        target.applyAndClose();
    }
}
