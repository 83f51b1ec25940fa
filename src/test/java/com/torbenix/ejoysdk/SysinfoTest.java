/*
 * Checks the system information answers by setting device state through Robolectric shadows and
 * then reading it back. The reads use sync calls, or async calls whose one callback is awaited.
 * Some checks rely on order: the network helper broadcasts a connectivity change and idles the
 * main looper so receivers see the new state before the query. Monitor and listener tests start a
 * watch, change state, then stop the watch and confirm that later changes are ignored.
 */
package com.torbenix.ejoysdk;

import static android.content.Context.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

public class SysinfoTest extends SdkTestBase {
    /**
     * Runs a sync call and returns its raw string answer.
     */
    static String s(String t, String j) {
        return LuaCall.sync_call(t, j, null);
    }

    static String s(String t) {
        return s(t, "{}");
    }

    /**
     * Parses the answer to a sync call made with an empty JSON argument, and fails if that answer
     * is not a JSON object.
     */
    static JSONObject o(String t) throws Exception {
        return new JSONObject(s(t));
    }

    /**
     * Sends an async call with cbid 9 and checks that the first callback carries that id before
     * returning its JSON.
     */
    JSONObject answer(String t) throws Exception {
        LuaCall.async_call(t, 9, "{}", null);
        EjoySDK.LuaCallbackAction a = awaitCallbacks(1).get(0);
        assertEquals(9, a.eventType);
        return new JSONObject(a.value);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ids() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid7");
        // Resets the helper's static state so the IDs set above are read, rather than values kept
        // from earlier tests.
        ReflectionHelpers.setStaticField(HardwareUtil.class, "sHasInitedAndroidId", false);
        ReflectionHelpers.setStaticField(HardwareUtil.class, "sIMEI", "");
        shadowOf((TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE)).setDeviceId("3569");
        assertEquals("aid7", o("SYSINFO_DEVICE_ANDROID_ID").getString("android_id"));
        assertEquals("3569", o("SYSINFO_DEVICE_ID").getString("imei"));
        String u = o("GET_UUID").getString("value");
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, u.length());
        // A second call returns the same UUID, so the value is kept between calls.
        assertEquals(u, o("GET_UUID").getString("value"));
        assertEquals(24, o("GET_UTDID").getString("value").length());
        assertEquals(64, o("GET_OAID").getString("value").length());
        String ad = o("GET_GOOGLE_ADVERTISING_ID").getString("value");
        assertEquals(36, ad.length());
        // The async form must return the same advertising ID as the sync form.
        assertEquals(ad, answer("GET_GOOGLE_ADVERTISING_ID").getString("value"));
    }

    @Test
    public void buildAndApp() throws Exception {
        // Build fields are set through the shadow so the model, brand and version answers can be
        // matched exactly.
        ShadowBuild.setModel("M1");
        ShadowBuild.setBrand("B1");
        ShadowBuild.setVersionRelease("14");
        assertEquals("M1", s("SYSINFO_MODEL"));
        assertEquals("B1", s("SYSINFO_BRAND"));
        assertEquals("14", s("SYSINFO_OS_VERSION"));
        JSONObject st = o("SYSINFO_STATIC_LIST");
        assertEquals("B1", st.getString("brand"));
        // The test does not set the core count, so only a positive value is required.
        assertTrue(st.getInt("cpu_cores") > 0);
        assertEquals("com.torbenix.ejoysdk", s("SYSINFO_PACKAGE_NAME"));
        assertEquals("EjoySDK", s("SYSINFO_APP_NAME"));
        assertEquals("2.10.9", s("SYSINFO_APP_VERSION_NAME"));
        assertEquals("2109", s("SYSINFO_APP_VERSION_CODE"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenAndGl() throws Exception {
        // The qualifiers give 360 dp at xxhdpi, which is 480 dpi or a 3x scale, so the width is
        // 360 * 3 = 1080 pixels.
        JSONObject sc = o("SYSINFO_SCREEN");
        assertEquals(1080, sc.getInt("width"));
        assertEquals(480, sc.getInt("density_dpi"));
        ConfigurationInfo ci = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x30002 is reported as 3.2.
        ci.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        assertEquals("3.2", o("SYSINFO_OPENGL").getString("version"));
        JSONObject gpu = answer("GET_GPU_INFO");
        assertEquals("3.2", gpu.getString("gl_es_version"));
        assertTrue(gpu.has("renderer"));
    }

    @Test
    public void memoryStorageBattery() throws Exception {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 3000;
        shadowOf((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(3000, o("SYSINFO_MEMORY").getLong("avail"));
        JSONObject m2 = answer("SYSINFO_MEMORY_V2");
        assertEquals(3000, m2.getLong("avail"));
        assertTrue(m2.getInt("vm_rss") > 0);
        // Robolectric's StatFs reports 4096-byte blocks, so 100 total blocks give 409600 bytes and
        // 10 available blocks give 40960.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        assertEquals(409600, o("SYSINFO_STORAGE").getLong("total"));
        assertEquals(40960, o("GET_STORAGE_INFO").getLong("internal_available"));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(30, o("SYSINFO_BATTERY").getInt("level"));
        JSONObject v2 = answer("SYSINFO_BATTERY_V2");
        // Percent is level over scale, 30 / 60 * 100 = 50, while the older call returns the raw
        // level 30.
        assertEquals(50, v2.getInt("percent"));
        assertTrue(v2.getBoolean("charging"));
        // Capacity is read from the BatteryManager property, so a value of 51, unlike the
        // broadcast's 50 percent, shows which source is used.
        shadowOf((BatteryManager) activity.getSystemService(BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 51);
        assertEquals(51, answer("SYSINFO_BATTERY_EXT").getInt("capacity"));
    }

    @Test
    public void cutout() throws Exception {
        // A 90-pixel inset on the top edge must be reported as top 90.
        shadowOf(activity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(0, 0, 99, 90), null, null));
        assertEquals(90, o("GET_CUTOUT_INFO").getJSONObject("value").getInt("top"));
        // An update from Lua replaces the measured cutout, so later reads return 5.
        s("UPATE_CUTOUT_INFO", "{\"top\":5}");
        assertEquals(5, o("GET_CUTOUT_INFO").getJSONObject("value").getInt("top"));
    }

    @Test
    public void packagesAndUrls() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "a.b";
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(pi);
        assertEquals("true", s("HAS_PKG_INSTALLED", "{\"pkgName\":\"a.b\"}"));
        assertEquals("false", s("HAS_PKG_INSTALLED", "{\"pkgName\":\"x.y\"}"));
        String url = "{\"url\":\"https://e.com\"}";
        // With no activity yet able to handle the URL, it cannot be opened.
        assertEquals("false", s("SYSINFO_CAN_OPEN_URL", url));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "a.b";
        ri.activityInfo.name = "A";
        // Registering a resolver for the same VIEW intent makes the URL openable.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://e.com")), ri);
        assertEquals("true", s("SYSINFO_CAN_OPEN_URL", url));
        assertEquals("true", s("CAN_RESOLVE_ACTIVITY", "{\"uri\":\"https://e.com\"}"));
        // Naming a package that has no matching activity makes resolution fail, even though
        // another app can handle the URI.
        assertEquals("false", s("CAN_RESOLVE_ACTIVITY", "{\"uri\":\"https://e.com\",\"package\":\"x.y\"}"));
        LuaCall.invoke("SYSINFO_OPEN_URL", url, null);
        // The looper is idled so any work the call posted has run before the started intent is
        // read.
        idle();
        assertEquals("https://e.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void simulator() {
        assertEquals("false", s("IS_SIMULATOR_BY_C_NATIVE"));
        // The ranchu hardware name alone is enough for the native check to report a simulator.
        ShadowBuild.setHardware("ranchu");
        assertEquals("true", s("IS_SIMULATOR_BY_C_NATIVE"));
        ShadowBuild.reset();
        // After the reset, the flag set from Lua by itself forces a true answer.
        s("SET_SIMULATOR_FLAG", "{\"flag\":true}");
        assertEquals("true", s("IS_SIMULATOR_BY_C_NATIVE"));
        s("SET_SIMULATOR_FLAG", "{}");
    }

    /**
     * Makes the given type and subtype the active connected network, then broadcasts the
     * connectivity change and idles so receivers see it.
     */
    void net(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype, true, true));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void networkTypes() throws Exception {
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // A mobile LTE network is reported as code 2 and named 4G.
        assertEquals("2", s("SYSINFO_NETWORK_TYPE"));
        assertEquals("4G", s("SYSINFO_NETWORK_TYPE_NAME"));
        net(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("3", s("SYSINFO_NETWORK_TYPE"));
        assertEquals("wifi", s("SYSINFO_NETWORK_TYPE_NAME"));
    }

    @Test
    public void networkMonitor() throws Exception {
        s("SYSINFO_NETWORK_MONITOR_START");
        assertEquals("2", s("SYSINFO_NETWORK_CURRENT_STATE"));
        net(ConnectivityManager.TYPE_WIFI, 0);
        // While the monitor runs, the switch to Wi-Fi changes the current state from 2 to 1.
        assertEquals("1", s("SYSINFO_NETWORK_CURRENT_STATE"));
        s("SYSINFO_NETWORK_MONITOR_STOP");
        net(ConnectivityManager.TYPE_MOBILE, 0);
        // After the monitor stops, the switch to mobile is not seen and the state stays at 1.
        assertEquals("1", s("SYSINFO_NETWORK_CURRENT_STATE"));
    }

    @Test
    public void wifiMobileVpn() throws Exception {
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID("home");
        shadowOf(wi).setRssi(-50);
        shadowOf((android.net.wifi.WifiManager) activity.getSystemService(WIFI_SERVICE)).setConnectionInfo(wi);
        JSONObject w = o("SYSINFO_WIFI_INFO");
        // The SSID comes back in double quotes, as WifiInfo returns it.
        assertEquals("\"home\"", w.getString("ssid"));
        assertEquals(-50, w.getInt("rssi"));
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE));
        tm.setSubscriberId("310260000000000");
        tm.setNetworkOperatorName("Op");
        JSONObject m = o("SYSINFO_MOBILE_INFO");
        // MCC and MNC are cut from the front of the subscriber ID: the first three digits, then
        // the next two.
        assertEquals("310", m.getString("mcc"));
        assertEquals("26", m.getString("mnc"));
        assertEquals("Op", m.getString("operator"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        assertEquals("false", s("SYSINFO_VPN_CONNECTED"));
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Giving the active network a VPN transport is enough to flip the answer to true.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        assertEquals("true", s("SYSINFO_VPN_CONNECTED"));
    }

    @Test
    public void cpuMonitor() throws Exception {
        s("SYSINFO_CPU_START_MONITOR");
        assertEquals("true", s("SYSINFO_CPU_MONITOR_ENABLE"));
        JSONObject c = answer("SYSINFO_CPU_USAGE");
        // Usage only has to be non-negative, and the monitor flag shows that the start call took
        // effect.
        assertTrue(c.getDouble("usage") >= 0 && c.getBoolean("monitor"));
        s("SYSINFO_CPU_STOP_MONITOR");
        assertEquals("false", s("SYSINFO_CPU_MONITOR_ENABLE"));
    }

    @Test
    public void audioMute() throws Exception {
        s("START_LISTEN_AUDIO_MUTE_INFO");
        assertEquals("true", s("IS_AUDIO_MUTE_LISTEN_OPEN"));
        ((AudioManager) activity.getSystemService(AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Broadcasting the change after the ringer went silent queues one mute event.
        Intent ringer = new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
        activity.sendBroadcast(ringer);
        List<EjoySDK.LuaCallbackAction> got = awaitCallbacks(1);
        assertEquals("AUDIO_MUTE_EVENT", got.get(0).eventName);
        // Silent mode is reported as muteInfo 0, and the sync query below agrees.
        assertEquals("{\"muteInfo\":0}", got.get(0).value);
        assertEquals("0", s("SYSINFO_AUDIO_MUTE_INFO"));
        s("STOP_LISTEN_AUDIO_MUTE_INFO");
        assertEquals("false", s("IS_AUDIO_MUTE_LISTEN_OPEN"));
        activity.sendBroadcast(ringer);
        idle();
        // After the listener stops, the same broadcast must queue nothing.
        assertNull(LuaCall.tick());
    }
}
