package com.torbenix.ejoysdk;

import android.content.Context;

public class EjoyPermissionHelper {
    public static void gotoAppSettings(Context context) {
        throw new UnsupportedOperationException("issue 8");
    }
}
