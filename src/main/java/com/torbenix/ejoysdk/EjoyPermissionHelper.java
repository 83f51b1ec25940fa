package com.torbenix.ejoysdk;

import android.content.Context;

import com.torbenix.ejoysdk.grant.GrantManager;

/**
 * GOTO_APPLICATION_SETTINGS: opens the system's details page of this app.
 */
public class EjoyPermissionHelper {
    public static void gotoAppSettings(Context context) {
        GrantManager.gotoCommonPermissionSettings(context);
    }
}
