/*
 * Declares the message keys for Exchange backup progress and errors as a LanguageBundle,
 * optionally built for a given Locale.
 */
package com.ixdaria.afc.microsoft;

import java.util.Locale;

import unnamed.LanguageBundle;

public class MSExMessageRes extends LanguageBundle
{
public MSExMessageRes()    {    super();    }

/**
 * This constructor is used to set customized Locale
 * @param aLocale given by the user
 */
public MSExMessageRes(Locale aLocale)
{
   super(aLocale);
}

/**
 * Each key comes from nextKey as the static fields initialize from top to bottom, so a key's value
 * depends on its position. Inserting or reordering lines here changes keys already in use.
 */
static public final String UNABLE_TO_LOAD_DLL          = nextKey();
static public final String EXCHANGE_NOT_INSTALLED      = nextKey();
static public final String START_BACKUP                = nextKey();
static public final String END_BACKUP                  = nextKey();
static public final String START_BACKUP_SERVER         = nextKey();
static public final String END_BACKUP_SERVER           = nextKey();
static public final String START_BACKUP_SERVICE        = nextKey();
static public final String END_BACKUP_SERVICE          = nextKey();
static public final String START_BACKUP_STORAGE_GROUP  = nextKey();
static public final String END_BACKUP_STORAGE_GROUP    = nextKey();
static public final String START_BACKUP_DATABASE       = nextKey();
static public final String END_BACKUP_DATABASE         = nextKey();
static public final String START_BACKUP_FILE           = nextKey();
static public final String END_BACKUP_FILE             = nextKey();
static public final String START_BACKUP_LOG            = nextKey();
static public final String END_BACKUP_LOG              = nextKey();
static public final String START_TRUNCATE_LOG          = nextKey();
static public final String REMOVE_LOG_FILE             = nextKey();
static public final String END_TRUNCATE_LOG            = nextKey();

/**
 * getContents returns this array itself rather than a copy, so every caller shares one table.
 */
static private final Object contents[][] = new Object[0][];

/**
 *	Method getContents
 *
 *   @return Object[][] -- the content of resource bundle
 */
public final Object[][] getContents()
{
     return contents;
}
}
