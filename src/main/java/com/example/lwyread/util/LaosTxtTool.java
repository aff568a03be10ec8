package com.example.lwyread.util;

/**
 * Text helpers to tell Lao text (Unicode block U+0E80..U+0EFF) from other text.
 */
public class LaosTxtTool {

    private static boolean isLaos(char c) {
        return c >= '\u0E80' && c <= '\u0EFF';
    }

    /**
     * Removes what may surround Lao words but is not Lao script: white space, zero-width and
     * control characters, punctuation, symbols and non-Lao digits. Letters of other scripts stay.
     */
    public static String filterLaos(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isLaos(c) || Character.isLetter(c)
                    || Character.getType(c) == Character.NON_SPACING_MARK
                    || Character.getType(c) == Character.COMBINING_SPACING_MARK) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps only letters and digits (of any script).
     */
    public static String filterOTH(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return true when s is not empty and holds only ASCII digits and Latin letters
     */
    public static boolean checkISNumChar(String s) {
        return s != null && s.matches("[0-9A-Za-z]+");
    }

    /**
     * @return true when, after filterLaos, s is not empty and every character is Lao
     */
    public static boolean checkISLaos(String s) {
        String t = filterLaos(s);
        if (t.isEmpty()) {
            return false;
        }
        for (int i = 0; i < t.length(); i++) {
            if (!isLaos(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
