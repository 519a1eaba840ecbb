/*
 * Thrown when a native library fails to load; its message is the UNABLE_LOAD_DLL resource text
 * filled in with the library name.
 */
package com.ixdaria.obc.core.bset.file;

import unnamed.AppContext;

public class ShadowExpt$UnableToLoadLibrary extends ShadowExpt
{

    public ShadowExpt$UnableToLoadLibrary(String library)
    {
        super(AppContext.getObcRes().getFormattedString("UNABLE_LOAD_DLL", library));
    }
}
