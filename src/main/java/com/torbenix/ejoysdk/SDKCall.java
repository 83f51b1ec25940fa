/*
 * Keeps one process-wide list of Call listeners and forwards each Lua adapter output, channel
 * event and channel async callback to every registered listener in turn.
 */
package com.torbenix.ejoysdk;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The one dispatcher between the channel SDKs and the registered {@link Call}s.
 */
public class SDKCall {

    private static final SDKCall sInstance = new SDKCall();

    /**
     * The copy-on-write list lets register run while a loop is in progress; each loop walks a
     * snapshot taken when it started.
     */
    private final CopyOnWriteArrayList<Call> mCalls = new CopyOnWriteArrayList<>();

    public static SDKCall getIntance() {
        return sInstance;
    }

    public void register(Call call) {
        // The equals check drops duplicate registrations, so each listener gets each message once.
        if (!mCalls.contains(call)) {
            mCalls.add(call);
        }
    }

    /**
     * Package-private, so only code in this package can feed adapter output in.
     */
    void onLuaAdapterOutput(String message) {
        for (Call call : mCalls) {
            call.onLuaAdapterOutput(message);
        }
    }

    public void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk) {
        for (Call call : mCalls) {
            call.onUnisdkEvent(channel, type, params, chunk);
        }
    }

    public void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
        for (Call call : mCalls) {
            call.onUnisdkAsyncCallback(channel, type, callbackId, params, chunk);
        }
    }
}
