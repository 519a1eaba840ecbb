package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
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

    /**
     * The main window, over which the program's dialogs are centred once it is shown.
     */
    protected static Frame owner = null;

    public static final void setOwner( Frame frame )
    {
        owner = frame;
    }

    /**
     * Centres a window over the main window while that is showing, else on the screen.
     *
     * @param window the window to place
     */
    public static final void centerWindow( Window window )
    {
        if ( owner == null || owner == window || !owner.isShowing( ) )
        {
            centerOnScreen( window );
            return;
        }

        Dimension size = window.getSize( );
        Dimension ownerSize = owner.getSize( );
        Point ownerAt = owner.getLocationOnScreen( );

        window.setLocation( Math.max( 0, ownerAt.x + ( ownerSize.width - size.width ) / 2 ),
            Math.max( 0, ownerAt.y + ( ownerSize.height - size.height ) / 2 ) );
    }

    public static final void centerDialog( Window window )
    {
        centerWindow( window );
    }

    public static final void positionWindow( Window window )
    {
        centerWindow( window );
    }
}
