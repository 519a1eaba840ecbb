package com.ixdaria.afc.util;

import java.util.Vector;

/**
 * The entries (WinFileList$WinFile) of a Windows folder listing, as WindowsUtil fills it.
 */
public class WinFileList extends Vector
{
}
