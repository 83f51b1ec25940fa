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

    /**
     * The answer {"value": value}; a null value leaves it {}.
     */
    public static JSONObject value(Object value) {
        JSONObject json = new JSONObject();
        pubObject(json, "value", value);
        return json;
    }

    /**
     * The answer {"code": code, "msg": msg}; a null msg is left out.
     */
    public static JSONObject result(int code, String msg) {
        JSONObject json = new JSONObject();
        pubObject(json, "code", code);
        pubObject(json, "msg", msg);
        return json;
    }

    /**
     * The answer {"error": msg}.
     */
    public static JSONObject error(String msg) {
        JSONObject json = new JSONObject();
        pubObject(json, "error", msg);
        return json;
    }
}
