package com.ixdaria.obm.ui;

import unnamed.LanguageBundle;

/**
 * The desktop program's messages. Its callers reach the one bundle under several field names.
 */
public class UIRes extends LanguageBundle
{
    public static final UIRes U = new UIRes();
    /**
     * Every name refers to the one object U, so none of them holds state of its own.
     */
    public static final UIRes INSTANCE = U, instance = U, BUNDLE = U, bundle = U, resources = U,
        SETTINGS = U, MESSAGES = U, messages = U;
}
