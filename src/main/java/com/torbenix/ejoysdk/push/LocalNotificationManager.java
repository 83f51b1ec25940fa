/*
 * Posts Lua's plain and progress notifications under the params' task_id and answers
 * {"code","task_id"}. Both kinds go through one builder, which sets up the channel, the tap intent
 * and the optional action button. Progress notifications are also stored in
 * progressNotificationMaps, and that shared map decides three things: whether a post is the first
 * for its task and so starts the service, whether an update is allowed, and whether a removal is
 * passed on to the service. Passive mode is set up through ProgressNotifiPassiveModePresenter, and
 * onLuaInitFinish hands queued actions to Lua.
 */
package com.torbenix.ejoysdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Posts Lua's local notifications. Progress notifications are kept by task id; the first one of a
 * task makes LocalNotificationProgressService go foreground with it.
 */
public class LocalNotificationManager {

    private static final String TAG = "LocalNotificationManager";
    /**
     * On Android O and later, every notification posted here uses this one channel, which is named
     * with the app's label.
     */
    private static final String CHANNEL_ID = "ejoysdk_local_notification";

    /**
     * Holds the last progress notification built for each task id. A key being present is what
     * marks a task as having a progress notification here. The map is public and static, so code
     * outside this class can read or change it.
     */
    public static Map<Integer, Notification> progressNotificationMaps = new ConcurrentHashMap<>();

    public static JSONObject addLocalNotification(Context context, JSONObject params) {
        // Without a task_id every call uses 1000, so such notifications replace one another under
        // the same id.
        int taskId = params.optInt("task_id", 1000);
        Notification notification = builder(context, params, params.optString("title"), params.optString("text")).build();
        getNotificationManager(context).notify(taskId, notification);
        return answer(0, taskId);
    }

    public static JSONObject addOrUpdateProgressBarNotification(Context context, JSONObject params) {
        int taskId = params.optInt("task_id", 1000);
        // This must be read before postProgress, because postProgress stores the key. Read
        // afterwards, the key would always be present and the service would never start.
        boolean isNew = !progressNotificationMaps.containsKey(taskId);
        postProgress(context, params, taskId);
        if (isNew) {
            // Only the first post for a task starts the service. Later calls only re-notify under
            // the same id.
            startService(context, "ACTION_CREATE_NOTI", taskId);
        }
        return answer(0, taskId);
    }

    /**
     * Updates a progress notification that was added before; one that is gone (removed, or its
     * service stopped) stays gone.
     */
    public static JSONObject updateProgressBarNotification(Context context, JSONObject params) {
        int taskId = params.optInt("task_id", 1000);
        // Unlike addOrUpdateProgressBarNotification, a task that isn't in the map is an error
        // here: the call answers code -1 and posts nothing.
        if (!progressNotificationMaps.containsKey(taskId)) {
            LogUtil.e(TAG, "update progress notification not found, task_id:" + taskId);
            return answer(-1, taskId);
        }
        postProgress(context, params, taskId);
        return answer(0, taskId);
    }

    /**
     * Download states update the notification while the game is stopped from now on. Answers the
     * first notification's info, {} when there is no present_info.
     */
    public static JSONObject setupPassiveModeNotificationPresenterInfo(Context context, JSONObject params) {
        ProgressNotifiPassiveModePresenter.ProgressPresentInfo info =
                ProgressNotifiPassiveModePresenter.getInstance().setupPassiveModeNotificationPresenterInfo(context, params);
        // When the presenter returns no info, passive mode stays off.
        if (info == null) {
            return new JSONObject();
        }
        EjoySDK.getInstance().setPassiveMode(true);
        return info.getInitNotifyProgressInfo();
    }

    public static void removeLocalNotification(Context context, JSONObject params) {
        int taskId = params.optInt("task_id", 1000);
        // The cancel happens for any id. The service hears of it only when the id belongs to a
        // stored progress task.
        getNotificationManager(context).cancel(taskId);
        if (progressNotificationMaps.containsKey(taskId)) {
            startService(context, "ACTION_REMOVE_NOTI", taskId);
        }
    }

