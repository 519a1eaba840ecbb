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
    // State change 1 is ItemEvent.SELECTED; deselection leaves the label unchanged.
    if (e.getStateChange() == 1)
        owner.includeOthersText.setText(UIRes.U.YP("V_EXCLUDE_OTHERS"));
}
}
