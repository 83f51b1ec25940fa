package com.torbenix.ejoysdk.grant;

import org.json.JSONObject;

public class GrantDelegateV2 {
    public static void checkPermission(int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 8");
    }
}
