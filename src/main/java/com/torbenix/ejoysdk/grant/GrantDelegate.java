package com.torbenix.ejoysdk.grant;

import org.json.JSONObject;

public class GrantDelegate {
    public static void checkPermission(int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 8");
    }
}
