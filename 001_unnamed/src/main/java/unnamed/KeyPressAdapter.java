/*
 * Forwards only key presses to WindowOwner.onKeyPressed; key releases and typed keys fall through
 * to the empty defaults of KeyAdapter.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyPressAdapter extends KeyAdapter {
    KeyPressAdapter(WindowOwner handler) {
        this.handler = handler;
    }

    public final void keyPressed(KeyEvent evt) {
        handler.onKeyPressed(evt);
    }

    private WindowOwner handler;
}
