package unnamed;

import com.ixdaria.afc.util.nix.NixUtil;

/**
 * NixUtil on HP-UX, through its native library.
 */
public class HpuxNixUtil extends NixUtil
{
	public HpuxNixUtil(boolean loadLibrary)
	{
		// Whether the native library is loaded is left to NixUtil.
		super(loadLibrary);
	}
}
