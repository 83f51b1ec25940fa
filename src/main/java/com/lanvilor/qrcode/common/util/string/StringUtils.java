/*
 * Null-tolerant string checks, where a null argument counts as empty and never throws.
 */
package com.lanvilor.qrcode.common.util.string;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
