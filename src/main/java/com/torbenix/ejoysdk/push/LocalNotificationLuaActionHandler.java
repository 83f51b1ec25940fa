/*
 * Forwards a notification's Lua action to Lua through LuaCall.sendEventToLua, or queues it while
 * Lua is not ready. The static queue and ready flag are shared by all instances and guarded by the
 * queue's lock. onLuaReady sets the flag, which stays set, and drains the queue in arrival order.
 */
package com.torbenix.ejoysdk.push;

import android.text.TextUtils;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the Lua action of a notification's ACTION_INVOKE_LUA intent to Lua, as LuaCall's plain
 * invoke event. Actions that come before Lua says it is ready (LOCAL_NOTIFICATION_INIT) wait.
 */
public class LocalNotificationLuaActionHandler {

    private static final String TAG = "LocalNotificationLuaActionHandler";
    private static final String LUA_EVENT = "LUA_CALL_EVENT";
    private static final int EVENT_LUA_PLAIN_INVOKE = 1;

    private static final List<LuaAction> sPendingActions = new ArrayList<>();
    /**
     * Read and written only while holding the sPendingActions lock; nothing here sets it back to
     * false.
     */
    private static boolean sLuaReady;

    /**
     * The ext of a notification: {"action": name, "params": {...}}.
     */
    public static class LuaAction {
        public String action;
        public JSONObject params;

        public static LuaAction parseLuaAction(String ext) {
            try {
                JSONObject json = new JSONObject(ext);
                LuaAction luaAction = new LuaAction();
                luaAction.action = json.optString("action");
                luaAction.params = json.optJSONObject("params");
                // Bad JSON, or a missing or empty action, gives null instead of throwing, so
                // callers have to check for null.
                return TextUtils.isEmpty(luaAction.action) ? null : luaAction;
            } catch (Exception e) {
                return null;
            }
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            JsonUtil.pubObject(json, "action", action);
            // A missing params object is sent as {}, so Lua always receives an object.
            JsonUtil.pubObject(json, "params", params == null ? new JSONObject() : params);
            return json;
        }
    }

    public void handle(LuaAction action) {
        synchronized (sPendingActions) {
            // The check and the add share one lock with onLuaReady's flag set and drain, so an
            // action can't be queued after the drain and left behind.
            if (!sLuaReady) {
                LogUtil.d(TAG, "lua not ready, action waits:" + action.action);
                sPendingActions.add(action);
                return;
            }
        }
        // Sent outside the lock, so an action handled just after onLuaReady can reach Lua before
        // some of the drained ones.
        LuaCall.sendEventToLua(LUA_EVENT, EVENT_LUA_PLAIN_INVOKE, action.toJson(), null);
    }

    static void onLuaReady() {
        List<LuaAction> pending;
        synchronized (sPendingActions) {
            sLuaReady = true;
            // The queue is copied and cleared under the lock, and its actions are sent after the
            // lock is released, so no LuaCall runs while the lock is held.
            pending = new ArrayList<>(sPendingActions);
            sPendingActions.clear();
        }
        for (LuaAction action : pending) {
            LuaCall.sendEventToLua(LUA_EVENT, EVENT_LUA_PLAIN_INVOKE, action.toJson(), null);
        }
    }
}
