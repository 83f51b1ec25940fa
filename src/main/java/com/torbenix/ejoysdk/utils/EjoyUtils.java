package com.torbenix.ejoysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbenix.ejoysdk.EjoySDK;

import org.json.JSONObject;

public class EjoyUtils {
    public static String replaceContentPlaceHolders(String template, JSONObject values) {
        throw new UnsupportedOperationException("issue 7");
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

    /** The permissions the app's manifest asks for; none when it can't be read. */
    public static String[] getRequestedPermissions() {
        Context context = EjoySDK.getInstance().getCtx();
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions == null ? new String[0] : permissions;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }
}
