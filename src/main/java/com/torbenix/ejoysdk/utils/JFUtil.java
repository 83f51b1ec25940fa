package com.torbenix.ejoysdk.utils;

import java.util.Map;

public class JFUtil {

    /**
     * Records an SDK event (a tag and its fields) in the log.
     */
    public static void uploadEvent(String tag, Map<String, String> params) {
        LogUtil.w(tag, "event: " + params);
    }
}
