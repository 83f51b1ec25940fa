package com.torbenix.ejoysdk.grant;

import android.content.Context;
import org.json.JSONObject;

public class GrantManager {
    public static void checkPermission(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static boolean gotoPermissionSetting(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 8");
    }

    public static boolean gotoCommonPermissionSettings(Context context) {
        throw new UnsupportedOperationException("issue 8");
    }
}
