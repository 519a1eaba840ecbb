/*
 * Changes the include-others label to the localized "exclude others" text whenever the watched
 * item becomes selected.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ExcludeOthersItemListener implements ItemListener {
private final ActionHandler2 owner;

ExcludeOthersItemListener(ActionHandler2 owner){
    this.owner = owner;
}

public final void itemStateChanged(ItemEvent e){
    // Deselection leaves the label unchanged.
    if (e.getStateChange() == ItemEvent.SELECTED)
        owner.includeOthersText.setText(UIRes.U.YP("V_EXCLUDE_OTHERS"));
}
}
