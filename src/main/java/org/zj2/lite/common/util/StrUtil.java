package org.zj2.lite.common.util;

import java.util.Objects;

/**
 * Null-safe string helpers.
 */
public class StrUtil {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Compares the strings aligned on their right end, so a longer string is greater and strings
     * of one length compare char by char; null comes first.
     */
    public static int leftCompare(String a, String b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        // Length decides first, so "9" sorts before "10", the same order as the numbers they spell
        // without leading zeros.
        return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
    }
}
