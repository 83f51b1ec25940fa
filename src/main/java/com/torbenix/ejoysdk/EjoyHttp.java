package com.torbenix.ejoysdk;

import android.text.TextUtils;

import com.torbenix.ejoysdk.http.HttpClient;
import com.torbenix.ejoysdk.http.HttpRequestMethod;
import com.torbenix.ejoysdk.http.HttpResponseHandler;
import com.torbenix.ejoysdk.http.PriorityAsyncHttpClient;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * HTTP for Lua. Params: "url", "headers" (object), "priority" (0 highest .. 4 lowest, the
 * default), "taskId" (lets HTTP_STOP find the task), and for HTTP_GET "path", the file a download
 * writes to. Each request is answered once with {"code", "headers"} and the body as the chunk;
 * "code" is the HTTP status, CODE_STOPPED, or CODE_NETWORK_ERROR with "error".
 */
public class EjoyHttp {

    private static final String TAG = "EjoyHttp";

    /** The task was stopped by HTTP_STOP. */
    public static final int CODE_STOPPED = 7011001;
    /** A download's errCode when the server answered it with a non-2xx status. */
    public static final int CODE_DOWNLOAD_BAD_STATUS = 7009001;
    /** No answer came: connection refused, timeout, I/O error. */
    static final int CODE_NETWORK_ERROR = -1;

    private static final PriorityAsyncHttpClient sClient = new PriorityAsyncHttpClient("EjoyHttp");

    /** Unanswered tasks by taskId, for HTTP_STOP. */
    private static final Map<String, LuaHttpHandler> sTasks = new ConcurrentHashMap<>();

    /** Set by HTTP_UPDATE_CONFIG "use_okhttp"; false sends requests through HttpURLConnection. */
    private static volatile boolean sUseOkHttp = true;

    public interface DownloadStateChangeListener {
        void onDownloadStateChanged(String taskId, DownloadStateInfo info);
    }

    public static class DownloadStateInfo {
        public String state;
        public long lastUpdateTime;
        public long totalSize;
        public long downloadingSize;
        public int errCode;

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    /**
     * Answers Lua once for its request and drops the task from sTasks.
     */
    static class LuaHttpHandler extends HttpResponseHandler {

        private final int cbid;
        protected final AtomicBoolean answered = new AtomicBoolean();

        LuaHttpHandler(int cbid, String taskId) {
            this.cbid = cbid;
            this.taskId = taskId;
        }

        @Override
        public void onSuccess(int code, Map<String, List<String>> headers, byte[] content) {
            answer(code, headers, content, null);
        }

        @Override
        public void onFailure(int code, Map<String, List<String>> headers, byte[] content) {
            answer(code, headers, content, null);
        }

        @Override
        public void onFailure(Throwable throwable) {
            answer(stopped ? CODE_STOPPED : CODE_NETWORK_ERROR, null, null, String.valueOf(throwable));
        }

        /** Called once, just before the answer goes to Lua. */
        void onAnswer(int code, String error) {
        }

        private void answer(int code, Map<String, List<String>> headers, byte[] content, String error) {
            if (!answered.compareAndSet(false, true)) {
                return;
            }
            if (!TextUtils.isEmpty(taskId)) {
                sTasks.remove(taskId, this);
            }
            onAnswer(code, error);
            JSONObject ret = new JSONObject();
            JsonUtil.pubObject(ret, "code", code);
            JSONObject headerJson = new JSONObject();
            if (headers != null) {
                for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                    if (e.getKey() != null) {
                        JsonUtil.pubObject(headerJson, e.getKey(), TextUtils.join(",", e.getValue()));
                    }
                }
            }
            JsonUtil.pubObject(ret, "headers", headerJson);
            if (error != null) {
                JsonUtil.pubObject(ret, "error", error);
            }
            LuaCall.onAsyncCallResponse(cbid, ret, content);
        }
    }

    /**
     * Writes a download's body to its file and reports the task's state to the listeners, with one
     * DownloadStateInfo for the task.
     */
    public static class EjoyFileHttpHandler extends LuaHttpHandler {

        private final String path;
        private final DownloadStateInfo info = new DownloadStateInfo();

        EjoyFileHttpHandler(int cbid, String taskId, String path) {
            super(cbid, taskId);
            this.path = path;
        }

        @Override
        public void onProgressChanged(long total, long current, Map<String, List<String>> headers) {
            if (answered.get()) {
                return;
            }
            info.state = "downloading";
            info.totalSize = total;
            info.downloadingSize = current;
            report();
        }

