package com.torbenix.ejoysdk;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * TIMER_ONCE: answers the cbid with {} once params "delay" milliseconds have passed.
 */
public class EjoyTimer {
    private static final Timer sTimer = new Timer("EjoyTimer", true);

    public static void once(final int cbid, JSONObject params, byte[] chunk) {
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LuaCall.onAsyncCallResponse(cbid, new JSONObject(), null);
            }
        }, Math.max(0, params.optLong("delay")));
    }
}
