package com.torbenix.ejoysdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EjoyHttp {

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

    public abstract static class EjoyFileHttpHandler {
    }

    public static void get(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void post(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void getHeaders(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void addCert(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void stop(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static void updateConfig(JSONObject params) {
        throw new UnsupportedOperationException("issue 5");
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
