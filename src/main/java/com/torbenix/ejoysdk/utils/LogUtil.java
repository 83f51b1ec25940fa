/*
 * Every level writes first to the Android log and then to EjoyLog with a one-letter level.
 * String.valueOf turns a null msg into "null" for Log, while EjoyLog receives msg unchanged.
 */
package com.torbenix.ejoysdk.utils;

import android.util.Log;

import com.torbenix.ejoysdk.ejoylog.EjoyLog;

public class LogUtil {

    private static final String DEFAULT_TAG = "ejoysdk";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        EjoyLog.write("D", tag, msg);
    }

    /**
     * This form logs under DEFAULT_TAG.
     */
    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
        EjoyLog.write("I", DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        EjoyLog.write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        EjoyLog.write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        EjoyLog.write("E", tag, msg);
    }
}
