/*
 * Abstract sink for the channel SDKs' output: subclasses supply init and four callbacks, two
 * answering a callbackId and two one-way events, each in plain and unisdk forms. Every member is
 * package-private, so only classes in this package can implement or call it.
 */
package com.torbenix.ejoysdk;

import android.content.Context;

import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * A receiver of the channel SDKs' output, registered with {@link SDKCall}.
 */
public abstract class Call {

    /**
     * The default only logs the text; a subclass overrides it to act on it.
     */
    void onLuaAdapterOutput(String message) {
        LogUtil.d("Call", "lua adapter output: " + message);
    }

    abstract void init(Context context);

    abstract void onAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk);

    abstract void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk);

    abstract void onEvent(String channel, String type, JSONObject params, byte[] chunk);

    abstract void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk);
}
