package com.torbenix.ejoysdk.http;

import com.torbenix.ejoysdk.EjoyHttp;
import org.json.JSONObject;

public class HttpClient {
    public void downloadWithOkHttp(HttpRequestMethod method, String uri, JSONObject params, byte[] content, EjoyHttp.EjoyFileHttpHandler handler) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void request(HttpRequestMethod method, String uri, JSONObject params, byte[] content, HttpResponseHandler handler) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void requestWithOkHttp(HttpRequestMethod method, String uri, JSONObject params, byte[] content, HttpResponseHandler handler) {
        throw new UnsupportedOperationException("issue 5");
    }
}
