/*
 * Exercises the call dispatch in LuaCall: sync_call returns a string answer, which is null for an
 * unknown type or for JSON that does not parse, while invoke and async_call return nothing.
 * Answers from async work come back later as LuaCallbackAction items, taken one at a time with
 * tick. Each test starts from the SdkTestBase setup, which inits the SDK and empties the tick
 * queue, so only callbacks queued by that test are seen.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class LuaCallCoreTest extends SdkTestBase {

    @Test
    public void constantAnswers() throws Exception {
        JSONObject f = new JSONObject(LuaCall.sync_call("GET_SUPPORT_FUNCTIONS", "{}", null));
        // The support table has exactly seven entries, so adding or removing a capability changes
        // this count.
        assertEquals(7, f.length());
        assertTrue(f.getBoolean("http_stop") && f.getBoolean("add_calendar_event"));
        assertEquals("{\"value\":true}", LuaCall.sync_call("IS_SUPPORT_HANDLING_FILE_CACHE", "{}", null));
        assertEquals("{\"value\":true}", LuaCall.sync_call("IS_SUPPORT_HARDWARE_INFO", "{}", null));
        assertEquals("{}", LuaCall.sync_call("SUPPORT_SAVE_TO_ALBUM", "{}", null));
        assertEquals("{}", LuaCall.sync_call("SUPPORT_COMPLIANCE_CHECK", "{}", null));
        assertNull(LuaCall.sync_call("NO_SUCH_CALL", "{}", null));
        // A known type with JSON that does not parse also yields null rather than throwing.
        assertNull(LuaCall.sync_call("GET_SUPPORT_FUNCTIONS", "not json", null));
    }

    @Test
    public void sdkVersionNames() {
        assertEquals("{\"value\":\"2.10.9\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"EJOYSDK\"}", null));
        // A name the SDK does not recognise gets an empty string value, not null.
        assertEquals("{\"value\":\"\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"UNITYSDK\"}", null));
    }

    @Test
    public void launchInfoComesFromTheStart() throws Exception {
        // The sticky broadcast is sent before init runs a second time here, so the launch battery
        // snapshot taken at init sees level 42.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        EjoySDK.getInstance().init(activity);
        long launch = Long.parseLong(LuaCall.sync_call("SYSINFO_LAUNCH_TIME", "{}", null));
        assertTrue(launch > 0 && launch <= System.currentTimeMillis());
        JSONObject battery = new JSONObject(LuaCall.sync_call("SYSINFO_LAUNCH_BATTERY", "{}", null));
        assertEquals(42, battery.getInt("level"));
    }

    @Test
    public void killAppKillsThisProcess() {
        assertEquals("", LuaCall.sync_call("KILL_APP", "{}", null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void invokeAndAsyncLogging() {
        LuaCall.invoke("LOG_PARAMS", "{\"a\":1}", null);
        LuaCall.async_call("NO_SUCH_ASYNC", 3, "{}", null);
        // Idling the main looper before reading the logs lets work posted by these calls run
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        String logs = ShadowLog.getLogs().stream().map(l -> l.msg).reduce("", (a, b) -> a + "\n" + b);
        assertTrue(logs.contains("[ejoysdk lua] log params: {\"a\":1}"));
        assertTrue(logs.contains("async call type NO_SUCH_ASYNC not found"));
    }

    @Test
    public void tickHandsOutCallbacksInOrder() throws Exception {
        LuaCall.onAsyncCallResponse(1, new JSONObject("{\"n\":1}"), null);
        LuaCall.sendEventToLua("E", 2, new JSONObject("{\"n\":2}"), new byte[] {7});
        List<EjoySDK.LuaCallbackAction> got = awaitCallbacks(2);
        assertEquals("ASYNC_CALL", got.get(0).eventName);
        assertEquals(1, got.get(0).eventType);
        assertEquals("{\"n\":2}", got.get(1).value);
        assertEquals(1, got.get(1).chunk.length);
        // The async response is queued ahead of the event because it was sent first, and once both
        // are taken, tick returns null.
        assertNull(LuaCall.tick());
    }
}
