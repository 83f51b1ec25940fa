/*
 * Checks that a handler stopped before processing a response reports code 7011001 through its
 * callbacks instead of the response's own 200.
 */
package com.torbenix.ejoysdk.http;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import okhttp3.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {
    @Test
    public void stoppedWhileReadingGivesStoppedCode() {
        // A one-element array lets the anonymous handler record the code that either callback
        // receives.
        int[] got = {0};
        HttpResponseHandler h = new HttpResponseHandler() {
            public void onSuccess(int c, Map<String, List<String>> m, byte[] b) { got[0] = c; }
            public void onFailure(int c, Map<String, List<String>> m, byte[] b) { got[0] = c; }
            public void onFailure(Throwable t) { }
        };
        h.setStopped();
        h.processResponse(new Response.Builder().request(new Request.Builder().url("http://a/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("").body(ResponseBody.create(null, "x")).build());
        assertEquals(7011001, got[0]);
    }
}
