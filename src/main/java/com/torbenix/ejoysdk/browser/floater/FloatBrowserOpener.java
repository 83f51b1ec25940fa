/*
 * Manages at most one floating WebView, kept in a static field and added over the game activity's
 * content. Both operate methods run the requested op on the UI thread through
 * LanviLorView.onUiThread and then report whether a view is open and what its URL is. The cbid
 * variant hands that state to LuaCall as the async answer. An op other than open or close, such as
 * state, only reports.
 */
package com.torbenix.ejoysdk.browser.floater;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LanviLorView;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * FLOATER: a small browser floating over the game. params "op" is "open" (loads params "url" in
 * a window of params "width" x "height" pixels, half the screen by default, at the top end), "state" or "close"; each
 * answers {"opened":true|false,"url":…}.
 */
public class FloatBrowserOpener {
    /**
     * Written and read on the UI thread inside operate; null means no floater is open.
     */
    private static volatile WebView sWebView;

    public static void operate(int cbid, JSONObject params, byte[] chunk) {
        LuaCall.onAsyncCallResponse(cbid, operate(params, chunk), null);
    }

    public static JSONObject operate(final JSONObject params, byte[] chunk) {
        return LanviLorView.onUiThread(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                // A missing op gives "" and falls through to default, so it acts like state.
                switch (params.optString("op")) {
                    case "open":
                        open(params);
                        break;
                    case "close":
                        close();
                        break;
                    default:
                }
                JSONObject state = new JSONObject();
                JsonUtil.pubObject(state, "opened", sWebView != null);
                JsonUtil.pubObject(state, "url", sWebView == null ? null : sWebView.getUrl());
                return state;
            }
        });
    }

    private static void open(JSONObject params) {
        // A second open reuses the existing view and only loads the new url, so width and height
        // apply only when the view is first created.
        if (sWebView == null) {
            Activity activity = EjoySDK.getInstance().getCtx();
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            // Each size defaults to half the screen, e.g. 540 x 960 on a 1080 x 1920 screen, and
            // the view sits in the top end corner of the content.
            activity.addContentView(webView, new FrameLayout.LayoutParams(params.optInt("width", screen.widthPixels / 2),
                    params.optInt("height", screen.heightPixels / 2), Gravity.TOP | Gravity.END));
            sWebView = webView;
        }
        sWebView.loadUrl(params.optString("url"));
    }

    private static void close() {
        WebView webView = sWebView;
        if (webView != null) {
            // The field is cleared before the view is detached and destroyed, so the state built
            // afterwards reports opened false and a null url.
            sWebView = null;
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }
}
