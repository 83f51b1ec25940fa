/*
 * buildIntent makes one ACTION_SEND intent. share wraps it in a chooser, and shareToApp first
 * checks that the package is installed, then aims the intent at it. start launches through the
 * SDK's activity and turns only ActivityNotFoundException into an error message. answer maps a
 * null message to code 0 and any message to -1.
 */
package com.torbenix.ejoysdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * SHARE_TO_SYSTEM shares params "text", or the image file at params "image", through the system's
 * chooser (titled params "title"); SHARE_TO_APP sends it to the app params "pkgName" alone. Each
 * answers {"code":0} once the share is started, or {"code":-1,"msg":…}.
 */
public class SystemShare {

    public static void share(int cbid, JSONObject params, byte[] chunk) {
        Intent intent = Intent.createChooser(buildIntent(params), params.optString("title"));
        answer(cbid, start(intent));
    }

    public static void shareToApp(int cbid, JSONObject params, byte[] chunk) {
        String pkgName = params.optString("pkgName");
        if (!EjoySysinfo.hasPkgInstalled(EjoySDK.getInstance().getCtx(), pkgName)) {
            answer(cbid, "app not installed: " + pkgName);
            return;
        }
        answer(cbid, start(buildIntent(params).setPackage(pkgName)));
    }

    private static Intent buildIntent(JSONObject params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String image = params.optString("image");
        // optString gives "" for an absent key, so a missing "image" makes this a text share.
        if (image.isEmpty()) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, params.optString("text"));
        } else {
            intent.setType("image/*");
            // The grant flag lets the receiving app open this content uri through
            // ShareFileProvider.
            intent.putExtra(Intent.EXTRA_STREAM, contentUri(new File(image)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /** The file as a content:// uri that ShareFileProvider serves to the app it is granted to. */
    private static Uri contentUri(File file) {
        Activity activity = EjoySDK.getInstance().getCtx();
        String authority;
        try {
            authority = activity.getPackageManager().getProviderInfo(
                    new ComponentName(activity, ShareFileProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            return Uri.fromFile(file);
        }
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }

    private static String start(Intent intent) {
        try {
            EjoySDK.getInstance().getCtx().startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            // Only a missing receiver is turned into an answer; other exceptions from
            // startActivity propagate.
            return "no app to share with";
        }
    }

    private static void answer(int cbid, String error) {
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "code", error == null ? 0 : -1);
        if (error != null) {
            JsonUtil.pubObject(result, "msg", error);
        }
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }
}
