/*
 * NixUtil subclass whose constructor passes false to the base constructor.
 */
package unnamed;

import com.ixdaria.afc.util.nix.NixUtil;

public class FallbackPlatform extends NixUtil
{
    public FallbackPlatform()
    {
        super(false);
    }

}
