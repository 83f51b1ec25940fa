package com.torbenix.ejoysdk;

import android.content.Context;
import org.json.JSONObject;

public class EJoyMedia {
    public static void startRecord(Context context, int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 10");
    }

    public static void stopRecord(Context context, int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 10");
    }

    public static void startPlay(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 10");
    }

    public static void stopPlay(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 10");
    }

    public static void delete(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 10");
    }

    public static JSONObject get_record_dir() {
        throw new UnsupportedOperationException("issue 10");
    }
}
