/*
 * Keeps one WebView over the game's activity in the static sWebView. open creates it on first use,
 * with JavaScript, DOM storage and the WebViewChannel bridge, and makes that channel the LuaCall
 * handler so Lua output reaches the page. It then loads the url; later opens only load into the
 * same view. close undoes these steps in reverse and reports the close. Operators and capture read
 * sWebView, and onUiThread lets other threads run WebView work on the UI thread and wait for the
 * result.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.ejoysdk.browser.channel.WebViewChannel;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * The WebView over the game. WEBVIEW_OPEN loads params "url" in it, with the JS bridge
 * (WebViewChannel, the page's "ejoysdk" object) joined to Lua; page events reach Lua as
 * WEBVIEW_EVENT of type {@link #EVENT_LOADED}, {@link #EVENT_CLOSED} or {@link #EVENT_ERROR}.
 */
public class LanviLorView {
    private static final String TAG = "LanviLorView";
    public static final int EVENT_LOADED = 1;
    public static final int EVENT_CLOSED = 2;
    public static final int EVENT_ERROR = 3;

    /**
     * Null means closed. The field is set only once the view is in the layout, and it is volatile
     * so isOpened on another thread sees the change.
     */
    private static volatile WebView sWebView;

    public static void open(JSONObject params, byte[] chunk) {
        String url = params.optString("url");
        // A second open skips setup, so the bridge and the handler are installed only once per
        // view.
        if (sWebView == null) {
            Activity activity = EjoySDK.getInstance().getCtx();
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // This fires for each finished page, redirects included, and the event carries
                    // that page's url.
                    sendEvent(EVENT_LOADED, url, 0, null);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors from sub-resources such as images or scripts are ignored; only a
                    // main-frame failure reaches Lua, with its code and description.
                    if (request.isForMainFrame()) {
                        sendEvent(EVENT_ERROR, request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()));
                    }
                }
            });
            // The bridge is added before the first loadUrl, so the page sees the ejoysdk object on
            // its very first load.
            webView.addJavascriptInterface(WebViewChannel.instance(), WebViewChannel.JS_NAME);
            activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            sWebView = webView;
            WebViewChannel.instance().attach(webView);
            // While the view is open, LuaCall sends its output to the channel; close sets the
            // handler back to null.
            EjoySDK.getInstance().getLuaCall().setHandler(WebViewChannel.instance());
        }
        sWebView.loadUrl(url);
    }

    public static void close(JSONObject params, byte[] chunk) {
        WebView webView = sWebView;
        if (webView == null) {
            return;
        }
        // The field is cleared first, so a repeated close returns at once and runOperator and
        // capture already treat the view as closed.
        sWebView = null;
        // The url is read before destroy, since it is sent with the CLOSED event afterwards.
        String url = webView.getUrl();
        EjoySDK.getInstance().getLuaCall().setHandler(null);
        WebViewChannel.instance().attach(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        // The view is destroyed only after it has been taken out of the layout, as WebView
        // expects.
        webView.destroy();
        sendEvent(EVENT_CLOSED, url, 0, null);
    }

    public static JSONObject isOpened(JSONObject params, byte[] chunk) {
        return JsonUtil.value(sWebView != null);
    }

    /** WEBVIEW_CALL_JS: evaluates params "script" in the page. */
    public static void callJS(JSONObject params) {
        if (sWebView != null) {
            // The null callback discards whatever the script returns.
            sWebView.evaluateJavascript(params.optString("script"), null);
        }
    }

    /** sync WEBVIEW_OPERATOR: runs params "op" on the UI thread and answers {"value":…}. */
    public static JSONObject operator(final JSONObject params) {
        // The caller blocks until runOperator has run on the UI thread.
        return onUiThread(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return runOperator(params);
            }
        });
    }

    /** uiInvoke WEBVIEW_OPERATOR: the same on the UI thread, unanswered. */
    public static void invokeOperator(JSONObject params) {
        // This calls runOperator on the current thread, so it relies on the caller already being
        // on the UI thread; the result is dropped.
        runOperator(params);
    }

    /** WEBVIEW_CAPTURE: writes the view as a PNG to params "path" (else the cache dir), answers {"code":0,"path":…}. */
    public static void capture(int cbid, JSONObject params, byte[] chunk) {
        JSONObject result = new JSONObject();
        WebView webView = sWebView;
        // It fills its parent, the game's content view, already laid out when the WebView is new.
        View parent = webView == null ? null : (View) webView.getParent();
        // A parent of width or height 0 has not been laid out, so there is nothing to draw and Lua
        // gets code -1.
        if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
            JsonUtil.pubObject(result, "code", -1);
            JsonUtil.pubObject(result, "msg", "webview not shown");
            LuaCall.onAsyncCallResponse(cbid, result, null);
            return;
        }
        String path = params.optString("path");
        // The default name carries a millisecond timestamp so captures do not overwrite each
        // other; a given path is overwritten if the file exists.
        File file = path.isEmpty()
                ? new File(webView.getContext().getCacheDir(), "webview_capture_" + System.currentTimeMillis() + ".png")
                : new File(path);
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 2400 parent needs 10,368,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            JsonUtil.pubObject(result, "code", 0);
            JsonUtil.pubObject(result, "path", file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(TAG, "capture failed: " + e.getMessage());
            JsonUtil.pubObject(result, "code", -1);
            JsonUtil.pubObject(result, "msg", e.getMessage());
        } finally {
            // recycle runs in finally, freeing the pixels whether or not the write succeeded.
            bitmap.recycle();
        }
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }

    /** Runs task on the UI thread and waits for its result (at once when already there). */
    public static <T> T onUiThread(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        // On the main thread the task runs inline; posting it and then waiting in get would block
        // the main thread on itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            future.run();
        } else {
            EjoySDK.getInstance().getCtx().runOnUiThread(future);
        }
        try {
            // An exception from the task arrives as an ExecutionException, and it or an
            // interruption is rethrown unchecked.
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject runOperator(JSONObject params) {
        WebView webView = sWebView;
        // With no view open, every op answers false.
        if (webView == null) {
            return JsonUtil.value(false);
        }
        // Action ops answer true once issued, not whether navigation happened; query ops answer
        // the WebView's value; an unknown op answers false.
        switch (params.optString("op")) {
            case "reload":
                webView.reload();
                return JsonUtil.value(true);
            case "back":
                webView.goBack();
                return JsonUtil.value(true);
            case "forward":
                webView.goForward();
                return JsonUtil.value(true);
            case "stop":
                webView.stopLoading();
                return JsonUtil.value(true);
            case "can_go_back":
                return JsonUtil.value(webView.canGoBack());
            case "can_go_forward":
                return JsonUtil.value(webView.canGoForward());
            case "url":
                return JsonUtil.value(webView.getUrl());
            default:
                return JsonUtil.value(false);
        }
    }

    private static void sendEvent(int type, String url, int code, String msg) {
        JSONObject event = new JSONObject();
        JsonUtil.pubObject(event, "url", url);
        // Only error events carry code and msg; loaded and closed events carry just the url.
        if (type == EVENT_ERROR) {
            JsonUtil.pubObject(event, "code", code);
            JsonUtil.pubObject(event, "msg", msg);
        }
        LuaCall.sendWebViewEvent(type, event, null);
    }
}
