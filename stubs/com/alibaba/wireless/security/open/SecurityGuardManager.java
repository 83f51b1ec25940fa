/*
 * Stand-in for Alibaba SecurityGuard's manager, which no registry serves. It is a plain
 * placeholder that lets the security part run: it holds the context and reports no SDK version.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

public class SecurityGuardManager {

    private static SecurityGuardManager sInstance;

    private final Context mContext;

    private SecurityGuardManager(Context context) {
        mContext = context;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityGuardManager(context);
        }
        return sInstance;
    }

    /** No SecurityGuard SDK is present here, so there is no version to tell. */
    public String getSDKVerison() {
        return "";
    }
}
