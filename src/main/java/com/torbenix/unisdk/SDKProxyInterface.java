package com.torbenix.unisdk;

import java.util.List;

import org.json.JSONObject;

/**
 * A channel SDK's adapter (sign-in, billing and the like), handed in by the game through
 * {@link SDKProxy#register}. Each call is for this adapter's channel; it answers through
 * {@link SDKProxy#onSDKEvent} and {@link SDKProxy#onSDKAsyncCallback}, under its own name.
 */
public interface SDKProxyInterface {
    /** The channel this adapter serves. */
    String getSDKName();

    String getSDKVersionName();

    /** What it can do, as Lua asks through UNISDK_GET_ABILITY. */
    List<String> getAbilities();

    /** Answers with an "init" event. */
    void init(JSONObject extra);

    /** Answers with a "login" event. */
    void login(JSONObject params);

    /** Answers with a "logout" event. */
    void logout();

    /** Answers with a "pay" event. */
    void pay(String orderId, JSONObject params);

    void setPlayerInfo(String type, JSONObject params);

    /** Answers with an "exit" event. */
    void exit();

    /** Answers once through onSDKAsyncCallback with this cbid. */
    void jsonAsyncCall(String type, int cbid, String json, byte[] chunk);

    void jsonCast(String type, String json, byte[] chunk);

    /** A JSON object's text, or null. */
    String jsonSyncCall(String type, String json, byte[] chunk);
}
