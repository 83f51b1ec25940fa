/*
 * Checks the web view overlay and the floating window driven from Lua. Opening loads the URL into
 * a WebView laid over the activity content, page events and JavaScript messages come back as
 * queued callbacks, and Lua output is evaluated as script in the page. Each test reads events
 * through awaitCallbacks(0), which drains only what is already queued, and the After hook closes
 * both overlays.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbenix.ejoysdk.browser.channel.WebViewChannel;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewBridgeTest extends SdkTestBase {

    /** The view last laid over the game's content. */
    private WebView top() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    private String events() throws Exception {
        StringBuilder s = new StringBuilder();
        // A count of 0 makes awaitCallbacks idle the looper once and drain the queue without
        // waiting.
        for (EjoySDK.LuaCallbackAction a : awaitCallbacks(0)) {
            s.append(a.eventName).append(' ').append(a.eventType).append(' ').append(a.value).append(';');
        }
        return s.toString();
    }

    @After
    public void close() {
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        LuaCall.sync_call("FLOATER", "{\"op\":\"close\"}", null);
    }

    @Test
    public void pageJoinsLua() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"http://127.0.0.1/p\"}", null);
        WebView view = top();
        ShadowWebView page = shadowOf(view);
        assertEquals("http://127.0.0.1/p", page.getLastLoadedUrl());
        assertEquals("{\"value\":true}", LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null));
        // Finishing the page load by hand triggers WEBVIEW_EVENT type 1 with the URL, and
        // Android's org.json writes each / as \/.
        page.getWebViewClient().onPageFinished(view, "http://127.0.0.1/p");
        assertEquals("WEBVIEW_EVENT 1 {\"url\":\"http:\\/\\/127.0.0.1\\/p\"};", events());
        LuaCall.invoke("WEBVIEW_CALL_JS", "{\"script\":\"f(1)\"}", null);
        assertEquals("f(1)", page.getLastEvaluatedJavascript());
        LuaCall.invoke("WEBVIEW_CALLBACK_JS", "{\"id\":7}", null);
        // Lua callbacks and output are wrapped in calls to page functions, so only the end of the
        // script is matched.
        assertTrue(page.getLastEvaluatedJavascript().endsWith("onEjoySDKCallback({\"id\":7})"));
        LuaCall.invoke("LUA_ADAPTER_OUTPUT", "{\"message\":\"out\"}", null);
        assertTrue(page.getLastEvaluatedJavascript().endsWith("onEjoySDKMessage(\"out\")"));
        ((WebViewChannel) page.getJavascriptInterface("ejoysdk")).postMessage("from js");
        // Text posted from the page through the interface named ejoysdk reaches Lua unchanged as
        // LUA_CALL_EVENT type 2.
        assertEquals("LUA_CALL_EVENT 2 from js;", events());
        LuaCall.invoke("WEBVIEW_CLOSE", "{}", null);
        // Closing sends WEBVIEW_EVENT type 2 for the same URL.
        assertEquals("WEBVIEW_EVENT 2 {\"url\":\"http:\\/\\/127.0.0.1\\/p\"};", events());
        assertEquals("{\"value\":false}", LuaCall.sync_call("WEBVIEW_IS_OPENED", "{}", null));
        LuaCall.invoke("LUA_ADAPTER_OUTPUT", "{\"message\":\"late\"}", null);
        // Output after close is not sent to the page, so the last script still ends with the
        // earlier message.
        assertTrue(page.getLastEvaluatedJavascript().endsWith("(\"out\")"));
    }

    @Test
    public void operators() {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"http://127.0.0.1/\"}", null);
        ShadowWebView page = shadowOf(top());
        page.pushEntryToHistory("http://127.0.0.1/");
        page.pushEntryToHistory("http://127.0.0.1/2");
        assertEquals("{\"value\":true}", LuaCall.sync_call("WEBVIEW_OPERATOR", "{\"op\":\"can_go_back\"}", null));
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"op\":\"reload\"}", null);
        LuaCall.invoke("WEBVIEW_OPERATOR", "{\"op\":\"back\"}", null);
        assertEquals("{\"value\":true}", LuaCall.sync_call("WEBVIEW_OPERATOR", "{\"op\":\"can_go_forward\"}", null));
        assertEquals("{\"value\":true}", LuaCall.sync_call("WEBVIEW_OPERATOR", "{\"op\":\"forward\"}", null));
        // Each count is a non-negative integer, so the product is 1 only when reload, back and
        // forward each ran exactly once.
        assertEquals(1, page.getReloadInvocations() * page.getGoBackInvocations() * page.getGoForwardInvocations());
        // After back then forward, the current URL is again the second history entry.
        assertEquals("{\"value\":\"http:\\/\\/127.0.0.1\\/2\"}", LuaCall.sync_call("WEBVIEW_OPERATOR", "{\"op\":\"url\"}", null));
    }

    @Test
    public void captureWritesPng() throws Exception {
        LuaCall.invoke("WEBVIEW_OPEN", "{\"url\":\"http://127.0.0.1/\"}", null);
        LuaCall.async_call("WEBVIEW_CAPTURE", 2, "{}", null);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new JSONObject(awaitCallbacks(1).get(0).value).getString("path"))) {
            in.read(head);
        }
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
        // PNG signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void floater() throws Exception {
        LuaCall.async_call("FLOATER", 3, "{\"op\":\"open\",\"url\":\"http://127.0.0.1/f\"}", null);
        assertEquals("ASYNC_CALL 3 {\"opened\":true,\"url\":\"http:\\/\\/127.0.0.1\\/f\"};", events());
        assertEquals("http://127.0.0.1/f", shadowOf(top()).getLastLoadedUrl());
        // The floater is sized to half the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, top().getLayoutParams().width);
        assertTrue(LuaCall.sync_call("FLOATER", "{\"op\":\"state\"}", null).startsWith("{\"opened\":true"));
        // Closing answers with opened false and nothing more.
        assertEquals("{\"opened\":false}", LuaCall.sync_call("FLOATER", "{\"op\":\"close\"}", null));
    }
}
