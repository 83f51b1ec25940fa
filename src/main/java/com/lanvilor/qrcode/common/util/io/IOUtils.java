package com.lanvilor.qrcode.common.util.io;

public class IOUtils {
    public static void safeClose(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (java.io.IOException e) {
                // nothing to do
            }
        }
    }
}
