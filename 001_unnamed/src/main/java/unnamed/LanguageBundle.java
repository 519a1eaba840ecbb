package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the message bundles. The texts of a bundle are read from the properties file named by
 * the bundle (its class name, or the base name given to the constructor) in the language chosen
 * with setLanguage; a language without its own file falls back to the English file.
 * <p>
 * A key handed out by nextKey is looked up under the name its subclass gives it in getContents,
 * or else under the name of the constant that holds it. A name without a text comes back as it is.
 */
public class LanguageBundle
{
    /**
     * The JVM's default locale is never used as a fallback. A language without a file drops
     * straight to the base file, and only .properties files are read.
     */
    private static final ResourceBundle.Control CONTROL =
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /**
     * One counter is shared by all bundles, so keys are unique across them: "#0", "#1", and so on.
     */
    private static int keyCount = 0;
    /**
     * Volatile, so a language set on one thread is seen by lookups on others without a lock.
     */
    private static volatile Locale language = Locale.ENGLISH;

    private final String baseName;
    private final Locale locale;
    /**
     * Built on the first lookup; see names().
     */
    private HashMap names = null;

    public LanguageBundle()
    {
        this(null, null);
    }

    /**
     * A bundle that keeps to the given locale whatever language is set later.
     */
    public LanguageBundle(Locale locale)
    {
        this(null, locale);
    }

    /**
     * A bundle whose texts are read from the properties file of the given base name.
     */
    public LanguageBundle(String baseName)
    {
        this(baseName, null);
    }

    private LanguageBundle(String baseName, Locale locale)
    {
        // A subclass without a file of its own reads the file of the bundle it extends.
        Class c = getClass();
        // The walk stops at the first class with a .properties file of its own, or at a direct
        // subclass of LanguageBundle. If B extends A, only A has a file and A extends
        // LanguageBundle, B reads A's file. A given base name skips the walk.
        while (baseName == null && c.getSuperclass() != LanguageBundle.class
            && c.getResource("/" + c.getName().replace('.', '/') + ".properties") == null)
            c = c.getSuperclass();
        this.baseName = baseName != null ? baseName : c.getName();
        this.locale = locale;
    }

    /**
     * Hands out the next key of the bundles that number their keys.
     */
    public static synchronized String nextKey()
    {
        return "#" + (keyCount++);
    }

    /**
     * Sets the language of every bundle, e.g. "en", "zh_TW".
     */
    public static void setLanguage(String code)
    {
        language = toLocale(code);
    }

    /**
     * Turns a language code such as "zh_TW" into its Locale; none gives English.
     */
    public static Locale toLocale(String code)
    {
        if (code == null || code.trim().length() == 0)
            return Locale.ENGLISH;
        // The limit of 3 leaves any further separators in the variant: "ja_JP_JP" gives ja, JP,
        // JP, and "en-US" works like "en_US".
        String[] parts = code.trim().split("[_-]", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /**
     * Pairs of key and text (or name of the text) that a subclass holds itself.
     */
    protected Object[][] getContents()
    {
        return new Object[0][];
    }

    /**
     * The text of the key, with the arguments put in its {0}, {1}... places.
     */
    public String getMessage(String key, Object... args)
    {
        String text = lookup(key);
        // Without arguments the text is returned untouched. With arguments, MessageFormat also
        // treats single quotes in the text as escapes.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    // The same lookup under the names its callers use.
    public String getString(String key, Object... args) { return getMessage(key, args); }
    public String getText(String key, Object... args) { return getMessage(key, args); }
    public String get(String key, Object... args) { return getMessage(key, args); }
    public String getJobString(String key, Object... args) { return getMessage(key, args); }
    public String getTextWithArg(String key, Object... args) { return getMessage(key, args); }
    public String getMessageWithArg(String key, Object... args) { return getMessage(key, args); }
    public String getMessageWithArgs(String key, Object... args) { return getMessage(key, args); }
    public String getTextWithArgs(String key, Object... args) { return getMessage(key, args); }
    public String getFormattedString(String key, Object... args) { return getMessage(key, args); }
    public String format(String key, Object... args) { return getMessage(key, args); }
    public String formatMessage(String key, Object... args) { return getMessage(key, args); }
    public String formatString(String key, Object... args) { return getMessage(key, args); }
    public String formatText(String key, Object... args) { return getMessage(key, args); }
    public String formatWithArg(String key, Object... args) { return getMessage(key, args); }
    public String formatWithDetail(String key, Object... args) { return getMessage(key, args); }
    public String formatError(String key, Object... args) { return getMessage(key, args); }
    public String formatErrorMessage(String key, Object... args) { return getMessage(key, args); }
    public String formatCountMessage(String key, Object... args) { return getMessage(key, args); }
    public String formatProgressMessage(String key, Object... args) { return getMessage(key, args); }
    public String formatMessageArgs(String key, Object... args) { return getMessage(key, args); }
    public String formatMessageWithArgs(String key, Object... args) { return getMessage(key, args); }
    public String formatMessageTwoArgs(String key, Object... args) { return getMessage(key, args); }
    public String formatTwoArgs(String key, Object... args) { return getMessage(key, args); }
    public String YP(String key, Object... args) { return getMessage(key, args); }
    public String pD(String key, Object... args) { return getMessage(key, args); }
    public String dD(String key, Object... args) { return getMessage(key, args); }
    public String aD(String key, Object... args) { return getMessage(key, args); }
    public String nD(String key, Object... args) { return getMessage(key, args); }

    private String lookup(String key)
    {
        if (key == null)
            return null;
        Object name = names().get(key);
        // A key with no recorded name is looked up under itself.
        String n = name != null ? name.toString() : key;
        try
        {
            // A locale given to the constructor wins over the shared language. getBundle caches
            // loaded bundles, so the file is not read again on each call.
            return ResourceBundle.getBundle(baseName, locale != null ? locale : language, CONTROL).getString(n);
        }
        catch (MissingResourceException e)
        {
            // A name from getContents may be the text itself.
            return n;
        }
    }

    /**
     * Synchronized so the map is built only once, and it is stored only when complete.
     */
    private synchronized HashMap names()
    {
        if (names == null)
        {
            HashMap map = new HashMap();
            // getFields sees only public fields, inherited ones included, so a non-public constant
            // is never mapped to its name.
            Field[] fields = getClass().getFields();
            for (int i = 0; i < fields.length; i++)
            {
                try
                {
                    if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == String.class)
                    {
                        Object key = fields[i].get(null);
                        // Only "#" keys from nextKey are mapped. Other String constants are looked
                        // up under their own value.
                        if (key != null && key.toString().startsWith("#"))
                            map.put(key, fields[i].getName());
                    }
                }
                catch (IllegalAccessException e)
                {
                }
            }
            Object[][] contents = getContents();
            // Pairs from getContents are added after the constants, so they win for the same key.
            for (int i = 0; i < contents.length; i++)
                map.put(contents[i][0], contents[i][1]);
            names = map;
        }
        return names;
    }
}
