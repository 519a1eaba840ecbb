package com.ixdaria.afc.util;

import java.util.Vector;

/**
 * The entries (MacFileList$MacFile) of a Mac folder listing, as MacUtil fills it.
 */
public class MacFileList extends Vector
{
}
