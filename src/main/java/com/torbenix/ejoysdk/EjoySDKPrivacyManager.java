package com.torbenix.ejoysdk;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import java.util.List;

public class EjoySDKPrivacyManager {
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getSubscriberId(TelephonyManager tm) {
        return tm.getSubscriberId();
    }

    public static CellLocation getCellLocation(TelephonyManager tm) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getBSSID(WifiInfo info) {
        return info.getBSSID();
    }

    public static String getSSID(WifiInfo info) {
        return info.getSSID();
    }

    public static String getMacAddress(WifiInfo info) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getAndroidId(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
