package com.lanvilor.qrcode.common.util.string;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static boolean equals(String a, String b) {
        throw new UnsupportedOperationException("issue 3");
    }
}
