package com.lanvilor.qrcode.common.util;

import com.torbenix.ejoysdk.utils.LogUtil;

/**
 * Soft assertions: a failed one is logged and the caller goes on.
 */
public class Should {
    private static final String TAG = "Should";

    public static void fail(String message) {
        LogUtil.e(TAG, message);
    }

    public static void beTrue(boolean condition) {
        if (!condition) {
            fail("expected true");
        }
    }
}
