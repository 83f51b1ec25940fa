package com.torbenix.ejoysdk.utils;

import org.json.JSONObject;

public class QRCodeUtil {
    public static void showQRCode(JSONObject params) {
        throw new UnsupportedOperationException("issue 10");
    }
}
