/*
 * Wraps runtime permission checks and requests for the SDK. isGranted checks the current process's
 * pid and uid, and checkPermission uses it to answer Lua without prompting. request either builds
 * results directly before Android M, or adds a headless RequestFragment to the activity and asks
 * through it; the fragment passes the system's answer to the Callback and removes itself. The goto
 * methods open system settings pages and return whether an activity was found to show them.
 */
package com.torbenix.ejoysdk.grant;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runtime permissions on the game's Activity: DETECT_PERMISSION answers each of params
 * "permissions" as {"permissions":{name:true|false}} without asking; the delegates ask the user
 * through {@link #request}; the settings pages are opened from here.
 */
public class GrantManager {

    /** The user's answers to a request, one PackageManager.PERMISSION_* a permission. */
    interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    public static void checkPermission(Context context, int cbid, JSONObject params) {
        JSONArray names = params.optJSONArray("permissions");
        JSONObject states = new JSONObject();
        for (int i = 0; names != null && i < names.length(); i++) {
            // A missing permissions array produces an empty permissions object in the answer.
            JsonUtil.pubObject(states, names.optString(i), isGranted(context, names.optString(i)));
        }
        JSONObject result = new JSONObject();
        JsonUtil.pubObject(result, "permissions", states);
        LuaCall.onAsyncCallResponse(cbid, result, null);
    }

    public static boolean gotoPermissionSetting(Context context, JSONObject params) {
        // Only the notification permission on Android O and later gets its own page; every other
        // case, including notifications on older versions, falls back to the app details page.
        if (Manifest.permission.POST_NOTIFICATIONS.equals(params.optString("permission"))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return start(context, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
        }
        return gotoCommonPermissionSettings(context);
    }

    public static boolean gotoCommonPermissionSettings(Context context) {
        return start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static boolean isGranted(Context context, String permission) {
        // Checks this process's own pid and uid and never prompts the user.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Shows the system's request for the permissions over the activity; the answer goes to callback. */
    static void request(Activity activity, String[] permissions, Callback callback) {
        // Before Android M permissions are not requested at run time, so results come from the
        // current grant state, and the callback runs synchronously on the caller's thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Granted at install or never: nothing to ask.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = isGranted(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            callback.onResult(permissions, results);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. executePendingTransactions applies it right away, so the fragment is attached
        // before requestPermissions is called on it.
        activity.getFragmentManager().beginTransaction().add(fragment, "ejoysdk_grant").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        // RequestFragment never checks the request code 1.
        fragment.requestPermissions(permissions, 1);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the page start from any Context, not only an Activity. A
            // missing settings activity is returned as false instead of being thrown.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** A fragment without a view that receives the result of one permission request. */
    public static class RequestFragment extends Fragment {
        Callback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself first, so each fragment serves one request. A null
            // callback, as on a fragment the system recreated without its field, drops the result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(permissions, grantResults);
            }
        }
    }
}
