package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener4 implements ItemListener {

        private TimeToolPanel timeParser;

        ItemChangeListener4(TimeToolPanel timeParser) {
                this.timeParser = timeParser;
        }

        public final void itemStateChanged(ItemEvent itemEvent) {
                timeParser.timeItemChanged(itemEvent);
        }
}
