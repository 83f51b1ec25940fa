package com.torbenix.ejoysdk;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * TOAST_OPEN: shows params "text" as a toast over the game; "long" true shows it longer.
 */
public class EjoyToast {
    public static void open(JSONObject params, byte[] chunk) {
        int duration = params.optBoolean("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(EjoySDK.getInstance().getCtx(), params.optString("text"), duration).show();
    }
}
