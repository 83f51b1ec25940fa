package com.torbenix.ejoysdk.ejoylog;

import org.json.JSONObject;

public class EjoyLog {

    public static boolean ejoysdkDebuggable;

    public static void openLogWithConfig(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void getCurrnetLogFile(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void getLogFiles(int cbid, JSONObject params, byte[] chunk) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void openLog(JSONObject params) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void flush() {
        throw new UnsupportedOperationException("issue 7");
    }

    public static void scrollFileName() {
        throw new UnsupportedOperationException("issue 7");
    }
}
