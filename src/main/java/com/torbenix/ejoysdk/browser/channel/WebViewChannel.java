package com.torbenix.ejoysdk.browser.channel;

import org.json.JSONObject;

public class WebViewChannel {
    public static WebViewChannel instance() {
        throw new UnsupportedOperationException("issue 9");
    }

    public void callbackJS(JSONObject params) {
        throw new UnsupportedOperationException("issue 9");
    }
}
