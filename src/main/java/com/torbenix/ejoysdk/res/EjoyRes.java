package com.torbenix.ejoysdk.res;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONObject;

public class EjoyRes {

    /**
     * The built-in Lua resources are the assets of the app's APK: answers its path.
     */
    public static JSONObject getLuaResLocation() {
        return JsonUtil.value(EjoySDK.getInstance().getCtx().getApplicationInfo().sourceDir);
    }
}
