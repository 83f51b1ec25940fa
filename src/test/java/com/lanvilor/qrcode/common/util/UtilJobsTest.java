/*
 * Exercises the static network, hardware, process, preference, pattern and view helpers against
 * Robolectric shadows, asserting the values each helper derives from what the shadows are fed. The
 * @Before method builds one device state for every test: an active LTE mobile network whose extra
 * info is "CMNET:x", telephony IDs, and a Wi‑Fi connection. Tests then swap the active network
 * through active() or push overrides through setNetworkArgs. Several helpers keep static caches or
 * init-once flags, so tests reset those by reflection before reading and put them back afterwards.
 */
package com.lanvilor.qrcode.common.util;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.DetailedState.*;
import static android.os.Environment.*;
import static android.telephony.TelephonyManager.*;
import static com.lanvilor.qrcode.common.util.device.HardwareUtil.*;
import static com.lanvilor.qrcode.common.util.network.Network.*;
import static com.lanvilor.qrcode.common.util.process.ProcessUtil.*;
import static com.lanvilor.qrcode.common.util.sharedpreference.SharedPreferencesUtil.*;
import static com.lanvilor.qrcode.common.util.temp.Utilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowStatFs.*;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.*;

import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import com.lanvilor.qrcode.common.util.network.Network;
import com.lanvilor.qrcode.common.util.string.RagularExpression;
import com.torbenix.ejoysdk.SdkTestBase;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.*;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

public class UtilJobsTest extends SdkTestBase {
    /**
     * The base class's activity, used as the context for every helper that takes one.
     */
    private Activity c;
    private ConnectivityManager cm;

    /**
     * Detailed state and connected flag follow up, while isAvailable stays true, so a disconnected
     * entry still counts as available. The type name is set by reflection because newInstance
     * takes none: TYPE_WIFI gets "WIFI" and any other type gets "MOBILE".
     */
    private NetworkInfo net(int type, int sub, boolean up) {
        NetworkInfo i = ShadowNetworkInfo.newInstance(up ? CONNECTED : DISCONNECTED, type, sub, true, up);
        setField(i, "mTypeName", type == TYPE_WIFI ? "WIFI" : "MOBILE");
        return i;
    }

    /**
     * Replaces the shadow's active network, so helpers that query the connectivity service
     * afterwards see only this entry.
     */
    private void active(int type, int sub) {
        shadowOf(cm).setActiveNetworkInfo(net(type, sub, true));
    }

    @Before
    public void device() {
        c = activity;
        cm = c.getSystemService(ConnectivityManager.class);
        active(TYPE_MOBILE, NETWORK_TYPE_LTE);
        // The extra info carries the access point name, which the helpers are expected to report
        // lowercased and cut at the colon, giving "cmnet".
        shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("CMNET:x");
        var t = shadowOf(c.getSystemService(TelephonyManager.class));
        t.setNetworkType(NETWORK_TYPE_LTE);
        t.setSubscriberId("31026001");
        t.setDeviceId("86001");
        var w = ShadowWifiInfo.newInstance();
        shadowOf(w).setSSID("home");
        shadowOf(w).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(w).setMacAddress("aa:bb:cc:dd:ee:01");
        shadowOf(c.getSystemService(WifiManager.class)).setConnectionInfo(w);
    }

