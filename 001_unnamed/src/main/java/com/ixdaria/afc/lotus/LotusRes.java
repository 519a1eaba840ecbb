/*
 * Declares the message keys that the Lotus exception classes pass to their bundle, and builds the
 * bundle for the default or a given locale.
 */
package com.ixdaria.afc.lotus;

import java.util.Locale;

import unnamed.LanguageBundle;

public class LotusRes
extends LanguageBundle
{
    /**
     * Static fields initialize in declaration order, so the nextKey calls below run in the order
     * written.
     */
    public static final String NOTES_V5_NOTES_INI_DESC = nextKey();
    public static final String NOTES_V5_AGENT_RUNNER_DESC = nextKey();
    public static final String LOTUS_NOTES_NOT_INSTALLED = nextKey();
    public static final String LOTUS_DOMINO_NOT_INSTALLED = nextKey();
    public static final String LOTUS_ENV_RESET = nextKey();
    public static final String INVALID_NOTES_INI = nextKey();
    
    /**
     * [Constructor] Create LotusRes instance
     */
    public LotusRes() { super(); }

    /**
     * [Constructor] Create LotusRes instance
     */
    public LotusRes(Locale locale) { super(locale); }
}
