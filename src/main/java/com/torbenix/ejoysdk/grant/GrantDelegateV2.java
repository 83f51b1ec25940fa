/*
 * Checks a list of permissions, records the ones already granted as GRANTED straight away, and
 * asks the user once for all the rest through GrantManager.request. The shared states object
 * collects both parts. It is answered through LuaCall once: immediately when nothing is missing,
 * otherwise from the request callback.
 */
package com.torbenix.ejoysdk.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CHECK_PERMISSION_V2: asks the user for those of params "permissions" not granted yet, then
 * answers {"permissions":{name:state}}, state being GRANTED, DENIED, or NEVER_ASK when the system
 * will not ask again (denied with no rationale to show).
 */
public class GrantDelegateV2 {
    /**
     * State codes sent to Lua as the value for each permission name.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int NEVER_ASK = 2;

    public static void checkPermission(final int cbid, JSONObject params) {
        final Activity activity = EjoySDK.getInstance().getCtx();
        JSONArray names = params.optJSONArray("permissions");
        final JSONObject states = new JSONObject();
        List<String> missing = new ArrayList<>();
        // A missing permissions array leaves the loop empty, so the answer is an empty states
        // object.
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            if (GrantManager.isGranted(activity, name)) {
                JsonUtil.pubObject(states, name, GRANTED);
            } else {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            answer(cbid, states);
            return;
        }
        GrantManager.request(activity, missing.toArray(new String[0]), new GrantManager.Callback() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                for (int i = 0; i < permissions.length; i++) {
                    // NEVER_ASK is the default. It applies to a missing result, to a denial with
                    // no rationale to show, and, below Android M where no rationale check runs, to
                    // every permission that isn't granted.
                    int state = NEVER_ASK;
                    if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        state = GRANTED;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        state = DENIED;
                    }
                    JsonUtil.pubObject(states, permissions[i], state);
                }
                answer(cbid, states);
            }
        });
    }

    private static void answer(int cbid, JSONObject states) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "permissions", states);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }
}
