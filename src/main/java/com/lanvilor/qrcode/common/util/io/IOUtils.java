package com.lanvilor.qrcode.common.util.io;

import java.io.Closeable;

public class IOUtils {
    /** Closes quietly; a null argument or a failed close is ignored. */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing.
        }
    }
}
