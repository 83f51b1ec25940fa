package com.torbenix.ejoysdk.res;

import org.json.JSONObject;

public class EjoyRes {
    public static JSONObject getLuaResLocation() {
        throw new UnsupportedOperationException("issue 7");
    }
}
