/*
 * Gathers device, network, display and app facts for Lua. Some methods return a value or
 * JSONObject directly; others answer a callback id through LuaCall.onAsyncCallResponse. Most of
 * them read through ctx(), so they need EjoySDK to hold a live activity. The only state here is
 * the manual cutout info, written by setManualCutoutInfo and read by getCutoutInfo, and the UUID
 * that getUuid stores in the SDK's preferences. Hardware, storage and network details are left to
 * the HardwareUtil and Network helpers.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;

import com.bun.miitmdid.core.OaidHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import com.lanvilor.qrcode.common.util.network.Network;
import com.lanvilor.qrcode.common.util.sharedpreference.SharedPreferencesUtil;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.ut.device.UTDevice;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Device and app information for Lua, read from the system when asked.
 */
public class EjoySysinfo {
    private static final String TAG = "EjoySysinfo";
    /**
     * This is the preferences file that holds the generated uuid; renaming it would make getUuid
     * mint a new id on installs that already have one.
     */
    private static final String PREFS_NAME = "ejoysdk_sysinfo";

    /** Cutout info Lua set through UPATE_CUTOUT_INFO; it replaces the display's once set. */
    private static volatile JSONObject sManualCutoutInfo;

    /**
     * Asks the EjoySDK singleton for its activity on every call, so a replaced activity is picked
     * up without any caching here.
     */
    private static Activity ctx() {
        return EjoySDK.getInstance().getCtx();
    }

