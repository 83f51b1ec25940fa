package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyToast {
    public static void open(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 8");
    }
}
