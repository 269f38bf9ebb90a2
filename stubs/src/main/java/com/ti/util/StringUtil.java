package com.ti.util;

/**
 * Stand-in for the outside library's com.ti.util.StringUtil, with the one member the token map
 * generator uses.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Escapes a string for a Java string literal: backslash, double quote and control characters
     * are escaped, and characters outside printable ASCII become unicode escapes.
     */
    public static String encodeString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"') {
                sb.append('\\').append(c);
            } else if (c >= 0x20 && c < 0x7F) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04X", (int) c));
            }
        }
        return sb.toString();
    }
}
