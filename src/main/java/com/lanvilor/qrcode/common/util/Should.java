package com.lanvilor.qrcode.common.util;

public class Should {
    public static void fail(String message) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void beTrue(boolean condition) {
        throw new UnsupportedOperationException("issue 3");
    }
}
