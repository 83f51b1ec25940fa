/*
 * Checks the dialog, toast, timer, share, settings and permission calls. Async answers come
 * through answer, which requires exactly one callback with the expected cbid. Permission tests
 * need a fixed order: an async check opens the system request, userAnswers replies to it by
 * returning the same names with one shared result, and only after that does the callback arrive.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UiAndPermissionTest extends SdkTestBase {
    private static final String CAM = "android.permission.CAMERA", MIC = "android.permission.RECORD_AUDIO";

    /**
     * Fails if more or fewer than one callback was queued, or if the callback is for another cbid.
     */
    private JSONObject answer(int cbid) throws Exception {
        List<EjoySDK.LuaCallbackAction> got = awaitCallbacks(1);
        assertEquals(1, got.size());
        assertEquals(cbid, got.get(0).eventType);
        return new JSONObject(got.get(0).value);
    }

    /**
     * Returns and removes the next intent recorded as started from the application context.
     */
    private Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** The user answers the permission request that is showing. */
    private void userAnswers(int result) {
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        // The pending request is the intent the activity started for a result, and its extras list
        // the permissions asked for.
        Intent req = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = req.getStringArrayExtra(extra + "NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        // Every permission gets the same result, so -1 denies them all and 0 would grant them all.
        shadowOf(activity).receiveResult(req, Activity.RESULT_OK,
                new Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", results));
    }

    @Test
    public void toastAndLoading() {
        LuaCall.invoke("TOAST_OPEN", "{\"text\":\"hi\"}", null);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        LuaCall.invoke("LOADING_SHOW", "{\"text\":\"wait\"}", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LuaCall.invoke("LOADING_DISMISS", "{}", null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void modalAnswersPressedIndexAndCloses() throws Exception {
        LuaCall.async_call("MODAL_OPEN", 3, "{\"title\":\"T\",\"text\":\"x\",\"buttons\":[\"a\",\"b\"]}", null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("T", shadowOf(d).getTitle());
        // The negative button is the second of the two, so the answer is index 1.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, answer(3).getInt("index"));
        LuaCall.async_call("MODAL_OPEN", 4, "{\"buttons\":[\"a\"]}", null);
        // Closing from Lua hides the dialog and returns null, and no answer is sent for cbid 4.
        assertNull(LuaCall.sync_call("MODAL_CLOSE", "{}", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // awaitCallbacks(0) runs one pass and returns without waiting, so an empty list means
        // nothing was queued.
        assertTrue(awaitCallbacks(0).isEmpty());
    }

    @Test
    public void timerAnswersAfterItsDelay() throws Exception {
        LuaCall.async_call("TIMER_ONCE", 5, "{\"delay\":300}", null);
        // 299 ms is one short of the 300 ms delay, so the callback may only appear after the last
        // millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(LuaCall.tick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(5, LuaCall.tick().eventType);
    }

    @Test
    public void share() throws Exception {
        LuaCall.async_call("SHARE_TO_SYSTEM", 6, "{\"text\":\"t\"}", null);
        assertEquals(0, answer(6).getInt("code"));
        // The system share is wrapped in a chooser, so the text is found on the intent inside
        // EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("t", send.getStringExtra(Intent.EXTRA_TEXT));
        LuaCall.async_call("SHARE_TO_APP", 7, "{\"image\":\"/x/a.png\",\"pkgName\":\"com.app\"}", null);
        // Sharing to an app that is not installed fails with code -1.
        assertEquals(-1, answer(7).getInt("code"));
        PackageInfo app = new PackageInfo();
        app.packageName = "com.app";
        shadowOf(activity.getPackageManager()).installPackage(app);
        LuaCall.async_call("SHARE_TO_APP", 8, "{\"image\":\"/x/a.png\",\"pkgName\":\"com.app\"}", null);
        assertEquals(0, answer(8).getInt("code"));
        send = started();
        assertEquals("com.app", send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file path is exposed as a content URI under the share authority.
        assertEquals("content://com.torbenix.ejoysdk.share/x/a.png", image.toString());
    }

    @Test
    public void permissions() throws Exception {
        LuaCall.async_call("CHECK_PERMISSION", 1, "{\"permission\":\"" + CAM + "\"}", null);
        // Nothing is answered while the system request is still open.
        assertTrue(awaitCallbacks(0).isEmpty());
        userAnswers(-1);
        assertFalse(answer(1).getBoolean("granted"));
        shadowOf(activity.getApplication()).grantPermissions(CAM);
        LuaCall.async_call("CHECK_PERMISSION", 2, "{\"permission\":\"" + CAM + "\"}", null);
        // Once the permission is granted, the check answers without any reply to a request.
        assertTrue(answer(2).getBoolean("granted"));
        String both = "{\"permissions\":[\"" + CAM + "\",\"" + MIC + "\"]}";
        LuaCall.async_call("CHECK_PERMISSION_V2", 3, both, null);
        userAnswers(-1);
        // CAM was granted above, so it reports 0, while MIC, denied in the request, reports 2.
        assertEquals("{\"" + CAM + "\":0,\"" + MIC + "\":2}", answer(3).getJSONObject("permissions").toString());
        LuaCall.async_call("DETECT_PERMISSION", 4, both, null);
        assertEquals("{\"" + CAM + "\":true,\"" + MIC + "\":false}", answer(4).getJSONObject("permissions").toString());
        // DETECT_PERMISSION answers without opening a request, which the final check confirms.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsPagesAndRequestedPermissions() throws Exception {
        LuaCall.invoke("GOTO_APPLICATION_SETTINGS", "{}", null);
        Intent i = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.torbenix.ejoysdk", i.getDataString());
        // A notification permission routes to the app's notification settings page.
        assertEquals("{\"value\":true}", LuaCall.sync_call("OPEN_PERMISSION_SETTING",
                "{\"permission\":\"android.permission.POST_NOTIFICATIONS\"}", null));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().getAction());
        assertEquals("{\"value\":true}", LuaCall.sync_call("OPEN_PERMISSION_COMMON_SETTING", "{}", null));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        String perms = LuaCall.sync_call("GET_REQUESTED_PERMISSIONS", "{}", null);
        // The answer must name at least the CAMERA and INTERNET permissions.
        assertTrue(perms, perms.contains(CAM) && perms.contains("android.permission.INTERNET"));
    }
}
