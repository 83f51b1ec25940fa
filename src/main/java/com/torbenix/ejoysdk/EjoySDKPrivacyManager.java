package com.torbenix.ejoysdk;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import java.util.List;

public class EjoySDKPrivacyManager {
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getSubscriberId(TelephonyManager tm) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static CellLocation getCellLocation(TelephonyManager tm) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getBSSID(WifiInfo info) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getSSID(WifiInfo info) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getMacAddress(WifiInfo info) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getAndroidId(ContentResolver resolver, String name) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static String getDeviceId(TelephonyManager tm) {
        throw new UnsupportedOperationException("issue 3");
    }
}
