/*
 * Swing toolbar that paints no border and cannot be dragged off; both constructors apply this
 * after the superclass setup.
 */
package unnamed;

import javax.swing.JToolBar;

public class FlatToolBar extends JToolBar
{

    protected final void configureToolBar()
    {
        setBorderPainted(false);
        setFloatable(false);
    }

    public FlatToolBar()
    {
        super();
        configureToolBar();
    }
    
    public FlatToolBar(int orientation)
    {
        super(orientation);
        configureToolBar();

    }

}
