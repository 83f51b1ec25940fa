/*
 * Wraps each privacy-sensitive device read in a static method that takes the system object to ask
 * and returns that object's answer unchanged. Nothing is cached, checked or converted here, so
 * permission errors and null answers reach the caller as the system gives them.
 */
package com.torbenix.ejoysdk;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import java.util.List;

/**
 * The one place where the SDK reads privacy-sensitive device data: each wrapper makes the system
 * call it names and returns its answer.
 */
public class EjoySDKPrivacyManager {
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager am) {
        return am.getRunningAppProcesses();
    }

    public static String getSubscriberId(TelephonyManager tm) {
        return tm.getSubscriberId();
    }

    public static CellLocation getCellLocation(TelephonyManager tm) {
        return tm.getCellLocation();
    }

    public static String getBSSID(WifiInfo info) {
        return info.getBSSID();
    }

    public static String getSSID(WifiInfo info) {
        return info.getSSID();
    }

    public static String getMacAddress(WifiInfo info) {
        return info.getMacAddress();
    }

    /**
     * The name argument is the Settings.Secure key that gets read, so this returns whichever
     * secure setting the caller names.
     */
    public static String getAndroidId(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }
}
