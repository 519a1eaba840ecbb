package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
  *
  * Helpers for client windows.
  *
  */
public class DialogHelper
{

    /**
     * Center's a component on screen.
     *
     * @param window the window to center
     */
    public static final void centerOnScreen( Window window )
    {
        Dimension dialogSize = window.getSize( );
 
        Dimension screenSize = Toolkit.getDefaultToolkit( ).getScreenSize( );

        int x = 0;
        int y = 0;

        // A window as wide or as tall as the screen keeps coordinate 0, so its top-left corner
        // stays on screen. For example, a screen 1920 wide and a window 800 wide give x = 560.
        if ( screenSize.width > dialogSize.width )
        {
            x = ( screenSize.width - dialogSize.width ) / 2;
        }
    
        if ( screenSize.height > dialogSize.height )
        {
            y = ( screenSize.height - dialogSize.height ) / 2;
        }

        window.setLocation( x, y );
    }
}
