package com.torbenix.ejoysdk.utils;

import org.json.JSONObject;

public class GpuUtil {
    public static void getGpuInfoWithCbid(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 4");
    }
}