    /**
     * The advertising-id lookup blocks, so it runs on its own thread. Lua gets the id wrapped by
     * JsonUtil.value, or "" when the lookup fails.
     */
    public static void getGoogleAdvertisingIdAysnc(final int cbid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuaCall.onAsyncCallResponse(cbid, JsonUtil.value(getGoogleAdvertisingId()), null);
            }
        }, "ejoysdk-adid").start();
    }

    /**
     * Answers the battery's own counters: capacity (%), charge_counter (µAh), current_now and
     * current_average (µA), energy_counter (nWh), charging, and charge_time_remaining (ms, -1 when
     * unknown).
     */
    public static void getBatteryExt(int cbid, JSONObject params) {
        // A property the device does not support comes back as a sentinel number rather than as a
        // missing key, so Lua has to check for implausible values.
        BatteryManager bm = (BatteryManager) ctx().getSystemService(Context.BATTERY_SERVICE);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "capacity", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        JsonUtil.pubObject(json, "charge_counter", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
        JsonUtil.pubObject(json, "current_now", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
        JsonUtil.pubObject(json, "current_average", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
        JsonUtil.pubObject(json, "energy_counter", bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER));
        // The charging key is present only on M and later, and charge_time_remaining only on P and
        // later. Lua must treat a missing key as unknown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JsonUtil.pubObject(json, "charging", bm.isCharging());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            JsonUtil.pubObject(json, "charge_time_remaining", bm.computeChargeTimeRemaining());
        }
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /**
     * Answers the battery broadcast's values worked out: percent, charging, plugged,
     * temperature (°C) and voltage (V).
     */
    public static void getBatteryV2(int cbid) {
        EjoySDK.BatteryInfo info = EjoySDK.BatteryInfo.read(ctx());
        JSONObject json = new JSONObject();
        // Multiplies before dividing so integer division keeps precision: level 57 with scale 200
        // gives 5700 / 200 = 28 (28.5 truncated). A scale of 0 answers -1 instead of dividing by
        // zero.
        JsonUtil.pubObject(json, "percent", info.scale > 0 ? info.level * 100 / info.scale : -1);
        // A full battery also counts as charging, since it reports FULL while still plugged in.
        JsonUtil.pubObject(json, "charging", info.status == BatteryManager.BATTERY_STATUS_CHARGING
                || info.status == BatteryManager.BATTERY_STATUS_FULL);
        JsonUtil.pubObject(json, "plugged", info.plugged > 0);
        // The raw readings are scaled here: a temperature of 312 becomes 31.2 and a voltage of
        // 4213 becomes 4.213.
        JsonUtil.pubObject(json, "temperature", info.temperature / 10.0);
        JsonUtil.pubObject(json, "voltage", info.voltage / 1000.0);
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    /**
     * Stores the caller's object itself, not a copy, and the field is volatile so readers on other
     * threads see the change. Passing null falls back to the display's own cutout.
     */
    public static void setManualCutoutInfo(JSONObject params) {
        sManualCutoutInfo = params;
    }

    public static void openUrl(JSONObject params, byte[] chunk) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.optString("url")));
        // NEW_TASK lets the activity start from any context. A failure, such as nothing being able
        // to view the url, is only logged and Lua gets no answer; canOpenUrl can check first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "open url failed: " + e);
        }
    }

    /** {imei, android_id} */
    public static JSONObject getDeviceWithAndroidId(JSONObject params, byte[] chunk) {
        // Builds on deviceId, so the imei key and its "" default are shared. android_id is added
        // exactly as HardwareUtil returns it.
        JSONObject json = deviceId();
        JsonUtil.pubObject(json, "android_id", HardwareUtil.getAndroidId());
        return json;
    }

    /** {imei}, "" where the system gives none. */
    public static JSONObject deviceId() {
        JSONObject json = new JSONObject();
        String imei = HardwareUtil.getIMEI();
        // Null becomes "" so the imei key is always present in the answer.
        JsonUtil.pubObject(json, "imei", imei == null ? "" : imei);
        return json;
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(ctx());
    }

    public static String getOAID() {
        return OaidHelper.getOAID(ctx());
    }

    /** A random UUID made on the first call and kept in the SDK's preferences. */
    public static synchronized String getUuid() {
        // The method is synchronized so two first calls cannot each generate and store a different
        // id. Once stored, the same value comes back until the preferences are cleared.
        String uuid = SharedPreferencesUtil.getStringValue(ctx(), PREFS_NAME, "uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.putStringValue(ctx(), PREFS_NAME, "uuid", uuid);
        }
        return uuid;
    }

    public static JSONObject getBattery() {
        return EjoySDK.BatteryInfo.read(ctx()).convertJsonObj();
    }

    /** Network.NETWORK_WIFI (3), NETWORK_3G4G (2), NETWORK_2G (1) or NETWORK_ERROR (0). */
    public static Integer getNetworkType() {
        return Network.getNetworkType();
    }

    /** "wifi", "no_network", or the mobile network's class ("2G" … "4G", "0" when unknown). */
    public static String getNetworkTypeName() {
        // The order matters: Wi-Fi wins even when mobile data is also up, then a missing
        // connection, and only then the mobile network class.
        if (Network.isWifiNetwork()) {
            return Network.NETWORK_TYPE_WIFI;
        }
        if (!Network.isNetworkConnected()) {
            return Network.NETWORK_TYPE_NONE;
        }
        return Network.getNetworkClass();
    }

    /** The real display size in pixels, its densities and its diagonal in inches. */
    public static JSONObject getScreen(JSONObject params, byte[] chunk) {
        Display display = ctx().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so width and height are the full panel
        // size in the current rotation.
        display.getRealMetrics(dm);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "width", dm.widthPixels);
        JsonUtil.pubObject(json, "height", dm.heightPixels);
        JsonUtil.pubObject(json, "density", dm.density);
        JsonUtil.pubObject(json, "density_dpi", dm.densityDpi);
        JsonUtil.pubObject(json, "xdpi", dm.xdpi);
        JsonUtil.pubObject(json, "ydpi", dm.ydpi);
        // The rotation is a Surface.ROTATION_* value from 0 to 3, and width and height swap with
        // it.
        JsonUtil.pubObject(json, "rotation", display.getRotation());
        JsonUtil.pubObject(json, "size", HardwareUtil.getDeviceSize());
        return json;
    }

    /** The device's memory in bytes: total, avail, threshold, low_memory. */
    public static JSONObject getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; its fields are read only after this call.
        am.getMemoryInfo(mi);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "total", mi.totalMem);
        JsonUtil.pubObject(json, "avail", mi.availMem);
        JsonUtil.pubObject(json, "threshold", mi.threshold);
        JsonUtil.pubObject(json, "low_memory", mi.lowMemory);
        return json;
    }

    /** Internal storage in bytes: total, available. */
    public static JSONObject getStorage(Context context) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "total", HardwareUtil.getTotalInternalMemorySize());
        JsonUtil.pubObject(json, "available", HardwareUtil.getAvailableInternalMemorySize());
        return json;
    }

    /** Internal and external storage in bytes; external is 0 when not mounted. */
    public static JSONObject getStorageInfo(Context context) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "internal_total", HardwareUtil.getTotalInternalMemorySize());
        JsonUtil.pubObject(json, "internal_available", HardwareUtil.getAvailableInternalMemorySize());
        JsonUtil.pubObject(json, "external_mounted", HardwareUtil.externalMemoryAvailable());
        JsonUtil.pubObject(json, "external_total", HardwareUtil.getTotalExternalMemorySize());
        JsonUtil.pubObject(json, "external_available", HardwareUtil.getAvailableExternalMemorySize());
        return json;
    }

    /** The GL ES version the device supports, as text ("3.2") and as its packed number. */
    public static JSONObject getOpenGLInfo(JSONObject params, byte[] chunk) {
        ActivityManager am = (ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE);
        JSONObject json = new JSONObject();
        // getGlEsVersion gives text such as "3.2", while reqGlEsVersion packs the major version in
        // the high 16 bits and the minor in the low: 3.2 is 0x30002, or 196610.
        JsonUtil.pubObject(json, "version", am.getDeviceConfigurationInfo().getGlEsVersion());
        JsonUtil.pubObject(json, "req_gl_es_version", am.getDeviceConfigurationInfo().reqGlEsVersion);
        return json;
    }

    public static String getAppName() {
        Context context = ctx();
        // getApplicationLabel returns a CharSequence, so String.valueOf turns it into the plain
        // string Lua expects.
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static Integer getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // Null from a failed package lookup is passed on to the caller as null, not as 0.
        return info == null ? null : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 ask for no extra package details. If the lookup throws, it is logged and
            // null is returned to both version getters.
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "package info: " + e);
            return null;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPackageName() {
        return ctx().getPackageName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** What stays the same on a device: build, CPU, memory (kB) and screen size (inches). */
    public static JSONObject getDeviceStaticInfo() {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "model", Build.MODEL);
        JsonUtil.pubObject(json, "brand", Build.BRAND);
        JsonUtil.pubObject(json, "manufacturer", Build.MANUFACTURER);
        JsonUtil.pubObject(json, "os_version", Build.VERSION.RELEASE);
        JsonUtil.pubObject(json, "sdk_int", Build.VERSION.SDK_INT);
        JsonUtil.pubObject(json, "cpu_arch", HardwareUtil.getCpuArch());
        JsonUtil.pubObject(json, "cpu_cores", HardwareUtil.getCpuCoreCount());
        JsonUtil.pubObject(json, "cpu_max_freq", HardwareUtil.getMaxCpuFrequence());
        JsonUtil.pubObject(json, "total_memory", HardwareUtil.getTotalMemory());
        JsonUtil.pubObject(json, "screen_size", HardwareUtil.getDeviceSize());
        return json;
    }

    public static JSONObject getWifiInfo() {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "enabled", Network.isWifiTurnOn());
        JsonUtil.pubObject(json, "connected", Network.isWifiConnected());
        JsonUtil.pubObject(json, "ssid", Network.getWiFiSSID());
        JsonUtil.pubObject(json, "bssid", Network.getWiFiBSSID());
        JsonUtil.pubObject(json, "rssi", Network.getNetworkRssi());
        return json;
    }

    public static JSONObject getMobileInfo() {
        TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "connected", Network.isMobileConnected(ctx()));
        JsonUtil.pubObject(json, "mcc", Network.getMcc());
        JsonUtil.pubObject(json, "mnc", Network.getMnc());
        JsonUtil.pubObject(json, "operator", tm.getNetworkOperatorName());
        JsonUtil.pubObject(json, "network_class", Network.getNetworkClass());
        return json;
    }

    public static Boolean isVPNConnected() {
        // getActiveNetwork needs API 23. With no capabilities for the active network, the answer
        // is false.
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static String getGoogleAdvertisingId() {
        try {
            // This blocks on Google Play services, which is why Lua goes through the async
            // wrapper. Any exception is logged and turned into "".
            return AdvertisingIdClient.getAdvertisingIdInfo(ctx()).getId();
        } catch (Exception e) {
            LogUtil.e(TAG, "advertising id: " + e);
            return "";
        }
    }

    /**
     * Lua's own cutout info once set; else the display's: has_cutout and the safe insets in
     * pixels (top, bottom, left, right).
     */
    public static JSONObject getCutoutInfo() {
        // Reads the volatile field once, so the null check and the return use the same object even
        // if Lua replaces it meanwhile.
        JSONObject manual = sManualCutoutInfo;
        if (manual != null) {
            return manual;
        }
        // Display.getCutout is used only on Q and later. Before that, cutout stays null and the
        // answer is has_cutout false with zero insets, even on a notched screen.
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ctx().getWindowManager().getDefaultDisplay().getCutout() : null;
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "has_cutout", cutout != null);
        JsonUtil.pubObject(json, "top", cutout == null ? 0 : cutout.getSafeInsetTop());
        JsonUtil.pubObject(json, "bottom", cutout == null ? 0 : cutout.getSafeInsetBottom());
        JsonUtil.pubObject(json, "left", cutout == null ? 0 : cutout.getSafeInsetLeft());
        JsonUtil.pubObject(json, "right", cutout == null ? 0 : cutout.getSafeInsetRight());
        return json;
    }

    public static Boolean hasPkgInstalled(Context context, String pkgName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot see, and that
            // becomes false. Under Android 11 package visibility rules, that includes packages the
            // app has not declared it queries.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an activity answers the intent of params {action, uri, package}. */
    public static Boolean canResolveActivity(Context context, JSONObject params) {
        // The VIEW action is used only when params has no action key.
        Intent intent = new Intent(params.optString("action", Intent.ACTION_VIEW));
        String uri = params.optString("uri");
        // optString gives "" for a missing key, so data and package are each set only when Lua
        // supplies them.
        if (!uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        String pkg = params.optString("package");
        if (!pkg.isEmpty()) {
            intent.setPackage(pkg);
        }
        // resolveActivity returns null when no activity matches, which becomes false.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Whether an activity can view params' url. */
    public static Boolean canOpenUrl(JSONObject params) {
        // Builds the same intent as openUrl apart from the NEW_TASK flag, so true here means
        // openUrl has a target.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.optString("url")));
        return intent.resolveActivity(ctx().getPackageManager()) != null;
    }
}
