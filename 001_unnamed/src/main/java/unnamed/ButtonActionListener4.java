/*
 * Routes action events from LogPanel2's clear, save, copy and close buttons to the matching panel
 * handler by comparing the event source by reference; events from any other source are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener4 implements ActionListener
{
    private final LogPanel2 owner;

    ButtonActionListener4(LogPanel2 panel)
    {
        owner = panel;
    }

    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (source == owner.clearButton)
        {
            owner.onClearClicked(event);
        }
        else
        {
            if (source == owner.saveButton)
            {
                owner.onSaveClicked(event);
            }
            else
            {
                if (source == owner.copyButton)
                {
                    owner.onCopyClicked(event);
                }
                else
                {
                    if (source == owner.closeButton)
                    {
                        // Unlike the other handlers, the close handler receives no event.
                        owner.onCloseClicked();
                    }
                }
            }
        }
    }
}
