package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeHandler2 implements ItemListener {

        private DateToolPanel dateToolParser;

        ItemChangeHandler2(DateToolPanel dateToolParser) {
                this.dateToolParser = dateToolParser;
        }

        public final void itemStateChanged(ItemEvent evt) {
                dateToolParser.dateItemChanged(evt);
        }
}
