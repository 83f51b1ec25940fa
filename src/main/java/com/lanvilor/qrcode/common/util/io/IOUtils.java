package com.lanvilor.qrcode.common.util.io;

public class IOUtils {
    public static void safeClose(java.io.Closeable closeable) {
        throw new UnsupportedOperationException("issue 3");
    }
}
