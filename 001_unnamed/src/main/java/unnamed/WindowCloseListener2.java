/*
 * Calls closeWindow on the owning ParentWindow whenever the user tries to close the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter
{

    WindowCloseListener2(ParentWindow parentwindow)
    {
        owner = parentwindow;
    }

    public final void windowClosing(WindowEvent windowevent)
    {
        owner.closeWindow();
    }

    private final ParentWindow owner;
}