        @Override
        public void onSuccess(int code, Map<String, List<String>> headers, byte[] content) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(content);
            } catch (IOException e) {
                onFailure(e);
                return;
            }
            info.totalSize = content.length;
            info.downloadingSize = content.length;
            super.onSuccess(code, headers, null);
        }

        @Override
        void onAnswer(int code, String error) {
            if (error == null && code >= 200 && code < 300) {
                info.state = "complete";
            } else {
                info.state = "failed";
                info.errCode = error != null || code == CODE_STOPPED ? code : CODE_DOWNLOAD_BAD_STATUS;
            }
            report();
        }

        private void report() {
            LogUtil.d(TAG, "download " + taskId + " " + info.state + " " + info.downloadingSize + "/" + info.totalSize + " errCode " + info.errCode);
            notifyDownloadStateChanged(taskId, info);
        }
    }

    private static <T extends LuaHttpHandler> T track(String taskId, T handler) {
        if (!TextUtils.isEmpty(taskId)) {
            sTasks.put(taskId, handler);
        }
        return handler;
    }

    private static void send(HttpRequestMethod method, int cbid, JSONObject params, byte[] body) {
        String taskId = params.optString("taskId");
        LuaHttpHandler handler = track(taskId, new LuaHttpHandler(cbid, taskId));
        if (sUseOkHttp) {
            sClient.requestWithOkHttp(method, params.optString("url"), params, body, handler);
        } else {
            sClient.request(method, params.optString("url"), params, body, handler);
        }
    }

    /**
     * With "path" in params this is a download to that file.
     */
    public static void get(int cbid, JSONObject params, byte[] chunk) {
        String path = params.optString("path");
        String taskId = params.optString("taskId");
        if (TextUtils.isEmpty(path)) {
            send(HttpRequestMethod.GET, cbid, params, null);
        } else {
            sClient.downloadWithOkHttp(HttpRequestMethod.GET, params.optString("url"), params, null,
                    track(taskId, new EjoyFileHttpHandler(cbid, taskId, path)));
        }
    }

    /**
     * The body is the chunk, or else the params' "body" text.
     */
    public static void post(int cbid, JSONObject params, byte[] chunk) {
        send(HttpRequestMethod.POST, cbid, params, chunk != null ? chunk : params.optString("body").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A HEAD request: the answer has the status and headers.
     */
    public static void getHeaders(int cbid, JSONObject params, byte[] chunk) {
        send(HttpRequestMethod.HEAD, cbid, params, null);
    }

    /**
     * Trusts the certificate (PEM or DER) in the chunk, or else in the params' "cert" text, for
     * the requests that follow. Answers {"code":0}, or CODE_NETWORK_ERROR with "error".
     */
    public static void addCert(int cbid, JSONObject params, byte[] chunk) {
        JSONObject ret = new JSONObject();
        try {
            byte[] cert = chunk != null ? chunk : params.optString("cert").getBytes(StandardCharsets.UTF_8);
            HttpClient.addCert(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)));
            JsonUtil.pubObject(ret, "code", 0);
        } catch (Exception e) {
            LogUtil.e(TAG, "addCert failed: " + e);
            JsonUtil.pubObject(ret, "code", CODE_NETWORK_ERROR);
            JsonUtil.pubObject(ret, "error", String.valueOf(e));
        }
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Stops the task "taskId": a queued or running task is answered CODE_STOPPED at once (a running
     * one's late answer is dropped). Answers {"taskId", "stopped"}, false when no such task waits.
     */
    public static void stop(int cbid, JSONObject params, byte[] chunk) {
        String taskId = params.optString("taskId");
        LuaHttpHandler handler = sTasks.get(taskId);
        if (handler != null) {
            handler.setStopped();
            if (sClient.cancelQueuedTask(taskId)) {
                handler.onFailure(CODE_STOPPED, null, null);
            }
        }
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "taskId", taskId);
        JsonUtil.pubObject(ret, "stopped", handler != null);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Reads "read_buffer_size" (bytes), "connect_timeout" and "read_timeout" (ms) and
     * "use_okhttp"; a missing key keeps its value.
     */
    public static void updateConfig(JSONObject params) {
        HttpResponseHandler.updateReadBufferSize(params.optInt("read_buffer_size", HttpResponseHandler.getReadBufferSize()));
        HttpClient.connectTimeout = params.optInt("connect_timeout", HttpClient.connectTimeout);
        HttpClient.readTimeout = params.optInt("read_timeout", HttpClient.readTimeout);
        sUseOkHttp = params.optBoolean("use_okhttp", sUseOkHttp);
    }

    private static final List<DownloadStateChangeListener> sDownloadStateChangeListeners = new CopyOnWriteArrayList<>();

    public static void registerDownloadStateChangeListener(DownloadStateChangeListener listener) {
        if (listener != null && !sDownloadStateChangeListeners.contains(listener)) {
            sDownloadStateChangeListeners.add(listener);
        }
    }

    /**
     * Tells every registered listener of a download's new state. Each task keeps one info object.
     */
    static void notifyDownloadStateChanged(String taskId, DownloadStateInfo info) {
        for (DownloadStateChangeListener listener : sDownloadStateChangeListeners) {
            listener.onDownloadStateChanged(taskId, info);
        }
    }
}
