package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes window closing events of the dialog on to the dialog itself.
 */
class WindowCloseListener extends WindowAdapter {
    private final OverwriteConfirmDialog delegate;

    WindowCloseListener(final OverwriteConfirmDialog delegate) {
        this.delegate = delegate;
    }

    public final void windowClosing(final WindowEvent event) {
        // Only events whose source is the dialog itself are forwarded. Closing events from any
        // other window this listener is attached to are ignored.
        if (event.getSource() == delegate) {
            delegate.onWindowClose(event);
        }
    }
}
