package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyLoading {
    public static void show(JSONObject params) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static void dismiss() {
        throw new UnsupportedOperationException("issue 8");
    }
}
