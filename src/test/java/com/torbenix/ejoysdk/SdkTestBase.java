package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the SDK with a plain Activity, as the game does, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startSdk() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        EjoySDK.getInstance().init(activity);
        while (LuaCall.tick() != null) { }
    }

    /** Sends an async call and answers the JSON of its one callback, which carries cbid. */
    protected JSONObject asyncAnswer(String type, int cbid, String json) throws Exception {
        LuaCall.async_call(type, cbid, json, null);
        EjoySDK.LuaCallbackAction a = awaitCallbacks(1).get(0);
        assertEquals(cbid, a.eventType);
        return new JSONObject(a.value);
    }

    /** Runs the main looper until count callbacks came out of tick, or 10 s passed. */
    protected List<EjoySDK.LuaCallbackAction> awaitCallbacks(int count) throws InterruptedException {
        List<EjoySDK.LuaCallbackAction> got = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            EjoySDK.LuaCallbackAction a;
            while ((a = LuaCall.tick()) != null) {
                got.add(a);
            }
            if (got.size() < count) {
                Thread.sleep(20);
            }
        } while (got.size() < count && System.currentTimeMillis() < deadline);
        return got;
    }
}
