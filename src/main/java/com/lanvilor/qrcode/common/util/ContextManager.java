package com.lanvilor.qrcode.common.util;

import android.content.Context;

/**
 * Holds the application context, set by the SDK's start before the utilities load.
 */
public class ContextManager {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Object getSystemService(String name) {
        return sContext == null ? null : sContext.getSystemService(name);
    }
}
