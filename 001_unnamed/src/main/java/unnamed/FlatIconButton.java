/*
 * JButton with an empty border whose disabled icon is a TintedIcon of the same icon and which has
 * a ButtonHoverListener attached. setEnabled resets the border after each change, and text-less
 * buttons use 1-pixel insets while buttons with text get a right inset of 5.
 */
package unnamed;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;

/**
 * Icon button without a visible border; the insets depend on whether it has text.
 */
public class FlatIconButton
    extends JButton
{

    /**
     * getInsets() returns these objects directly, so callers must not change them;
     * getInsets(Insets) copies them instead.
     */
    Insets emptyTextInsets = new Insets(1, 1, 1, 1);
    Insets iconTextInsets = new Insets(1, 1, 1, 5);

    protected static final AbstractBorder noBorder = new EmptyBorder(0, 0, 0, 0);
    protected static final AbstractBorder normalBorder = new NormalBorder();
    protected static final AbstractBorder pressedBorder = new PressedBorder();

    public FlatIconButton(Icon icon)
    {
        super(icon);
        setDisabledIcon(new TintedIcon(icon));
        setBorder(noBorder);
        addMouseListener(new ButtonHoverListener(this));
    }

    public final Insets getInsets()
    {
        if ("".equals(getText()))
        {
            return emptyTextInsets;
        }

        return iconTextInsets;
    }

    public final Insets getInsets(Insets insets)
    {
        Insets myInsets = iconTextInsets;
        if ("".equals(getText()))
        {
            myInsets = emptyTextInsets;
        }

        // With no target given, a clone is returned so the shared field stays unchanged; otherwise
        // the caller's object is filled in and returned.
        if (insets == null)
        {
            return (Insets)myInsets.clone();
        }

        insets.top = myInsets.top;
        insets.left = myInsets.left;
        insets.bottom = myInsets.bottom;
        insets.right = myInsets.right;

        return insets;
    }

    public final void setEnabled(boolean bool)
    {
        super.setEnabled(bool);
        resetBorder();
    }

    public final void resetBorder()
    {
        setBorder(noBorder);
    }
}
