/*
 * Stand-in for a channel's sign-in and billing SDK adapter, which is not part of this project:
 * the game hands its channels' adapters to SDKProxy, and the console and tests hand in this one.
 * It signs nobody in and takes no money: login is refused and pay stays unpaid. init, logout
 * and exit succeed; player info, casts and async/sync calls are answered with what they carried.
 */
package com.torbenix.unisdk.standin;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInChannelAdapter implements SDKProxyInterface {
    public static final String NAME = "STANDIN";

    @Override
    public String getSDKName() {
        return NAME;
    }

    @Override
    public String getSDKVersionName() {
        return "1.0";
    }

    @Override
    public List<String> getAbilities() {
        return Arrays.asList("login", "pay");
    }

    @Override
    public void init(JSONObject extra) {
        answer("init", true, null);
    }

    @Override
    public void login(JSONObject params) {
        answer("login", false, "login refused");
    }

    @Override
    public void logout() {
        answer("logout", true, null);
    }

    @Override
    public void pay(String orderId, JSONObject params) {
        JSONObject result = result(false, "unpaid");
        JsonUtil.pubObject(result, "orderId", orderId);
        SDKProxy.getInstance().onSDKEvent(NAME, "pay", result, null);
    }

    @Override
    public void setPlayerInfo(String type, JSONObject params) {
        SDKProxy.getInstance().onSDKEvent(NAME, "event", carried(type, params), null);
    }

    @Override
    public void exit() {
        answer("exit", true, null);
    }

    @Override
    public void jsonAsyncCall(String type, int cbid, String json, byte[] chunk) {
        SDKProxy.getInstance().onSDKAsyncCallback(NAME, type, cbid, carried(type, parse(json)), chunk);
    }

    @Override
    public void jsonCast(String type, String json, byte[] chunk) {
        SDKProxy.getInstance().onSDKEvent(NAME, "event", carried(type, parse(json)), chunk);
    }

    @Override
    public String jsonSyncCall(String type, String json, byte[] chunk) {
        return carried(type, parse(json)).toString();
    }

    private static void answer(String event, boolean success, String msg) {
        SDKProxy.getInstance().onSDKEvent(NAME, event, result(success, msg), null);
    }

    private static JSONObject result(boolean success, String msg) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "channel", NAME);
        JsonUtil.pubObject(result, "success", success);
        JsonUtil.pubObject(result, "msg", msg);
        return result;
    }

    private static JSONObject carried(String type, JSONObject params) {
        JSONObject result = result(true, null);
        JsonUtil.pubObject(result, "type", type);
        JsonUtil.pubObject(result, "params", params);
        return result;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
