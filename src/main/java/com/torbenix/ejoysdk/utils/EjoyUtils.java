package com.torbenix.ejoysdk.utils;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONObject;

public class EjoyUtils {
    /**
     * Replaces each {key} in template by the value of key in values; other text stays.
     */
    public static String replaceContentPlaceHolders(String template, JSONObject values) {
        if (template == null || values == null) {
            return template;
        }
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            template = template.replace("{" + key + "}", String.valueOf(values.opt(key)));
        }
        return template;
    }

    public static void savePhotoToAlbum(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void releaseFromAssets(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void unzip(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void appReviews(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void zipFile(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void setKey(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void deleteKey(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void clearData(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject getKey(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject getMetaData(JSONObject params) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject makeDir(JSONObject params) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject get_ext_stg_dir(Context context) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject get_sys_paths(Context context) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject getDataPath(Context context) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject isSupportedAppReviews() {
        throw new UnsupportedOperationException("issue 7");
    }

    public static JSONObject copyToClipboard(JSONObject params) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static String[] getRequestedPermissions() {
        throw new UnsupportedOperationException("issue 7");
    }
}
