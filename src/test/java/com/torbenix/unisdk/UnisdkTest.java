/*
 * Checks how UNISDK commands reach a registered StandInChannelAdapter and come back to Lua as
 * callbacks. Invokes that name the STANDIN channel produce UNISDK_EVENT callbacks in call order,
 * async calls answer under their own callback id, and sync calls answer directly. Calls naming no
 * registered channel, or lacking the type and params the adapter uses, produce no callback and a
 * null sync answer.
 */
package com.torbenix.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbenix.ejoysdk.EjoySDK.LuaCallbackAction;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.SdkTestBase;
import com.torbenix.unisdk.standin.StandInChannelAdapter;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class UnisdkTest extends SdkTestBase {
    /**
     * An unclosed JSON prefix: each use appends more fields or just the closing brace, so CH + "}"
     * is {"channel":"STANDIN"}.
     */
    private static final String CH = "{\"channel\":\"STANDIN\"";

    /**
     * A fresh adapter is registered before each test.
     */
    @Before
    public void register() {
        SDKProxy.getInstance().register(new StandInChannelAdapter());
    }

    @Test
    public void uiInvokesComeBackAsUnisdkEvents() throws Exception {
        String p = ",\"params\":{\"lv\":3}}";
        LuaCall.invoke("UNISDK_INIT", "{}", null);
        LuaCall.invoke("UNISDK_LOGIN", CH + p, null);
        LuaCall.invoke("UNISDK_LOGOUT", CH + "}", null);
        LuaCall.invoke("UNISDK_PAY", CH + ",\"orderId\":\"o1\"" + p, null);
        LuaCall.invoke("UNISDK_SET_PLAYER_INFO", CH + ",\"type\":\"up\"" + p, null);
        LuaCall.invoke("UNISDK_CAST", CH + ",\"type\":\"c\",\"n\":1}", null);
        LuaCall.invoke("UNISDK_EXIT", CH + "}", null);
        List<LuaCallbackAction> got = awaitCallbacks(7);
        // The expected event types follow the call order: init 5, login 1, logout 2, pay 3, player
        // info and cast both 4, exit 6.
        int[] types = {5, 1, 2, 3, 4, 4, 6};
        assertEquals(7, got.size());
        for (int i = 0; i < 7; i++) {
            assertEquals("UNISDK_EVENT", got.get(i).eventName);
            assertEquals(types[i], got.get(i).eventType);
        }
        // Pay's callback carries the order id, and cast's top-level field n comes back inside
        // params.
        assertEquals("o1", new JSONObject(got.get(3).value).getString("orderId"));
        assertEquals(1, new JSONObject(got.get(5).value).getJSONObject("params").getInt("n"));
    }

    @Test
    public void asyncCallAnswersWithItsCbid() throws Exception {
        LuaCall.async_call("UNISDK_ASYNC_CALL", 9, CH + ",\"type\":\"t\",\"a\":2}", null);
        LuaCallbackAction a = awaitCallbacks(1).get(0);
        assertEquals("ASYNC_CALL", a.eventName);
        // The async answer's event type is the callback id passed in, 9, and params holds the
        // fields other than channel and type.
        assertEquals(9, a.eventType);
        assertEquals("{\"a\":2}", new JSONObject(a.value).getJSONObject("params").toString());
    }

    @Test
    public void syncCallsForAnAdapter() throws Exception {
        JSONObject r = new JSONObject(LuaCall.sync_call("UNISDK_SYNC_CALL", CH + ",\"type\":\"t\",\"a\":1}", null));
        assertEquals("{\"a\":1}", r.getJSONObject("params").toString());
        // GET_ABILITY lists the registered channels that offer the ability: STANDIN for pay, none
        // for share.
        assertEquals("{\"sdks\":[\"STANDIN\"]}", LuaCall.sync_call("UNISDK_GET_ABILITY", "{\"ability\":\"pay\"}", null));
        assertEquals("{\"sdks\":[]}", LuaCall.sync_call("UNISDK_GET_ABILITY", "{\"ability\":\"share\"}", null));
        // Version information reports 1.0 for STANDIN, both in the full list and by name.
        assertEquals("1.0", new JSONObject(LuaCall.sync_call("GET_SDK_INFOS", "{}", null)).getString("STANDIN"));
        assertEquals("{\"value\":\"1.0\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"STANDIN\"}", null));
    }

    @Test
    public void callsWithoutARegisteredChannelAreDropped() throws Exception {
        String none = "{\"channel\":\"NONE\",\"type\":\"t\",\"orderId\":\"o\",\"params\":{}}";
        // Each UI command is tried once with an unregistered channel and once with no channel at
        // all.
        for (String t : new String[] {"UNISDK_LOGIN", "UNISDK_LOGOUT", "UNISDK_PAY", "UNISDK_SET_PLAYER_INFO", "UNISDK_CAST", "UNISDK_EXIT"}) {
            LuaCall.invoke(t, none, null);
            LuaCall.invoke(t, "{\"type\":\"t\",\"orderId\":\"o\",\"params\":{}}", null);
        }
        // These STANDIN calls carry no type or params.
        LuaCall.invoke("UNISDK_LOGIN", CH + "}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 4, none, null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 5, CH + "}", null);
        assertNull(LuaCall.sync_call("UNISDK_SYNC_CALL", none, null));
        assertNull(LuaCall.sync_call("UNISDK_SYNC_CALL", CH + "}", null));
        // A version lookup for an unknown name answers with an empty value rather than null.
        assertEquals("{\"value\":\"\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"NONE\"}", null));
        // None of the calls above may produce any callback.
        assertTrue(awaitCallbacks(0).isEmpty());
    }
}
