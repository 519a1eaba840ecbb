/*
 * Static string helpers: a reversible byte masking wrapped in Base64, an MD5 over a wrapping byte
 * range, repeated prefix and suffix trimming, substring replacement, splitting and XML escaping.
 * The methods are independent of one another and keep no changing state.
 */
package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtil {

    /**
     * Each UTF-8 byte is XORed with a running byte that starts at 0xAA and rises by one per byte,
     * wrapping within byte range, and the result is Base64-encoded; since XOR with the same
     * sequence reverses itself, decodeText restores the text.
     */
    public final static String encodeText (String input) {
        byte context = (byte) 0xAA;

        byte[] ba = null;
        try {
            ba = input.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException uee) {
            // Falls back to the platform charset when UTF8 is not recognized.
            ba = input.getBytes();
        }

        for (int i=0 ; ba!=null && i<ba.length ; i++) {
            ba[i] = (byte) (ba[i] ^ context);
            context++;
        }

        return Base64Codec.encode(ba);
    }



    /**
     * Replays the same XOR sequence over the Base64-decoded bytes, so decodeText(encodeText(s))
     * returns s.
     */
    public final static String decodeText (String input) {
        byte context = (byte) 0xAA;
        byte[] ba = Base64Codec.decode(input);

        for (int i=0 ; ba!=null && i<ba.length ; i++) {
            ba[i] = (byte) (ba[i] ^ context);
            context++;
        }


        try {
            return new String (ba,"UTF8");
        }
        catch (UnsupportedEncodingException uee) {
            return new String(ba);
        }
    }




    /**
     * Hashes length bytes from offset, wrapping to index 0 when the range runs past the end: with
     * a 10-byte array, offset 8 and length 5, bytes 8-9 and then 0-2 are digested. length must not
     * exceed source.length.
     */
    public final static byte[] md5Digest(byte[] source, int offset, int length) {

        int firstLength = 0;
        int secondLength = 0;

        if (source.length - offset > length) {
            firstLength = length;
            secondLength = 0;
        }
        else {
            firstLength = source.length - offset;
            secondLength = length - firstLength;
        }

        MD5Digest engine = new MD5Digest();
        byte[] digest = new byte[engine.getDigestSize()];
        engine.update(source, offset, firstLength);
        if (secondLength != 0) {
            engine.update(source, 0, secondLength);
        }
        engine.doFinal(digest, 0);

        return digest;
    }






    /**
     * Trim s with the given strip. <br>
     * s=/a/b, strip=/, result=/a/b<br>
     * s=a/b/, strip=/, result=a/b<br>
     * s=/a/b/, strip=/, result=/a/b<br>
     * s=a/b, strip=/, result=a/b<br>
     **/
    public final static String trimSuffix(String s, String strip) {
        // Removes every trailing repeat, so a//b// with / gives a//b.
        while (s.endsWith(strip))
            s = s.substring(0, s.length() - strip.length());

        return s;
    }

    // The name the MySQL set dialog uses for trimSuffix.
    public final static String removeTrailing(String s, String strip) {
        return trimSuffix(s, strip);
    }






    /**
     * Trim s with the given strip. <br>
     * s=/a/b, strip=/, result=a/b<br>
     * s=a/b/, strip=/, result=a/b/<br>
     * s=/a/b/, strip=/, result=a/b/<br>
     * s=a/b, strip=/, result=a/b<br>
     **/
    public final static String trimPrefix(String s, String strip) {
        // Removes every leading repeat, so //a with / gives a.
        while (s.startsWith(strip))
            s = s.substring(strip.length());

        return s;
    }










    /**
     * Works left to right without overlap: replacing aa with b in aaa gives ba. A null source
     * gives an empty string, and a null or empty substr returns source unchanged.
     */
    public final static String replaceString(String source, String substr, String replaceStr) {
        if (source == null)
            return "";

        if (substr == null || "".equals(substr))
            return source;

        String result = "";
        int i = 0;
        for (i = 0; i < source.length(); i++) {
            if (source.startsWith(substr, i)) {
                result += replaceStr;
                i = i + substr.length() - 1;
                continue;
            }

            result += source.charAt(i);
        }
        return result;
    }





    /**
     * Replaces only the first times matches and copies the rest, e.g. a.b.c with . to - and times
     * 1 gives a-b.c; times of zero or less returns source as is.
     */
    public final static String replaceFirstN(String source, String substr, String replaceStr, int times) {
        String result = "";
        int i;
        if (times > 0) {
            int n = 0;
            for (i = 0; i < source.length(); i++) {
                if (source.startsWith(substr, i)) {
                    result += replaceStr;
                    i = i + substr.length() - 1;

                    if (++n == times)
                        break;
                }
                else {
                    result += source.charAt(i);
                }
            }

            // Steps past the last character of the final match before copying the tail; when the
            // loop ran to the end this index is already beyond it.
            i++;
            for (; i < source.length(); i++)
                result += source.charAt(i);
        }
        else {
            result = source;
        }

        return result;
    }








    /**
     * Empty pieces are kept: a,,b split on , gives a, an empty string and b, and a trailing key
     * yields a final empty string. A null source, null key or empty key returns a one-element
     * array holding source.
     */
    public final static String[] splitString(String source, String key) {
        Vector parts = new Vector(16, 16);
        int start = 0;
        int end = 0;
        String tmp = null;

        if (source == null || key == null || key.equals(""))
            return new String[] { source };

        while ((end = source.indexOf(key, start)) != -1) {
            tmp = source.substring(start, end);
            start = end + key.length();
            parts.addElement(tmp);
        }


        parts.addElement(source.substring(start));

        String p[] = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++)
            p[i] = (String) parts.elementAt(i);

        return p;
    }




    /**
     * Escapes the five XML special characters, keeps other ASCII, and writes anything from 128 up
     * as a lowercase hex reference, e.g. é becomes &#xe9;. Null or empty input gives an empty
     * string.
     */
    public final static String escapeXml(String source) {
        if (source == null || "".equals(source)) {
            return "";
        }

        char[] chars = source.toCharArray();

        int length = chars.length;
        // Starts at twice the input length to leave room for entities.
        StringBuffer buffer = new StringBuffer(length << 1);

        char ch;
        for (int i = 0; i < length; i++) {
            ch = chars[i];
            if (ch == '&') {
                buffer.append("&amp;");
            }
            else if (ch == '"') {
                buffer.append("&quot;");
            }
            else if (ch == '\'') {
                buffer.append("&apos;");
            }
            else if (ch == '<') {
                buffer.append("&lt;");
            }
            else if (ch == '>') {
                buffer.append("&gt;");
            }
            else if (ch < 128) {
                buffer.append(ch);
            }
            else {
                buffer.append("&#x").append(Integer.toHexString(ch)).append(";");
            }
        }

        return buffer.toString();
    }




    private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
