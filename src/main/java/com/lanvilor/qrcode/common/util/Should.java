package com.lanvilor.qrcode.common.util;

import com.torbenix.ejoysdk.utils.LogUtil;

public class Should {
    public static void fail(String message) {
        LogUtil.w("Should", message);
    }

    public static void beTrue(boolean condition) {
        throw new UnsupportedOperationException("issue 3");
    }
}
