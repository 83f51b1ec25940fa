package com.torbenix.ejoysdk.browser.floater;

import org.json.JSONObject;

public class FloatBrowserOpener {
    public static void operate(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static JSONObject operate(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }
}
