package com.torbenix.ejoysdk;

import android.content.Context;
import org.json.JSONObject;

public class EjoySysinfo {
    public static void getGoogleAdvertisingIdAysnc(int cbid) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void getBatteryExt(int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void getBatteryV2(int cbid) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void setManualCutoutInfo(JSONObject params) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void openUrl(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getDeviceWithAndroidId(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject deviceId() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getUtdid() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getOAID() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getUuid() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getBattery() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Integer getNetworkType() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getNetworkTypeName() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getScreen(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getMemory(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getStorage(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getStorageInfo(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getOpenGLInfo(JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getAppName() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Integer getAppVersionCode() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getAppVersionName() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getOSVersion() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getModel() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getPackageName() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getBrand() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getDeviceStaticInfo() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getWifiInfo() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getMobileInfo() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Boolean isVPNConnected() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static String getGoogleAdvertisingId() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static JSONObject getCutoutInfo() {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Boolean hasPkgInstalled(Context context, String pkgName) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Boolean canResolveActivity(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Boolean canOpenUrl(JSONObject params) {
        throw new UnsupportedOperationException("issue 4");
    }
}
