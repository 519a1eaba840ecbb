/*
 * Passes each focus-gained event to the owning TreeAndDetailPanel's onFocusGained. Focus loss
 * keeps the empty FocusAdapter default.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGainedListener extends FocusAdapter
{
    private TreeAndDetailPanel owner;

    FocusGainedListener(TreeAndDetailPanel owner1)
    {
        owner = owner1;
    }

    public final void focusGained(FocusEvent focusevent)
    {
        owner.onFocusGained(focusevent);
    }
}
