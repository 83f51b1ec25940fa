package com.torbenix.unisdk;

import com.torbenix.ejoysdk.SDKCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps the channel adapters the game hands in, by name and ability, forwards each call to the
 * adapter of its channel, and passes the adapters' answers to {@link SDKCall}. A call for a
 * channel nobody registered is logged and dropped.
 */
public class SDKProxy {
    private static final String TAG = "SDKProxy";
    private static final SDKProxy sInstance = new SDKProxy();

    private final Map<String, SDKProxyInterface> mAdapters = new ConcurrentHashMap<>();

    public static SDKProxy getInstance() {
        return sInstance;
    }

    /** The game hands in a channel's adapter; a later one of the same name replaces it. */
    public void register(SDKProxyInterface adapter) {
        mAdapters.put(adapter.getSDKName(), adapter);
    }

    public SDKProxyInterface getSDKAdatper(String name) {
        return name == null ? null : mAdapters.get(name);
    }

    /** {name: version name} of every registered adapter. */
    public JSONObject getSDKInfos() {
        JSONObject infos = new JSONObject();
        for (SDKProxyInterface adapter : mAdapters.values()) {
            JsonUtil.pubObject(infos, adapter.getSDKName(), adapter.getSDKVersionName());
        }
        return infos;
    }

    public ArrayList<String> getSDKByAbility(String ability) {
        ArrayList<String> names = new ArrayList<>();
        for (SDKProxyInterface adapter : mAdapters.values()) {
            if (adapter.getAbilities().contains(ability)) {
                names.add(adapter.getSDKName());
            }
        }
        return names;
    }

    /** Every registered adapter is initialised with the same extra params (may be null). */
    public void init(JSONObject extra) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.init(extra);
        }
    }

    public void login(String channel, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel, "login");
        if (adapter != null) {
            adapter.login(params);
        }
    }

    public void logout(String channel) {
        SDKProxyInterface adapter = adapter(channel, "logout");
        if (adapter != null) {
            adapter.logout();
        }
    }

    public void pay(String channel, String orderId, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel, "pay");
        if (adapter != null) {
            adapter.pay(orderId, params);
        }
    }

    public void setPlayerInfo(String channel, String type, JSONObject params) {
        SDKProxyInterface adapter = adapter(channel, "setPlayerInfo");
        if (adapter != null) {
            adapter.setPlayerInfo(type, params);
        }
    }

    public void exit(String channel) {
        SDKProxyInterface adapter = adapter(channel, "exit");
        if (adapter != null) {
            adapter.exit();
        }
    }

    public void jsonAsyncCall(String channel, String type, int cbid, String json, byte[] chunk) {
        SDKProxyInterface adapter = adapter(channel, type);
        if (adapter != null) {
            adapter.jsonAsyncCall(type, cbid, json, chunk);
        }
    }

    public void jsonCast(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface adapter = adapter(channel, type);
        if (adapter != null) {
            adapter.jsonCast(type, json, chunk);
        }
    }

    public String jsonSyncCall(String channel, String type, String json, byte[] chunk) {
        SDKProxyInterface adapter = adapter(channel, type);
        return adapter == null ? null : adapter.jsonSyncCall(type, json, chunk);
    }

    /**
     * An adapter's event; type is one of init, login, logout, pay, exit, event. It reaches Lua
     * as a UNISDK_EVENT.
     */
    public void onSDKEvent(String channel, String type, JSONObject params, byte[] chunk) {
        SDKCall.getIntance().onUnisdkEvent(channel, type, params, chunk);
    }

    /** An adapter's answer to jsonAsyncCall; it reaches Lua as the ASYNC_CALL of cbid. */
    public void onSDKAsyncCallback(String channel, String type, int cbid, JSONObject params, byte[] chunk) {
        SDKCall.getIntance().onUnisdkAsyncCallback(channel, type, String.valueOf(cbid), params, chunk);
    }

    private SDKProxyInterface adapter(String channel, String call) {
        SDKProxyInterface adapter = getSDKAdatper(channel);
        if (adapter == null) {
            LogUtil.w(TAG, "no sdk registered for channel " + channel + ", " + call + " dropped");
        }
        return adapter;
    }
}
