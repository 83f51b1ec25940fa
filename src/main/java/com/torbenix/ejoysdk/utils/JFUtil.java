package com.torbenix.ejoysdk.utils;

public class JFUtil {
    public static void uploadEvent(String tag, java.util.Map<String, String> params) {
        throw new UnsupportedOperationException("issue 5");
    }
}
