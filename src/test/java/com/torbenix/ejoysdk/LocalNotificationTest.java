/*
 * Checks local notifications through the Lua call entry points. Robolectric records started
 * services without running them, so the progress service is run by hand from the intents the code
 * starts. That service makes progress notifications foreground, and they stay in
 * progressNotificationMaps until the service processes a remove or stop intent. The passive-mode
 * tests set up a presenter that sums download progress over a listed set of task ids, fed through
 * the download state notifier. It fills placeholder templates for the title, left text and right
 * text.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.torbenix.ejoysdk.push.LocalNotificationManager;
import com.torbenix.ejoysdk.push.LocalNotificationProgressService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowService;

public class LocalNotificationTest extends SdkTestBase {

    private NotificationManager nm() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads a notification extra as text; a missing extra comes back as "null".
     */
    private String text(int id, String key) {
        return String.valueOf(shadowOf(nm()).getNotification(id).extras.get(key));
    }

    private int progress(int id) {
        return shadowOf(nm()).getNotification(id).extras.getInt(Notification.EXTRA_PROGRESS);
    }

    /** Runs the next service intent the code started, as Android would. */
    private ServiceController<LocalNotificationProgressService> runService(String action) {
        // Idling the main looper first runs any posted startService. The intent is then run
        // through onCreate and onStartCommand with start id 1.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(action, i.getAction());
        return Robolectric.buildService(LocalNotificationProgressService.class, i).create().startCommand(0, 1);
    }

    /**
     * Idles the looper after the call so any work it posts has run before the assertions.
     */
    private void invoke(String type, String json) {
        LuaCall.invoke(type, json, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsAndForegroundService() {
        // A plain notification answers code 0 with its task id and shows its title and text.
        assertEquals("{\"code\":0,\"task_id\":5}", LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"task_id\":5,\"title\":\"T\",\"text\":\"X\"}", null));
        assertEquals("T", text(5, Notification.EXTRA_TITLE));
        assertEquals("X", text(5, Notification.EXTRA_TEXT));
        LuaCall.sync_call("ADD_LOCAL_PROGRESS_NOTIFICATION", "{\"task_id\":9,\"title\":\"P\",\"left_text\":\"1MB\",\"progress\":25}", null);
        // The progress notification is handed to the service, which makes notification 9 its
        // foreground one.
        assertEquals(9, shadowOf(runService("ACTION_CREATE_NOTI").get()).getLastForegroundNotificationId());
        LuaCall.sync_call("UPDATE_LOCAL_PROGRESS_NOTIFICATION", "{\"task_id\":9,\"title\":\"Q\",\"left_text\":\"2MB\",\"right_text\":\"9KB/s\",\"progress\":50}", null);
        assertEquals(50, progress(9));
        // title, left_text and right_text map to the title, text and sub-text extras.
        assertEquals("Q 2MB 9KB/s", text(9, Notification.EXTRA_TITLE) + " " + text(9, Notification.EXTRA_TEXT) + " " + text(9, Notification.EXTRA_SUB_TEXT));
        // Updating an unknown task id answers code -1.
        assertEquals("{\"code\":-1,\"task_id\":8}", LuaCall.sync_call("UPDATE_LOCAL_PROGRESS_NOTIFICATION", "{\"task_id\":8}", null));
        invoke("REMOVE_LOCAL_NOTIFICATION", "{\"task_id\":9}");
        assertNull(shadowOf(nm()).getNotification(9));
        // Removing cancels the notification at once, but the map entry goes only when the service
        // processes the remove intent.
        runService("ACTION_REMOVE_NOTI");
        assertFalse(LocalNotificationManager.progressNotificationMaps.containsKey(9));
        invoke("STOP_FOREGROUND_SERVICE", "{}");
        ShadowService s = shadowOf(runService("ACTION_STOP_FOREGROUND").get());
        // Stopping the foreground state keeps the notification.
        assertTrue(s.isForegroundStopped() && !s.getNotificationShouldRemoved());
    }

    @Test
    public void notificationActionInvokesLuaOnceLuaIsReady() throws Exception {
        // ext is a JSON object escaped into a string value, so the outer parameters stay valid
        // JSON.
        String ext = "{\\\"action\\\":\\\"shop\\\",\\\"params\\\":{\\\"a\\\":1}}";
        LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"task_id\":6,\"task_action\":\"ACTION_INVOKE_LUA\",\"task_status_icon\":\"epn_stop_service\",\"ext\":\"" + ext + "\"}", null);
        shadowOf(nm()).getNotification(6).actions[0].actionIntent.send();
        runService("ACTION_INVOKE_LUA");
        // The action's Lua call is held until LOCAL_NOTIFICATION_INIT and then delivered as event
        // 1 carrying the ext object.
        assertNull(LuaCall.tick());
        invoke("LOCAL_NOTIFICATION_INIT", "{}");
        assertEquals("LUA_CALL_EVENT 1 {\"action\":\"shop\",\"params\":{\"a\":1}}", LuaCall.tick().toString());
    }

    @Test
    public void stopActionsOfTheService() {
        LuaCall.sync_call("ADD_LOCAL_PROGRESS_NOTIFICATION", "{\"task_id\":11,\"task_action\":\"ACTION_STOP_SERVICE_NOTIFICATION\",\"task_status_icon\":\"epn_stop_service\"}", null);
        runService("ACTION_CREATE_NOTI");
        Notification.Action stop = shadowOf(nm()).getNotification(11).actions[0];
        // task_status_icon is resolved by drawable name, and the action intent carries the task
        // id.
        assertEquals(R.drawable.epn_stop_service, stop.getIcon().getResId());
        Intent i = shadowOf(stop.actionIntent).getSavedIntent();
        assertEquals(11, i.getIntExtra("task_id", 0));
        // Running that intent cancels every notification and empties the map.
        Robolectric.buildService(LocalNotificationProgressService.class, i).create().startCommand(0, 1);
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
        assertTrue(LocalNotificationManager.progressNotificationMaps.isEmpty());
        // ACTION_STOP_SERVICE finishes the activity and kills the process.
        Robolectric.buildService(LocalNotificationProgressService.class, new Intent(LocalNotificationProgressService.ACTION_STOP_SERVICE)).create().startCommand(0, 1);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void startPassive() {
        // present_info holds the templates and present_info_data their first values.
        // present_info_convert turns the sizes into megabytes, and task_ids lists the downloads
        // that count (p1 and p2). progress_info's total_size, 4194304, is 4 MiB.
        String answer = LuaCall.sync_call("SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO", "{\"present_info\":{\"task_id\":77,"
                + "\"title_txt_placeholder\":\"{progress}%\",\"left_txt_placeholder\":\"{downloading_size}/{total_size}MB\","
                + "\"right_txt_placeholder\":\"{speed}KB/s\",\"complete_title_txt_placeholder\":\"Done\",\"complete_left_txt_placeholder\":\"{total_size}MB\"},"
                + "\"progress_info\":{\"total_size\":4194304},\"present_info_data\":{\"progress\":0,\"downloading_size\":0,\"total_size\":4,\"speed\":0},"
                + "\"present_info_convert\":{\"downloading_size\":{\"origin_key\":\"downloading_size\",\"target_unit\":\"mega\"},"
                + "\"total_size\":{\"origin_key\":\"total_size\",\"target_unit\":\"mega\"}},\"downloading_list_info\":{\"task_ids\":{\"p1\":true,\"p2\":true}}}", null);
        // The answer holds the filled templates, "0%" and "0/4MB" with the slash escaped, and is
        // passed unchanged to create the notification.
        assertTrue(answer.contains("\"title\":\"0%\",\"left_text\":\"0\\/4MB\""));
        LuaCall.sync_call("ADD_LOCAL_PROGRESS_NOTIFICATION", answer, null);
        // The activity is paused and stopped before any download events arrive.
        controller.pause().stop();
    }

    /**
     * Every task reports a 2 MiB total, and kb sets the downloaded size.
     */
    private static void state(String id, EjoyHttp.DownloadStateInfo info, String state, int kb) {
        info.state = state;
        info.totalSize = 2097152;
        info.downloadingSize = kb * 1024L;
        EjoyHttp.notifyDownloadStateChanged(id, info);
    }

    @Test
    public void passiveModeShowsDownloadProgress() throws Exception {
        startPassive();
        EjoyHttp.DownloadStateInfo p1 = new EjoyHttp.DownloadStateInfo(), p2 = new EjoyHttp.DownloadStateInfo();
        // p1 at 1 MiB of the 4 MiB total gives 25% and 1.0/4.0MB, and the first report shows speed
        // 0.0. A task missing from task_ids changes nothing.
        state("p1", p1, "downloading", 1024);
        state("other", new EjoyHttp.DownloadStateInfo(), "complete", 2048); // not listed
        assertEquals("25% 1.0/4.0MB 0.0KB/s", text(77, Notification.EXTRA_TITLE) + " " + text(77, Notification.EXTRA_TEXT) + " " + text(77, Notification.EXTRA_SUB_TEXT));
        // A Stop action is shown while downloads run.
        assertEquals("Stop", shadowOf(nm()).getNotification(77).actions[0].title);
        Thread.sleep(510);
        // After the wait, p2's 1 MiB brings the total to 2 of 4 MiB, 50%, with a positive speed.
        state("p2", p2, "downloading", 1024);
        assertEquals(50, progress(77));
        assertTrue(text(77, Notification.EXTRA_SUB_TEXT).matches("[1-9]\\d*\\.\\dKB/s"));
        // p1 completing at 2 MiB makes 3 of 4 MiB, 75%.
        state("p1", p1, "complete", 2048);
        assertEquals("75% 3.0/4.0MB", text(77, Notification.EXTRA_TITLE) + " " + text(77, Notification.EXTRA_TEXT));
        state("p2", p2, "complete", 2048);
        // With both tasks done, the complete templates are used and the actions are removed.
        assertEquals("Done 4.0MB", text(77, Notification.EXTRA_TITLE) + " " + text(77, Notification.EXTRA_TEXT));
        assertNull(shadowOf(nm()).getNotification(77).actions);
    }

    @Test
    public void presenterThrottleRestartAndDroppedTask() {
        // A setup with only a task id is still answered with that id; startPassive then replaces
        // it with task 77.
        assertTrue(LuaCall.sync_call("SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO", "{\"present_info\":{\"task_id\":78},\"downloading_list_info\":{}}", null).contains("\"task_id\":78"));
        startPassive();
        EjoyHttp.DownloadStateInfo p1 = new EjoyHttp.DownloadStateInfo(), p2 = new EjoyHttp.DownloadStateInfo();
        state("p1", p1, "downloading", 1024);
        state("p1", p1, "downloading", 1536); // within 1 s of the last: dropped
        state("p1", p1, "failed", 1536); // keeps p1's partial size
        // 25% means the counted size stayed at 1 MiB, not the 1.5 MiB of the dropped and failed
        // reports.
        assertEquals(25, progress(77));
        state("p1", p1, "complete", 2048);
        assertEquals(50, progress(77));
        // Zeroing lastUpdateTime lets the next report pass the one-second check.
        p1.lastUpdateTime = 0;
        state("p1", p1, "downloading", 512); // restarts: no longer counted as finished
        state("p2", p2, "downloading", 1024);
        p2.errCode = 7009001;
        state("p2", p2, "failed", 1024); // drops p2's partial size
        // The restarted p1's 0.5 MiB plus nothing from the failed p2 gives 0.5 / 4 = 12.5%, shown
        // as 12.
        assertEquals(12, progress(77));
        state("p1", p1, "complete", 2048);
        state("p1", p1, "complete", 2048); // repeated: counted once, p2 still unfinished
        // p1's repeated completion counts its 2 MiB once, giving 2 of 4 MiB, 50%.
        assertEquals(50, progress(77));
    }
}
