/*
 * Adapts Swing action events to an ActionHandler2: each actionPerformed call drops the event and
 * calls the target's no-argument handleAction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* 实现了ActionListener接口 */
class ActionForwarder implements ActionListener {
    private final ActionHandler2 target;

    ActionForwarder(ActionHandler2 target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent event) {
        // 转发给目标的 handleAction
        this.target.handleAction();
    }
}
