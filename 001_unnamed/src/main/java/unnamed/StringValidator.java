/*
 * Checks user-entered names: a safe name is non-blank and uses only letters, digits, '.', '@', '_'
 * and '-'. An email address is a safe name that contains '@'.
 */
package unnamed;

public class StringValidator {
    public static final boolean isSafeName(String s) {
        // A null string throws here. Blank text is rejected, and any whitespace inside a name also
        // fails the character check below.
        if ("".equals(s.trim()))
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '@' && c != '_' && c != '-')
                return false;
        }

        return true;
    }

    public static final boolean isEmailAddress(String s) {
        // Only requires at least one '@'. For example, "@" and "a@@b" both pass.
        if (!isSafeName(s) || s.indexOf("@") == -1)
            return false;
        else
            return true;
    }
}
