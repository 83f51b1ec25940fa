package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyTimer {
    public static void once(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 8");
    }
}
