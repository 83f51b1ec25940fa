package com.torbenix.ejoysdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Puts value under key; a value JSONObject refuses (NaN, say) is logged and left out.
     */
    public static void pubObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e("JsonUtil", "put " + key + " failed: " + e.getMessage());
        }
    }
}
