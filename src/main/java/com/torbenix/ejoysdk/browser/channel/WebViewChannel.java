package com.torbenix.ejoysdk.browser.channel;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.JSHandler;

import org.json.JSONObject;

/**
 * The JS bridge of the open page. The page's "ejoysdk.postMessage(text)" reaches Lua as a
 * LUA_CALL_EVENT; the Lua adapter's output reaches the page's window.onEjoySDKMessage(text), and
 * WEBVIEW_CALLBACK_JS's params its window.onEjoySDKCallback(object).
 */
public class WebViewChannel implements JSHandler {
    public static final String JS_NAME = "ejoysdk";
    private static final WebViewChannel sInstance = new WebViewChannel();

    private volatile WebView mWebView;

    public static WebViewChannel instance() {
        return sInstance;
    }

    /** The page the bridge talks to; null when none is open. */
    public void attach(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        EjoySDK.getInstance().getLuaCall().dispatchLuaMessage(message);
    }

    @Override
    public void sendToJS(String message) {
        evaluate("window.onEjoySDKMessage && window.onEjoySDKMessage(" + JSONObject.quote(message) + ")");
    }

    public void callbackJS(JSONObject params) {
        evaluate("window.onEjoySDKCallback && window.onEjoySDKCallback(" + params + ")");
    }

    private void evaluate(final String script) {
        final WebView webView = mWebView;
        if (webView == null) {
            return;
        }
        EjoySDK.getInstance().getCtx().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
