/*
 * Setting panel that shows only a mailbox label in the default font. It has no type name, so
 * getTypeName returns an empty string and setTypeName ignores its argument.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExchangeMailboxPanel extends BaseSettingPanel
{
    public ExchangeMailboxPanel(EditorContext owner)
    {
        super(owner);
        initPanel();
    }

    protected final void initPanel()
    {
        JComponent component = new JLabel(UIRes.INSTANCE.getMessage("MSEXCHANGE_MAILBOX"));
        component.setFont(LookAndFeelSetup.defaultFont);
        finishLayout();
        addSettingComponent(component);
    }

    public final String getTypeName()
    {
        return "";
    }

    public final void setTypeName(String text)
    {
    }
}