    public static void stopForeground(Context context, JSONObject params) {
        // The default task id here is 0, not the 1000 the other calls use.
        startService(context, "ACTION_STOP_FOREGROUND", params.optInt("task_id", 0));
    }

    /**
     * Lua is ready: notification actions held back until now reach it.
     */
    public static void onLuaInitFinish() {
        LocalNotificationLuaActionHandler.onLuaReady();
    }

    private static void postProgress(Context context, JSONObject params, int taskId) {
        // left_text becomes the content text and right_text the subtext. Alerting only once keeps
        // each update from sounding again, and setOngoing keeps the user from swiping the
        // notification away.
        Notification.Builder builder = builder(context, params, params.optString("title"), params.optString("left_text"))
                .setSubText(params.optString("right_text"))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        // The bar is shown unless progress_visibility is false. Its maximum is fixed at 100, so
        // progress reads as a percentage: 40 fills 40%.
        if (params.optBoolean("progress_visibility", true)) {
            builder.setProgress(100, params.optInt("progress", 0), false);
        }
        Notification notification = builder.build();
        // The stored notification is the same object that is posted.
        progressNotificationMaps.put(taskId, notification);
        getNotificationManager(context).notify(taskId, notification);
    }

    /**
     * Tapping opens the game; task_action (with task_id and ext) goes to the service through an
     * action button that stands only where task_status_icon names a drawable, titled with the
     * string of the same name.
     */
    private static Notification.Builder builder(Context context, JSONObject params, String title, String text) {
        // The same default as the callers, so each PendingIntent's request code equals the
        // notification id. Different tasks get separate PendingIntents, and FLAG_UPDATE_CURRENT
        // refreshes the extras for the same task.
        int taskId = params.optInt("task_id", 1000);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again on each build; creating a channel with an existing id
            // is allowed by the platform.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(context).createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int appIcon = context.getApplicationInfo().icon;
        // A notification needs a small icon, so an app icon of 0 falls back to the system's
        // default app icon.
        builder.setSmallIcon(appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);

        // Without a launch activity, the tap opens the class of the given context instead.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent(context, context.getClass());
        }
        builder.setContentIntent(PendingIntent.getActivity(context, taskId, open, flags()));

        String taskAction = params.optString("task_action");
        String iconName = params.optString("task_status_icon");
        // A drawable is looked up by its name. An empty name skips the lookup, and getIdentifier
        // returns 0 when nothing matches, so either way no button is added.
        int icon = TextUtils.isEmpty(iconName) ? 0
                : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (!TextUtils.isEmpty(taskAction) && icon != 0) {
            Intent intent = new Intent(context, LocalNotificationProgressService.class).setAction(taskAction)
                    .putExtra("task_id", taskId).putExtra("ext", params.optString("ext"));
            // When there is no string resource with the icon's name, the button's title is empty.
            int label = context.getResources().getIdentifier(iconName, "string", context.getPackageName());
            builder.addAction(icon, label == 0 ? "" : context.getString(label),
                    PendingIntent.getService(context, taskId, intent, flags()));
        }
        return builder;
    }

    /**
     * ACTION_CREATE_NOTI goes foreground, so it may start the service while the game is in the
     * background; the other actions reach an already running service.
     */
    private static void startService(Context context, String action, int taskId) {
        Intent intent = new Intent(context, LocalNotificationProgressService.class).setAction(action).putExtra("task_id", taskId);
        // Below O, startService is enough even for the foreground case.
        if ("ACTION_CREATE_NOTI".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static int flags() {
        // FLAG_IMMUTABLE exists from M on, and apps targeting S or later must state mutability on
        // every PendingIntent.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Code 0 means done and -1 means the progress task wasn't found.
     */
    private static JSONObject answer(int code, int taskId) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "code", code);
        JsonUtil.pubObject(json, "task_id", taskId);
        return json;
    }
}
