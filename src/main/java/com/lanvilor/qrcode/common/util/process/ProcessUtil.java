/*
 * Looks up process names for the running app. getProcessName() reads the current process's command
 * line from the /proc filesystem. The other methods fetch the running-process list through a
 * static getRunningAppProcesses wrapper that takes an ActivityManager, then scan that list in
 * order for a pid or name match. The methods share no state, and each returns null or false when
 * the list is null or nothing matches.
 */
package com.lanvilor.qrcode.common.util.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import com.torbenix.ejoysdk.EjoySDKPrivacyManager;
import com.lanvilor.qrcode.common.util.io.IOUtils;
import com.lanvilor.qrcode.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class ProcessUtil {

    /**
     * Returns the first line of this process's cmdline file, trimmed, or null if the file is empty
     * or cannot be read; any exception is printed and swallowed, leaving the null result.
     */
    public static String getProcessName() {
        String strProcessName = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File("/proc/" + Process.myPid() + "/cmdline");
            bufferedReader = new BufferedReader(new FileReader(file));
            String strLine = bufferedReader.readLine();
            if (strLine == null) {
                return null;
            }
            // String.trim strips every leading and trailing character up to U+0020, which includes
            // the NUL bytes that separate entries in cmdline, so a trailing NUL does not end up in
            // the name.
            strProcessName = strLine.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                // The reader is closed on every path, including the early null return inside the
                // try.
                IOUtils.safeClose(bufferedReader);
            }
        }
        return strProcessName;
    }
    
    /**
     * Returns the processName of the first list entry whose pid equals iPID, or null if the list
     * is null or no entry matches.
     */
    public static String getProcessName(Context context, int iPID) {
        ActivityManager am = null;
        List<RunningAppProcessInfo> runningAppProcessInfos = null;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        runningAppProcessInfos = EjoySDKPrivacyManager.getRunningAppProcesses(am);

        if (null == runningAppProcessInfos) {
            return null;
        }
        for (RunningAppProcessInfo processInfo : runningAppProcessInfos) {
            if (processInfo.pid == iPID) {
                return processInfo.processName;
            }
        }

        return null;
    }
    
    /**
     * Despite its parameter name, strPackageName is matched against process names with exact,
     * case-sensitive equals, so a process whose name adds a suffix to the package name does not
     * count as alive.
     */
    public static boolean isAlive(Context context, String strPackageName) {
        ActivityManager am = null;
        List<RunningAppProcessInfo> runningAppProcessInfos = null;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        runningAppProcessInfos = EjoySDKPrivacyManager.getRunningAppProcesses(am);

        if (null == runningAppProcessInfos) {
            return false;
        }
        for (RunningAppProcessInfo processInfo : runningAppProcessInfos) {
            // Null entries and entries without a name are skipped, so equals is never called on a
            // null name.
            if ((null != processInfo) && (null != processInfo.processName)) {
                if (processInfo.processName.equals(strPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isAlive, except that the comparison goes through StringUtils.equals with the
     * listed name as the first argument.
     */
    public static boolean isExistProcess(Context context, String strProcessName) {
        List<RunningAppProcessInfo> runningAppProcessInfoList = null;
        ActivityManager activityManager = null;

        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        runningAppProcessInfoList = EjoySDKPrivacyManager.getRunningAppProcesses(
                activityManager);
        if (null == runningAppProcessInfoList) {
            return false;
        }

        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (StringUtils.equals(runningAppProcessInfo.processName, strProcessName)) {
                return true;
            }
        }
        return false;
    }
}
