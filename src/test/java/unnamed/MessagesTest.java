/*
 * Checks the message bundles. Every public static String constant of six bundle classes must
 * resolve to a text. So must every literal key the main sources pass to a varargs lookup method of
 * LanguageBundle. Formatting must fill in its arguments, and zh_TW must fall back to English. The
 * MainFrame menu texts must be distinct, and no per-set prefix may start another. Because the
 * language is set statically, it is put back to "en" after every test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.lotus.LotusRes;
import com.ixdaria.afc.microsoft.MSExMessageRes;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obm.ui.UIRes;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The message texts: every key the code looks up has one, in every language the program offers. */
class MessagesTest {

    /**
     * Keys not looked up through UIRes are checked against this ObcRes over the "ObmcoreRes"
     * bundle.
     */
    private final ObcRes obc = new ObcRes("ObmcoreRes");

    @AfterEach
    void english() {
        // setLanguage is global, so without this a language chosen by one test would carry into
        // the next.
        LanguageBundle.setLanguage("en");
    }

    @Test
    void everyKeyTheCodeUsesHasAText() throws Exception {
        List<String> missing = new ArrayList<>();
        // The keys held by the bundle classes' constants.
        LanguageBundle[] bundles = {obc, new LotusRes(), new MSExMessageRes(), new ExceptionResources(),
            new ExceptionMessages(), new MessageCatalog()};
        for (LanguageBundle bundle : bundles) {
            for (Field f : bundle.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    String key = (String) f.get(null);
                    String text = bundle.getMessage(key);
                    // getMessage hands back the key when it has no text; a text equal to the
                    // constant's own name is counted as missing too.
                    if (text.equals(key) || text.equals(f.getName()))
                        missing.add(bundle.getClass().getSimpleName() + "." + f.getName());
                }
            }
        }
        // The keys written at the lookups in the sources: UIRes ones in UIRes, the others in ObcRes.
        Set<String> names = new HashSet<>();
        // The lookup method names are taken from LanguageBundle itself, so the pattern follows any
        // change to them.
        for (Method m : LanguageBundle.class.getDeclaredMethods())
            if (Modifier.isPublic(m.getModifiers()) && m.isVarArgs())
                names.add(m.getName());
        // Group 1 is the receiver, which may end in a call with arguments, group 2 the method and
        // group 3 a literal key. The key may also be wrapped in new StringBuffer().append(. For
        // UIRes.U.<method>("T_ADD", x), group 1 is "UIRes.U" and group 3 "T_ADD".
        Pattern call = Pattern.compile("([A-Za-z_][\\w.]*(?:\\([^()]*\\))?)\\s*\\.\\s*(" + String.join("|", names)
            + ")\\s*\\(\\s*(?:new StringBuffer\\(\\)\\.append\\()?\"([A-Za-z][A-Za-z0-9_]*)\"");
        int keys = 0;
        for (File file : sources()) {
            Matcher m = call.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            while (m.find()) {
                // MessageFormat and String share method names with the lookups but take patterns,
                // not keys.
                if (m.group(1).equals("MessageFormat") || m.group(1).equals("String"))
                    continue;
                // A receiver beginning "UIRes." is checked in UIRes.U; any other receiver is
                // checked in ObcRes.
                LanguageBundle bundle = m.group(1).startsWith("UIRes.") ? UIRes.U : obc;
                keys++;
                if (bundle.getMessage(m.group(3)).equals(m.group(3)))
                    missing.add(file.getName() + ": " + m.group(3));
            }
        }
        // Requiring over 1000 lookups catches a pattern or source path that finds nothing and
        // would leave the missing list trivially empty.
        assertTrue(keys > 1000, "lookups found: " + keys);
        // Comparing with an empty list prints every missing key in one failure.
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    void argumentsAreFilledAndOtherLanguagesFallBackToEnglish() {
        LanguageBundle.setLanguage("zh_TW");
        assertEquals("Total new files = 7", obc.formatMessage("BS_NEW_FILE_TOTAL", new Integer(7)));
        assertEquals("Invalid notes.ini file: /x/notes.ini",
            new LotusRes().formatMessage(LotusRes.INVALID_NOTES_INI, "/x/notes.ini"));
        // The texts nest: the C_NEW_ORACLEBSET text goes into SPACE_F, and that result goes into
        // T_ADD.
        assertEquals("Add Oracle Backup Set", UIRes.U.pD("T_ADD", UIRes.U.pD("SPACE_F", UIRes.U.YP("C_NEW_ORACLEBSET"))));
        // A text the contents table gives itself, and a key that has no text, come back as they are.
        assertEquals("LoggedFileSystem has stopped", new ExceptionMessages().getString(ExceptionMessages.FS_CLOSED));
        assertEquals("no such key", obc.getMessage("no such key"));
        // The contact lines of the About box are left out when their text is empty.
        assertEquals("", UIRes.INSTANCE.getString("MY_COMPANY"));
    }

    @Test
    void theMenuCommandsOfTheMainWindowAreDistinct() throws IOException {
        // MainFrame.handleMenuAction finds the action by its text, and the per-set items by a prefix.
        String frame = new String(Files.readAllBytes(Paths.get("001_unnamed/src/main/java/unnamed/MainFrame.java")), "UTF-8");
        // Group 1 tells an exact command from a prefix; group 2 is the UIRes key whose text is
        // compared.
        Matcher m = Pattern.compile("cmd\\.(equals|startsWith)\\(UIRes\\.U\\.getString\\(\"(\\w+)\"\\)\\)").matcher(frame);
        List<String> commands = new ArrayList<>();
        List<String> prefixes = new ArrayList<>();
        while (m.find())
            (m.group(1).equals("equals") ? commands : prefixes).add(UIRes.U.getString(m.group(2)));
        // These four keys, and the texts added below, are added by hand beside those the pattern
        // finds.
        for (String key : new String[] {"C_SAVE", "C_BACKUP_START", "C_BACKUP_STOP", "RESTORE_FILES"})
            commands.add(UIRes.U.getString(key));
        commands.add(UIRes.U.format("NOUN_BSET", UIRes.U.format("SPACE_B", "MySQL")));
        prefixes.add(UIRes.U.getString("C_BACKUP_START"));
        prefixes.add(UIRes.U.getString("C_BACKUP_STOP"));
        // With two prefixes added by hand, exactly five means the pattern must find three.
        assertTrue(commands.size() > 20 && prefixes.size() == 5);
        // Any duplicate text makes the HashSet smaller than the list.
        assertEquals(commands.size(), new HashSet<String>(commands).size(), commands.toString());
        for (int i = 0; i < prefixes.size(); i++)
            for (int j = 0; j < prefixes.size(); j++)
                assertTrue(i == j || !prefixes.get(j).startsWith(prefixes.get(i)), prefixes.toString());
    }

    /**
     * These relative paths assume the working folder holds both 001_unnamed and 002_unnamed.
     */
    private static List<File> sources() {
        List<File> files = new ArrayList<>();
        addSources(new File("001_unnamed/src/main/java"), files);
        addSources(new File("002_unnamed/src/main/java"), files);
        return files;
    }

    private static void addSources(File dir, List<File> files) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                addSources(f, files);
            else if (f.getName().endsWith(".java"))
                files.add(f);
        }
    }
}
