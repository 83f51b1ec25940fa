package com.torbenix.ejoysdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * TIMER_ONCE: answers the cbid with {} once params "delay" milliseconds have passed on the main
 * looper.
 */
public class EjoyTimer {

    public static void once(final int cbid, JSONObject params, byte[] chunk) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LuaCall.onAsyncCallResponse(cbid, new JSONObject(), null);
            }
        }, Math.max(0, params.optLong("delay")));
    }
}
