package com.torbenix.ejoysdk.share;

import org.json.JSONObject;

public class SystemShare {
    public static void share(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static void shareToApp(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 8");
    }
}
