package com.torbenix.ejoysdk.broadcast;

import org.json.JSONObject;

public class BroadcastManager {
    public static BroadcastManager getInstance() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void sendBroadcast(JSONObject params) {
        throw new UnsupportedOperationException("issue 7");
    }
}
