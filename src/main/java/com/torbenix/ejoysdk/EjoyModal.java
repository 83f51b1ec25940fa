package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class EjoyModal {
    public static void open(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static void close() {
        throw new UnsupportedOperationException("issue 8");
    }
}