    @Test
    public void networkLive() {
        assertEquals(TYPE_MOBILE, getCurrentNetworkType());
        assertEquals("MOBILE", getCurrentNetworkTypeName());
        assertEquals(NetWorkType.Net4G, getNetworkType(c));
        assertEquals("cmnet", getAccessPointName());
        assertEquals(VDC_AP_4G, getNetworkAcessPoint());
        assertTrue(isMobileNetwork() && isMobileConnected(c) && isNetworkConnected());
        assertEquals("net", getCurrAccessPointTypeName());
        // Setting a system HTTP proxy turns the type name from "net" into "wap", and the proxy
        // getters read the same properties. Once they are cleared, the port falls back to -1.
        System.setProperty("http.proxyHost", "proxy");
        System.setProperty("http.proxyPort", "8118");
        assertEquals("wap", getCurrAccessPointTypeName());
        assertEquals("proxy", getProxyHost());
        assertEquals(8118, getProxyPort());
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        assertEquals(-1, getProxyPort());
        // The subscriber ID "31026001" splits into its first three digits, "310", and the next
        // two, "26".
        assertEquals("310/26", Network.getMcc() + "/" + getMnc());

        // EDGE is reported as "2.75G" and still counts as 2G.
        active(TYPE_MOBILE, NETWORK_TYPE_EDGE);
        assertTrue("2.75G".equals(getNetworkClass()) && is2GNetwork());

        // With Wi‑Fi active, the SSID comes back with quotes around "home".
        active(TYPE_WIFI, 0);
        assertEquals(VDC_AP_WIFI, getNetworkAcessPoint());
        assertEquals("wifi", getCurrAccessPointTypeName());
        assertTrue(isWifiNetwork() && isWifiConnected());
        assertEquals("\"home\"", getWiFiSSID());
        assertEquals("aa:bb:cc:dd:ee:ff", getWiFiBSSID());

        // Both per-type entries are disconnected but available, and the availability helpers still
        // return true, so they test availability rather than connection.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, net(TYPE_WIFI, 0, false));
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, net(TYPE_MOBILE, 0, false));
        assertTrue(isWifiAvailable(c) && isMobileAvailable(c));
        // With no active network, each helper falls back to its sentinel: "no_network", "-1" and
        // NetType.None.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("no_network", getAccessPointName());
        assertEquals("-1", getNetworkClass());
        assertEquals(NetType.None, getConnectedType());
    }

    @Test
    public void networkCacheAndOverride() throws Exception {
        // An empty override followed by null leaves the cache cleared, so the class read at once
        // is "-2" while the access point still reads "nocache".
        setNetworkArgs(new NetworkArgs());
        setNetworkArgs(null);
        assertEquals("-2", getNetworkClassFromCache());
        // The cache fills in asynchronously, so this polls every 10 ms for up to 5 s (500 × 10 ms)
        // until it stops reporting "nocache".
        for (int i = 0; i < 500 && "nocache".equals(getAccessPointNameFromCache()); i++) {
            Thread.sleep(10);
        }
        assertEquals("cmnet", getAccessPointNameFromCache());
        assertTrue(getNetworkAcessPointFromCache() == VDC_AP_4G && !isWifiNetworkFromCache());

        // The access point "ctwap" drives the "wap" type, while mIsWifi drives NETWORK_WIFI and
        // makes the connected and mobile checks false, even though the network info says
        // connected.
        NetworkArgs a = new NetworkArgs();
        a.mAccessPointName = "ctwap";
        a.mActiveNetworkInfo = net(TYPE_WIFI, NETWORK_TYPE_UMTS, true);
        a.mIsWifi = true;
        setNetworkArgs(a);
        assertEquals("ctwap", getAccessPointName());
        assertEquals("wap", getCurrAccessPointTypeName());
        assertEquals(NETWORK_WIFI, getNetworkType());
        assertFalse(isNetworkConnected() || isMobileNetwork());
        // After the override is cleared, the cached class is "3G", taken from the UMTS subtype the
        // override carried.
        setNetworkArgs(null);
        assertEquals("3G", getNetworkClassFromCache());
        // Repeats the opening pair so the cache is left cleared again.
        setNetworkArgs(new NetworkArgs());
        setNetworkArgs(null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hardwareIds() {
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Clears the init-once flags and the cached IMEI so each getter reads the shadows set up
        // in device() rather than values kept from an earlier test.
        for (String f : new String[] {"sHasInitedAndroidId", "sHasInitMacAddress", "sHasInitDeviceSize"}) {
            setStaticField(HardwareUtil.class, f, false);
        }
        setStaticField(HardwareUtil.class, "sIMEI", "");
        assertEquals("a1b2", getAndroidId());
        assertEquals("86001", getIMEI());
        assertEquals("31026001", getImsi());
        assertEquals("aa:bb:cc:dd:ee:01", getMacAddress());
        // At w360dp-h640dp-xxhdpi the screen is 1080×1920 px at 480 dpi: √(1080²+1920²) ≈ 2202.9
        // px, and 2202.9 / 480 ≈ 4.59, the diagonal in inches.
        assertEquals(4.59, getDeviceSize(), 0.01);

        // After destroy(), getImsi yields the string "null" while the other four getters throw a
        // RuntimeException.
        destroy();
        assertEquals("null", getImsi());
        for (Runnable r : new Runnable[] {HardwareUtil::getAndroidId, HardwareUtil::getIMEI,
                HardwareUtil::getMacAddress, HardwareUtil::getDeviceSize}) {
            assertThrows(RuntimeException.class, r::run);
        }
    }

    @Test
    public void hardwareFigures() throws Exception {
        // Only a lower bound against the JVM's processor count is asserted.
        assertTrue(getCpuCoreCount() >= Runtime.getRuntime().availableProcessors());
        assertEquals(System.getProperty("os.arch").toLowerCase(), getCpuArch());
        // The result depends on the host: a positive maximum frequency is expected exactly when
        // the cpufreq file exists or /proc/cpuinfo lists "cpu MHz".
        boolean mhz = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists()
                || new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))).contains("cpu MHz");
        assertEquals(mhz, getMaxCpuFrequence() > 0);
        int free = getFreeMemory();
        assertTrue(free > 0 && free < getTotalMemory());
        assertTrue(getOcupiedRssMemory() > 0 && getOcupiedDataMemory() > 0);
        // A null address is accepted; a non-null one must not be loopback.
        String ip = getLocalIpAddress();
        assertFalse(ip != null && InetAddress.getByName(ip).isLoopbackAddress());

        // registerStats takes the total, free and available block counts. The available sizes
        // follow the third count (10 and 4 blocks), not the free one (20 and 5).
        registerStats(getDataDirectory(), 100, 20, 10);
        assertEquals(100L * BLOCK_SIZE, getTotalInternalMemorySize());
        assertEquals(10L * BLOCK_SIZE, getAvailableInternalMemorySize());
        // External sizes are checked only after the storage state is set to mounted.
        ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
        registerStats(getExternalStorageDirectory(), 50, 5, 4);
        assertEquals(50L * BLOCK_SIZE, getTotalExternalMemorySize());
        assertEquals(4L * BLOCK_SIZE, getAvailableExternalMemorySize());

        assertFalse(hasRoot());
        // Creating the relative file "system/xbin/su" in the working directory is enough to make
        // hasRoot true. It is deleted innermost first because File.delete only removes empty
        // directories.
        File su = new File("system/xbin/su");
        su.getParentFile().mkdirs();
        assertTrue(su.createNewFile() && hasRoot());
        su.delete();
        su.getParentFile().delete();
        new File("system").delete();

        // SDK 35: no hasNavigationBar(), so no bar
        var decor = c.getWindow().getDecorView();
        // With the navigation-bar flag false, hiding leaves the visibility at 0. The flag is
        // forced true to see the values written by hide and show, then set back to false.
        hideNavigationBar(c);
        assertEquals(0, decor.getSystemUiVisibility());
        setStaticField(HardwareUtil.class, "sSupportNavitationBar", true);
        hideNavigationBar(c, true);
        assertEquals(0xF06, decor.getSystemUiVisibility());
        showNavigationBar(c, true);
        assertEquals(0x700, decor.getSystemUiVisibility());
        setStaticField(HardwareUtil.class, "sSupportNavitationBar", false);
    }

    @Test
    public void processes() {
        // The two fake processes have pids 42 and 43. Names are looked up by pid, and the liveness
        // checks need the exact name, so the prefixes "com.gam" and "com" do not match.
        shadowOf(c.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.game", 42, null),
                new RunningAppProcessInfo("com.game:push", 43, null)));
        assertEquals("com.game:push", getProcessName(c, 43));
        assertTrue(isAlive(c, "com.game") && isExistProcess(c, "com.game:push"));
        assertFalse(isAlive(c, "com.gam") || isExistProcess(c, "com"));
        // The shadow pid is set to the JVM's real pid, so the no-argument getProcessName resolves
        // to the host java process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        assertTrue(getProcessName().contains("java"));
    }

    @Test
    public void sharedPreferences() {
        String f = "f";
        putBooleanValue(c, f, "b", true);
        putBooleanValueSync(c, f, "b2", true);
        putFloatValue(c, f, "f", 1.5f);
        putFloatValueSync(c, f, "f2", 2.5f);
        putIntValue(c, f, "i", 3);
        putIntValueSync(c, f, "i2", 4);
        putLongValue(c, f, "l", 5L);
        putLongValueSync(c, f, "l2", 6L);
        putStringValue(c, f, "s", "x");
        var m = new HashMap<String, String>();
        // A null value removes "s" instead of storing it, so the file ends with nine keys: b, b2,
        // f, f2, i, i2, l, l2 and s2.
        m.put("s", null);
        m.put("s2", "y");
        putStringValues(c, f, m);
        // The sums check the plain and Sync writes together: 1.5 + 2.5 = 4, 3 + 4 = 7 and 5 + 6 =
        // 11.
        assertTrue(getBooleanValue(c, f, "b", false) && getBooleanValue(c, f, "b2", false)
                && getFloatValue(c, f, "f", 0) + getFloatValue(c, f, "f2", 0) == 4
                && getIntValue(c, f, "i", 0) + getIntValue(c, f, "i2", 0) == 7
                && getLongValue(c, f, "l", 0) + getLongValue(c, f, "l2", 0) == 11
                && "y".equals(getStringValue(c, f, "s2", null)) && !isExistKey(c, f, "s"));
        assertEquals(9, getSize(c, f));
        clear(c, f);
        assertEquals(0, getSize(c, f));

        // The overloads without a context or file name write to DEFAULT_FILE_NAME, which
        // clear(DEFAULT_FILE_NAME) then empties.
        putBooleanValue("b", true);
        putFloatValue("f", 1.5f);
        putIntValue("i", 3);
        putLongValue("l", 5L);
        putStringValue("s", "x");
        assertTrue(getBooleanValue("b", false) && getFloatValue("f", 0) == 1.5f && getIntValue("i", 0) == 3
                && getLongValue("l", 0) == 5L && "x".equals(getStringValue("s", null)));
        removeValue("s");
        assertNull(getStringValue("s", null));
        clear(DEFAULT_FILE_NAME);
        assertEquals(0, getIntValue("i", 0));
    }

    @Test
    public void regularExpressions() {
        RagularExpression r = new RagularExpression();
        // An empty pattern is ignored, so the matcher stays uninitialised and matches nothing.
        r.addRegularExpression("");
        assertFalse(r.isInit() || r.isMatch("a1"));
        r.addRegularExpression("\\d");
        // Adding a pattern twice does no harm. A string matches when any pattern is found anywhere
        // in it: "a1b" through \d and "zz" through ^z, while "az" fails both and null gives false.
        r.addRegularExpression("\\d");
        r.addRegularExpression("^z");
        assertTrue(r.isInit() && r.isMatch("a1b") && r.isMatch("zz"));
        assertFalse(r.isMatch("az") || r.isMatch(null));
        r.clearRegularExpression();
        assertFalse(r.isInit() || r.isMatch("a1"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void utilities() {
        // At xhdpi the density is 2, so 7 sp gives 14 px, while 7 dp gives 14.5, that is 14 plus
        // half a pixel.
        assertEquals(14.5f, convertDipToPixels(c, 7), 0);
        assertEquals(14f, convertSpToPixels(c, 7), 0);
        // Converting epoch 0 from GMT+1 to GMT-5 shifts it by the six-hour difference: -6 ×
        // 3,600,000 ms = -21,600,000.
        assertEquals(-21600000L, convertTime(0, TimeZone.getTimeZone("GMT+1"), TimeZone.getTimeZone("GMT-5")));
        String s = "hello wonderful world";
        assertTrue(cutStringForWidth(s, 20, 10, TruncateAt.END).length() < s.length());
        assertTrue(getStringWidth(20, "hello") < getStringWidth(20, s));

        var e = new EditText(c);
        e.setText("photo.jpg");
        // After a click, the selection covers "photo", five characters, leaving out the ".jpg"
        // extension.
        editTextViewClickSelectName(c, e, false);
        e.performClick();
        assertEquals(5, e.getSelectionEnd() - e.getSelectionStart());

        // The second colour is returned for the pressed state and the third for the selected
        // state.
        var l = getColorStateList(1, 2, 3);
        assertEquals(2, l.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        assertEquals(3, l.getColorForState(new int[] {android.R.attr.state_selected}, 0));
        // IDs come from a counter that grows by one per call.
        int id = generateID();
        assertEquals(id + 1, generateID());

        // SDK 35's EdgeEffect has no mEdge/mGlow
        var v = new ScrollView(c);
        var d = new ColorDrawable();
        assertFalse(setEdgeEffectDrawable(v, d, d));
        assertTrue(setScrollbarVerticalThumbDrawable(v, d));
        assertSame(d, v.getVerticalScrollbarThumbDrawable());
        // The View overload sets only SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        assertTrue(hideNavigationBar(v));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, v.getSystemUiVisibility());
    }
}
