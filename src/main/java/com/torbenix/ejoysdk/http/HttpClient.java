/*
 * Sends HTTP requests synchronously on the caller's thread and passes either the response or any
 * exception to a handler. request uses HttpURLConnection, while requestWithOkHttp and
 * downloadWithOkHttp share callOkHttp on OkHttp; both paths read the shared static timeouts and
 * take headers from params. addCert builds a trust store of the system's accepted issuers plus the
 * added certificates. Once it has run, both paths use the resulting SSL context instead of the
 * default.
 */
package com.torbenix.ejoysdk.http;

import com.torbenix.ejoysdk.EjoyHttp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Runs one request on the calling thread: request() with HttpURLConnection, the other two with
 * OkHttp. The params may carry "headers" (an object of request headers). Every outcome reaches the
 * handler.
 */
public class HttpClient {

    /** Milliseconds; set by HTTP_UPDATE_CONFIG. */
    public static volatile int connectTimeout = 15000;
    /**
     * Read as each request is set up, so a change applies only to later requests.
     */
    public static volatile int readTimeout = 15000;

    /**
     * One base client; each call derives a builder from it, so per-call timeouts and SSL settings
     * never change the shared instance.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient();
    /**
     * Built lazily by addCert and touched only inside its synchronized body.
     */
    private static KeyStore sTrusted;
    private static volatile X509TrustManager sTrustManager;
    /**
     * Null until the first addCert; both request paths check it for null before using it.
     */
    private static volatile SSLContext sSslContext;

    /**
     * Trusts cert from now on, besides the system's certificates.
     */
    public static synchronized void addCert(Certificate cert) throws Exception {
        if (sTrusted == null) {
            // The first call seeds the store with every issuer the platform's default trust
            // manager accepts, so added certificates extend system trust instead of replacing it.
            sTrusted = KeyStore.getInstance(KeyStore.getDefaultType());
            sTrusted.load(null, null);
            for (X509Certificate c : trustManager(null).getAcceptedIssuers()) {
                // Aliases are numbered by the store's current size, e.g. system0, system1, and
                // then added150 after 150 system entries, so no alias repeats and no entry is
                // overwritten.
                sTrusted.setCertificateEntry("system" + sTrusted.size(), c);
            }
        }
        sTrusted.setCertificateEntry("added" + sTrusted.size(), cert);
        X509TrustManager tm = trustManager(sTrusted);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // The context is fully built before being published to the volatile fields.
        ctx.init(null, new TrustManager[] {tm}, null);
        sTrustManager = tm;
        sSslContext = ctx;
    }

    private static X509TrustManager trustManager(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null store uses the platform's default trust anchors; initialising
        // with sTrusted gives a manager over that store.
        tmf.init(ks);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    /** Hands each of the params' "headers" (name: value) to set. */
    private static void forEachHeader(JSONObject params, BiConsumer<String, String> set) {
        JSONObject headers = params.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> it = headers.keys();
            while (it.hasNext()) {
                String name = it.next();
                // optString turns a non-string value into its text, e.g. 10 is sent as "10".
                set.accept(name, headers.optString(name));
            }
        }
    }

    public void downloadWithOkHttp(HttpRequestMethod method, String uri, JSONObject params, byte[] content, EjoyHttp.EjoyFileHttpHandler handler) {
        callOkHttp(method, uri, params, content, handler);
    }

    public void request(HttpRequestMethod method, String uri, JSONObject params, byte[] content, HttpResponseHandler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            // Only HTTPS connections get the custom factory; before any addCert the default one
            // stays.
            if (conn instanceof HttpsURLConnection && sSslContext != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sSslContext.getSocketFactory());
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            forEachHeader(params, conn::setRequestProperty);
            // A null content sends no body; setDoOutput has to come before getOutputStream.
            if (content != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(content);
                os.close();
            }
            // The handler reads the response while the connection is still open; disconnect in
            // finally runs only after processResponse or onFailure returns.
            handler.processResponse(conn);
        } catch (Exception e) {
            handler.onFailure(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void requestWithOkHttp(HttpRequestMethod method, String uri, JSONObject params, byte[] content, HttpResponseHandler handler) {
        callOkHttp(method, uri, params, content, handler);
    }

    private void callOkHttp(HttpRequestMethod method, String uri, JSONObject params, byte[] content, HttpResponseHandler handler) {
        try {
            Request.Builder request = new Request.Builder().url(uri)
                    .method(method.name(), content == null ? null : RequestBody.create(null, content));
            forEachHeader(params, request::header);
            OkHttpClient.Builder client = sOkHttpClient.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            if (sSslContext != null) {
                // Without addCert, OkHttp keeps its default system trust.
                client.sslSocketFactory(sSslContext.getSocketFactory(), sTrustManager);
            }
            // execute blocks until the response headers arrive; the Response is passed on without
            // being closed, so reading and closing its body is left to the handler.
            handler.processResponse(client.build().newCall(request.build()).execute());
        } catch (Exception e) {
            handler.onFailure(e);
        }
    }
}
