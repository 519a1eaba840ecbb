/*
 * NixUtil subclass, built with true, that stores two native method results at construction.
 */
package unnamed;

import com.ixdaria.afc.util.nix.NixUtil;

public class NativePlatform extends NixUtil
{

    private boolean nativeAvailable = false;
    private boolean nativeEnabled = false;

    private native boolean Cj();
    private native boolean Ej();

    /**
     * Calls native methods here, so the native library must already be loaded or construction
     * throws UnsatisfiedLinkError.
     */
    public NativePlatform()
    {
        super(true);

        // Check availability
        this.nativeAvailable = Cj();

        // Check enabled
        this.nativeEnabled = Ej();
    }

}
