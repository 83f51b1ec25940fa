package com.torbenix.ejoysdk;

import org.json.JSONObject;

public class LanviLorView {
    public static void capture(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static JSONObject isOpened(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static JSONObject operator(JSONObject params) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static void open(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static void close(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static void callJS(JSONObject params) {
        throw new UnsupportedOperationException("issue 9");
    }

    public static void invokeOperator(JSONObject params) {
        throw new UnsupportedOperationException("issue 9");
    }
}
