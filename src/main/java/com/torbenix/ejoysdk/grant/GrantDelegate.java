/*
 * Answers a Lua request about one permission. If the permission is already granted it answers at
 * once; otherwise it asks the user through GrantManager.request and answers from the result.
 * Either path sends one answer through LuaCall for the callback id.
 */
package com.torbenix.ejoysdk.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * CHECK_PERMISSION: answers {"permission":name,"granted":true|false} for params "permission",
 * asking the user first when it isn't granted yet.
 */
public class GrantDelegate {
    public static void checkPermission(final int cbid, JSONObject params) {
        final String permission = params.optString("permission");
        Activity activity = EjoySDK.getInstance().getCtx();
        if (GrantManager.isGranted(activity, permission)) {
            answer(cbid, permission, true);
            return;
        }
        GrantManager.request(activity, new String[]{permission}, new GrantManager.Callback() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                // An empty result array, which the system returns when the request is cancelled,
                // counts as not granted.
                answer(cbid, permission, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        });
    }

    private static void answer(int cbid, String permission, boolean granted) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "permission", permission);
        JsonUtil.pubObject(result, "granted", granted);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }
}
