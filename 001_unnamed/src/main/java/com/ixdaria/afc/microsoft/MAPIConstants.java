package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * The MAPI classes (the manager and its node lists) implement this common type; the node types and
 * store names they use are written out where they are used.
 */
public interface MAPIConstants
{
}
