package com.torbenix.unisdk;

import java.util.ArrayList;
import org.json.JSONObject;

public class SDKProxy {
    public static SDKProxy getInstance() {
        throw new UnsupportedOperationException("issue 12");
    }

    public SDKProxyInterface getSDKAdatper(String name) {
        throw new UnsupportedOperationException("issue 12");
    }

    public JSONObject getSDKInfos() {
        throw new UnsupportedOperationException("issue 12");
    }

    public ArrayList<String> getSDKByAbility(String ability) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void jsonAsyncCall(String channel, String type, int cbid, String json, byte[] chunk) {
        throw new UnsupportedOperationException("issue 12");
    }

    public void jsonCast(String channel, String type, String json, byte[] chunk) {
        throw new UnsupportedOperationException("issue 12");
    }

    public String jsonSyncCall(String channel, String type, String json, byte[] chunk) {
        throw new UnsupportedOperationException("issue 12");
    }
}
