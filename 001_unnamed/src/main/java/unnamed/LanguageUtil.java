/*
 * Builds, once per process, the list of language code and name pairs offered to the user, and
 * applies a chosen language to Swing option-pane and file-chooser defaults. getLanguages fills a
 * static list from the session's restrictions, keeping a language when it is not hidden or when it
 * is the user's current language, so the active language stays selectable. applyUiDefaults does
 * not use that list: it sets the language, then loads localized button and label texts into
 * UIManager.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.util.ArrayList;

import javax.swing.UIManager;

public class LanguageUtil
{
	/**
	 * Shared cache for getLanguages, returned as the same object on every call, so a caller that
	 * changes the returned list changes what later callers see.
	 */
	protected static ArrayList languages = null;

	/**
	 * Return the ArrayList of supported languages. The array elements are of NameValuePair; 
	 * the name field is the language code, for example "en" for English. The value field is 
	 * the name of the language to be printed on screen, for example "English".
	 * A hidden language is still listed when it is the current language.
	 */
	public static final ArrayList getLanguages()
	{
		// The list is never rebuilt, so restrictions or a current language changed after the first
		// call are not reflected.
		if (languages != null)
		{
			return languages;
		}

		// The list is stored before it is filled, so even an empty result becomes the cached
		// answer.
		languages = new ArrayList();
		BsetRestrictions bsetRestrictions = BrandResources.getSession().getRestrictions();
		String localeCode = BrandResources.getSession().getUserSettings().getLanguage();
		// With no restrictions object every entry is skipped; a session whose restrictions are
		// null gets an empty list, without even English.
		if (bsetRestrictions != null)
		{
			// Every entry follows one pattern: add the pair unless its hidden flag is set, but add
			// it anyway when the current setting equals its code exactly. Example: with Danish
			// hidden and the setting "da", Danish is still listed; with the setting "en" it is
			// left out. The order of these calls is the list order.
			if (!bsetRestrictions.isEnglishHidden() || "en".equals(localeCode))
				languages.add(new NameValuePair("en", "English"));
			if (!bsetRestrictions.isArabicHidden() || "ar".equals(localeCode))
				languages.add(new NameValuePair("ar", "العربية"));
			if (!bsetRestrictions.isCzechHidden() || "cs".equals(localeCode))
				languages.add(new NameValuePair("cs", "Česky"));
			if (!bsetRestrictions.isDanishHidden() || "da".equals(localeCode))
				languages.add(new NameValuePair("da", "Dansk"));
			if (!bsetRestrictions.isGermanHidden() || "de".equals(localeCode))
				languages.add(new NameValuePair("de", "Deutsch"));
			if (!bsetRestrictions.isGreekHidden() || "el".equals(localeCode))
				languages.add(new NameValuePair("el", "Ελληνικά"));
			if (!bsetRestrictions.isSpanishHidden() || "es".equals(localeCode))
				languages.add(new NameValuePair("es", "Español"));
			if (!bsetRestrictions.isFinnishHidden() || "fi".equals(localeCode))
				languages.add(new NameValuePair("fi", "Suomi"));
			if (!bsetRestrictions.isFrenchHidden() || "fr".equals(localeCode))
				languages.add(new NameValuePair("fr", "Français"));
			if (!bsetRestrictions.isHebrewHidden() || "he".equals(localeCode))
				languages.add(new NameValuePair("he", "עברית"));
			if (!bsetRestrictions.isHindiHidden() || "hi".equals(localeCode))
				languages.add(new NameValuePair("hi", "हिन्दी"));
			if (!bsetRestrictions.isHungarianHidden() || "hu".equals(localeCode))
				languages.add(new NameValuePair("hu", "Magyar"));
			if (!bsetRestrictions.isIndonesianHidden() || "id".equals(localeCode))
				languages.add(new NameValuePair("id", "Indonesia"));
			if (!bsetRestrictions.isIcelandicHidden() || "is".equals(localeCode))
				languages.add(new NameValuePair("is", "íslenska"));
			if (!bsetRestrictions.isItalianHidden() || "it".equals(localeCode))
				languages.add(new NameValuePair("it", "Italiano"));
			if (!bsetRestrictions.isJapaneseHidden() || "ja".equals(localeCode))
				languages.add(new NameValuePair("ja", "日本語"));
			if (!bsetRestrictions.isKoreanHidden() || "ko".equals(localeCode))
				languages.add(new NameValuePair("ko", "한국어"));
			if (!bsetRestrictions.isLithuanianHidden() || "lt".equals(localeCode))
				languages.add(new NameValuePair("lt", "Lietuvių"));
			if (!bsetRestrictions.isMalayHidden() || "ms".equals(localeCode))
				languages.add(new NameValuePair("ms", "Bahasa Melayu"));
			if (!bsetRestrictions.isDutchHidden() || "nl".equals(localeCode))
				languages.add(new NameValuePair("nl", "Nederlands"));
			if (!bsetRestrictions.isNorwegianHidden() || "no".equals(localeCode))
				languages.add(new NameValuePair("no", "Norsk"));
			if (!bsetRestrictions.isPolishHidden() || "pl".equals(localeCode))
				languages.add(new NameValuePair("pl", "Polski"));
			// These codes carry a region suffix, so a setting of plain "pt" matches neither
			// Portuguese entry and cannot bring back a hidden one.
			if (!bsetRestrictions.isBrazilianPortugueseHidden() || "pt_BR".equals(localeCode))
				languages.add(new NameValuePair("pt_BR", "Português (Brasil)"));
			if (!bsetRestrictions.isPortuguesePortugalHidden() || "pt_PT".equals(localeCode))
				languages.add(new NameValuePair("pt_PT", "Português (Portugal)"));
			if (!bsetRestrictions.isRomanianHidden() || "ro".equals(localeCode))
				languages.add(new NameValuePair("ro", "Română"));
			if (!bsetRestrictions.isRussianHidden() || "ru".equals(localeCode))
				languages.add(new NameValuePair("ru", "на русском"));
			if (!bsetRestrictions.isSlovenianHidden() || "sl".equals(localeCode))
				languages.add(new NameValuePair("sl", "Slovenščina"));
			if (!bsetRestrictions.isSwedishHidden() || "sv".equals(localeCode))
				languages.add(new NameValuePair("sv", "Svenska"));
			if (!bsetRestrictions.isThaiHidden() || "th".equals(localeCode))
				languages.add(new NameValuePair("th", "Thai"));
			// The two Thai entries have separate codes and hidden flags, so each is kept or
			// dropped on its own.
			if (!bsetRestrictions.isThaiNativeHidden() || "th_TH".equals(localeCode))
				languages.add(new NameValuePair("th_TH", "ภาษาไทย"));
			if (!bsetRestrictions.isTurkishHidden() || "tr".equals(localeCode))
				languages.add(new NameValuePair("tr", "Türkçe"));
			if (!bsetRestrictions.isUkrainianHidden() || "uk".equals(localeCode))
				languages.add(new NameValuePair("uk", "Українська мова"));
			if (!bsetRestrictions.isVietnameseHidden() || "vi".equals(localeCode))
				languages.add(new NameValuePair("vi", "Việt"));
			if (!bsetRestrictions.isTraditionalChineseHidden() || "zh_TW".equals(localeCode))
				languages.add(new NameValuePair("zh_TW", "繁體中文"));
			if (!bsetRestrictions.isSimplifiedChineseHidden() || "zh_CN".equals(localeCode))
				languages.add(new NameValuePair("zh_CN", "简体中文"));
		}

		return languages;
	}

	/**
	 * Set the language and apply localized default texts for option panes and file choosers.
	 */
	public static final void applyUiDefaults(String langCode)
	{
		// The language is set before the UIRes lookups below, so the texts put into the defaults
		// are read after the switch.
		LanguageBundle.setLanguage(langCode);

		// Keys and values alternate in this array, as putDefaults expects; the cancel text is used
		// for both the option pane and the file chooser.
		Object[] appSettings = new Object[] {
			"OptionPane.cancelButtonText", UIRes.INSTANCE.getMessage("B_CANCEL"),
			"OptionPane.noButtonText", UIRes.INSTANCE.getMessage("B_NO"),
			"OptionPane.okButtonText", UIRes.INSTANCE.getMessage("B_OK"),
			"OptionPane.yesButtonText", UIRes.INSTANCE.getMessage("B_YES"),
			"FileChooser.lookInLabelText", UIRes.INSTANCE.getMessage("FC_LABEL_LOOKIN"),
			"FileChooser.fileNameLabelText", UIRes.INSTANCE.getMessage("FC_LABEL_FILENAME"),
			"FileChooser.filesOfTypeLabelText", UIRes.INSTANCE.getMessage("FC_LABEL_FILESOFTYPE"),
			"FileChooser.cancelButtonText", UIRes.INSTANCE.getMessage("B_CANCEL")
		};

		UIManager.getDefaults().putDefaults(appSettings);
	}
}
