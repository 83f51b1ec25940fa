/*
 * Turns a JSON description into an Android broadcast Intent and sends it through the SDK's
 * activity context. The action is required; the target package and the extras are optional. Each
 * extra is mapped to an Intent extra type by the runtime type of its JSON value.
 */
package com.torbenix.ejoysdk.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class BroadcastManager {

    private static final String TAG = "BroadcastManager";
    private static final BroadcastManager sInstance = new BroadcastManager();

    public static BroadcastManager getInstance() {
        return sInstance;
    }

    /**
     * Sends {"action", "package" (optional), "extras": {...}} as a broadcast intent.
     */
    public void sendBroadcast(JSONObject params) {
        String action = params.optString("action");
        // optString gives "" for a missing key, so a missing or empty action only logs an error
        // and nothing is sent.
        if (TextUtils.isEmpty(action)) {
            LogUtil.e(TAG, "sendBroadcast without action: " + params);
            return;
        }
        Intent intent = new Intent(action);
        String pkg = params.optString("package");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        JSONObject extras = params.optJSONObject("extras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = extras.opt(key);
                // Order matters: Integer and Long are checked before the general Number case, so
                // whole numbers keep an integer type, while other numbers such as 1.5 become
                // double extras.
                if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Number) {
                    intent.putExtra(key, ((Number) value).doubleValue());
                } else {
                    // Everything else, including strings, nested objects, arrays and
                    // JSONObject.NULL, is sent as its string form.
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        EjoySDK.getInstance().getCtx().sendBroadcast(intent);
        LogUtil.d(TAG, "broadcast sent: " + intent);
    }
}
