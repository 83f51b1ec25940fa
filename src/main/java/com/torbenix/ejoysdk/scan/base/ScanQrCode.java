package com.torbenix.ejoysdk.scan.base;

import android.content.Context;
import org.json.JSONObject;

public class ScanQrCode {
    public static ScanQrCode getInstance() {
        throw new UnsupportedOperationException("issue 10");
    }

    public void scan(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 10");
    }
}
